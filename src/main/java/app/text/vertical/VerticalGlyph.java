package app.text.vertical;

/**
 * One entry of the vertical-writing glyph table: the rotation and small
 * offset applied to a Latin/CJK character when it is laid out inside a
 * vertical text column.
 */
public class VerticalGlyph {

	/**
	 * This is the key find() matches on. Because the fields are final primitives, a returned entry
	 * cannot be changed by a caller, so find() can hand out the shared table instances directly.
	 */
	public final char character;
	/**
	 * The tables use only 0, 90, -90 and 180 here. For example, '～' and '…' use -90 while ASCII
	 * '~' uses 90, so the sign matters and the two forms are not interchangeable.
	 */
	public final float rotation;
	/**
	 * This is zero for every rotated entry except the quotation marks. The curly single quotes
	 * combine 180 with -1.0 or 0.4.
	 */
	public final float offsetX;
	/**
	 * In the tables this is never positive, except 0.6 on the closing single quote. Punctuation
	 * and small kana pair a positive x with an equal negative y, for example 0.10 and -0.10.
	 */
	public final float offsetY;
	
	/**
	 * No validation is done: any char and any float, including NaN, is stored as given.
	 */
	public VerticalGlyph(char character, float rotation, float offsetX, float offsetY) {
		this.character = character;
		this.rotation = rotation;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	/** @return the glyph entry for the given character, or null if not listed */
	public static VerticalGlyph find(char ch) {
		// Lookup walks glyphTable in declaration order and returns the first match, so only the
		// first entry for a character ever takes effect. '^', '－' and '-' each appear more than
		// once, and only their earliest entries are ever returned. To change how a character is
		// laid out, edit its first occurrence.
		for (VerticalGlyph glyph : glyphTable) {
			// This is an exact UTF-16 code unit comparison with no case folding or width
			// normalization. 'a' and 'A', or '-' and '－', match only through their own entries.
			// Since find() takes a single char and the table holds no surrogates, half of a
			// supplementary character never matches.
			if (glyph.character == ch) {
				return glyph;
			}
		}
		// Any character without an entry gets null, including every kanji and full-size kana,
		// since the table lists only punctuation, small kana, the prolonged sound mark and ASCII.
		// Callers must handle null rather than expect a zero-rotation default.
		return null;
	}
	
	// Alternate table; find() does not consult it.
	private static final VerticalGlyph alternateGlyphTable[] = {
		new VerticalGlyph('、',     0.f,  0.55f, -0.55f),
		new VerticalGlyph('。',     0.f,  0.55f, -0.55f),
		new VerticalGlyph('．',     0.f,  0.55f, -0.55f),
		new VerticalGlyph('，',     0.f,  0.55f, -0.55f),
		new VerticalGlyph('.',      0.f,  0.25f, -0.55f), // ascii full stop
		new VerticalGlyph(',',      0.f,  0.25f, -0.55f), // ascii comma
		new VerticalGlyph('～', -90.f,   0.0f,   0.0f), //fullwidth tilde
		new VerticalGlyph('~',   90.f,   0.0f,   0.0f), //ascii tilde
		new VerticalGlyph('…', -90.0f,   0.0f,   0.0f), //ellipsis
		new VerticalGlyph('（',  90.0f,  0.0f,   0.0f), // (
		new VerticalGlyph('）',  90.0f,  0.0f,   0.0f), // )
		new VerticalGlyph('〔',  90.0f,  0.0f,   0.0f),
		new VerticalGlyph('〕',  90.0f,  0.0f,   0.0f),
		new VerticalGlyph('［',  90.0f,  0.0f,   0.0f),
		new VerticalGlyph('］',  90.0f,  0.0f,   0.0f), // ]
		new VerticalGlyph('「',  90.0f,  0.0f,   0.0f),
		new VerticalGlyph('」',  90.0f,  0.0f,   0.0f),
		new VerticalGlyph('『',  90.0f,  0.0f,   0.0f),
		new VerticalGlyph('』',  90.0f,  0.0f,   0.0f),
		new VerticalGlyph('【',  90.0f,  0.0f,   0.0f),
		new VerticalGlyph('】',  90.0f,  0.0f,   0.0f),
		new VerticalGlyph('≪',  90.0f,  0.0f,   0.0f),
		new VerticalGlyph('≫',  90.0f,  0.0f,   0.0f),
		new VerticalGlyph('《',  90.0f,  0.0f,   0.0f),
		new VerticalGlyph('》',  90.0f,  0.0f,   0.0f),
		new VerticalGlyph('〈',  90.0f,  0.0f,   0.0f),
		new VerticalGlyph('〉',  90.0f,  0.0f,   0.0f),
		new VerticalGlyph('｛',  90.0f,   0.0f,   0.0f), // {
		new VerticalGlyph('｝',  90.0f,   0.0f,   0.0f), // }
		new VerticalGlyph('{',  90.0f,   0.0f,   0.0f), // {
		new VerticalGlyph('}',  90.0f,   0.0f,   0.0f), // }
		new VerticalGlyph('<',  90.0f,  0.0f,   0.0f), // <
		new VerticalGlyph('>',  90.0f,  0.0f,   0.0f), // >
		new VerticalGlyph('(',  90.0f,  0.0f,   0.0f), // (
		new VerticalGlyph(')',  90.0f,  0.0f,   0.0f), // )
		new VerticalGlyph('[',  90.0f,  0.0f,   0.0f), // [
		new VerticalGlyph(']',  90.0f,  0.0f,   0.0f), // ]
		new VerticalGlyph('ぁ',    0.f,  0.10f, -0.10f),
		new VerticalGlyph('ぃ',    0.f,  0.10f, -0.10f),
		new VerticalGlyph('ぅ',    0.f,  0.10f, -0.10f),
		new VerticalGlyph('ぇ',    0.f,  0.10f, -0.10f),
		new VerticalGlyph('ぉ',    0.f,  0.10f, -0.10f),
		new VerticalGlyph('っ',    0.f,  0.10f, -0.10f),
		new VerticalGlyph('ゃ',    0.f,  0.10f, -0.10f),
		new VerticalGlyph('ゅ',    0.f,  0.10f, -0.10f),
		new VerticalGlyph('ょ',    0.f,  0.10f, -0.10f),
		new VerticalGlyph('ァ',    0.f,  0.10f, -0.10f),
		new VerticalGlyph('ィ',    0.f,  0.10f, -0.10f),
		new VerticalGlyph('ゥ',    0.f,  0.10f, -0.10f),
		new VerticalGlyph('ェ',    0.f,  0.10f, -0.10f),
		new VerticalGlyph('ォ',    0.f,  0.10f, -0.10f),
		new VerticalGlyph('ッ',    0.f,  0.10f, -0.10f),
		new VerticalGlyph('ャ',    0.f,  0.10f, -0.10f),
		new VerticalGlyph('ュ',    0.f,  0.10f, -0.10f),
		new VerticalGlyph('ョ',    0.f,  0.10f, -0.10f),
		new VerticalGlyph('ー',  -90.f,   0.0f,   0.0f), // choon(prolonged sound mark)
	 	new VerticalGlyph('‘',  180.0f,  -1.0f,   0.0f),
	 	new VerticalGlyph('’',  180.0f, 0.4f,   0.6f),
		new VerticalGlyph('－',  90.0f,  0.0f,   0.0f), // fullwidth hyphen-minus
		new VerticalGlyph('-',  90.0f,  0.0f,   0.0f), // ascii hyphen-minus
	};

	/**
	 * find() searches only this table, so adding, removing or reordering entries here changes
	 * lookup results. In this table ASCII '.' and ',' rotate 90 with no offset, while the
	 * ideographic comma and full stop keep rotation 0 and shift by 0.55 and -0.55. Small kana also
	 * keep rotation 0 and shift by 0.10 and -0.10.
	 */
	private static final VerticalGlyph glyphTable[] = {
		new VerticalGlyph('、',     0.f,  0.55f, -0.55f),
		new VerticalGlyph('。',     0.f,  0.55f, -0.55f),
		new VerticalGlyph('．',     0.f,  0.55f, -0.55f),
		new VerticalGlyph('，',     0.f,  0.55f, -0.55f),
		new VerticalGlyph('～', -90.f,   0.0f,   0.0f), //fullwidth tilde
		new VerticalGlyph('~',   90.f,   0.0f,   0.0f), //ascii tilde		
		new VerticalGlyph('…', -90.0f,   0.0f,   0.0f), //ellipsis
		new VerticalGlyph('（',  90.0f,  0.0f,   0.0f), // (
		new VerticalGlyph('）',  90.0f,  0.0f,   0.0f), // )
		new VerticalGlyph('〔',  90.0f,  0.0f,   0.0f),
		new VerticalGlyph('〕',  90.0f,  0.0f,   0.0f),
		new VerticalGlyph('［',  90.0f,  0.0f,   0.0f),
		new VerticalGlyph('］',  90.0f,  0.0f,   0.0f), // ]
		new VerticalGlyph('「',  90.0f,  0.0f,   0.0f),
		new VerticalGlyph('」',  90.0f,  0.0f,   0.0f),
		new VerticalGlyph('『',  90.0f,  0.0f,   0.0f),
		new VerticalGlyph('』',  90.0f,  0.0f,   0.0f),
		new VerticalGlyph('【',  90.0f,  0.0f,   0.0f),
		new VerticalGlyph('】',  90.0f,  0.0f,   0.0f),
		new VerticalGlyph('《',  90.0f,  0.0f,   0.0f),
		new VerticalGlyph('》',  90.0f,  0.0f,   0.0f),
		new VerticalGlyph('〈',  90.0f,  0.0f,   0.0f),
		new VerticalGlyph('〉',  90.0f,  0.0f,   0.0f),
		new VerticalGlyph('｛',  90.0f,   0.0f,   0.0f), // {
		new VerticalGlyph('｝',  90.0f,   0.0f,   0.0f), // }
		new VerticalGlyph('{',  90.0f,   0.0f,   0.0f), // {
		new VerticalGlyph('}',  90.0f,   0.0f,   0.0f), // }
		new VerticalGlyph('<',  90.0f,  0.0f,   0.0f), // <
		new VerticalGlyph('>',  90.0f,  0.0f,   0.0f), // >
		new VerticalGlyph('(',  90.0f,  0.0f,   0.0f), // (
		new VerticalGlyph(')',  90.0f,  0.0f,   0.0f), // )
		new VerticalGlyph('[',  90.0f,  0.0f,   0.0f), // [
		new VerticalGlyph(']',  90.0f,  0.0f,   0.0f), // ]
		new VerticalGlyph('＋',  90.0f,  0.0f,   0.0f), // fullwidth plus
		new VerticalGlyph('+',  90.0f,  0.0f,   0.0f), // ascii plus
		new VerticalGlyph('－',  90.0f,  0.0f,   0.0f), // fullwidth hyphen-minus
		new VerticalGlyph('-',  90.0f,  0.0f,   0.0f), // ascii hyphen-minus
		new VerticalGlyph('＊',  90.0f,  0.0f,   0.0f), // fullwidth asterisk
		new VerticalGlyph('*',  90.0f,  0.0f,   0.0f), // ascii asterisk
		new VerticalGlyph('＝',  90.0f,  0.0f,   0.0f), // fullwidth equals sign
		new VerticalGlyph('=',  90.0f,  0.0f,   0.0f), // ascii equals sign
		new VerticalGlyph('：',  90.0f,  0.0f,   0.0f), // fullwidth colon
		new VerticalGlyph(':',  90.0f,  0.0f,   0.0f), // ascii colon
		new VerticalGlyph('｜',  90.0f,  0.0f,   0.0f), // fullwidth vertical line
		new VerticalGlyph('|',  90.0f,  0.0f,   0.0f), // ascii vertical line
		new VerticalGlyph('＿',  90.0f,  0.0f,   0.0f), // fullwidth low line
		new VerticalGlyph('_',  90.0f,  0.0f,   0.0f), // ascii low line
		new VerticalGlyph('ぁ',    0.f,  0.10f, -0.10f),
		new VerticalGlyph('ぃ',    0.f,  0.10f, -0.10f),
		new VerticalGlyph('ぅ',    0.f,  0.10f, -0.10f),
		new VerticalGlyph('ぇ',    0.f,  0.10f, -0.10f),
		new VerticalGlyph('ぉ',    0.f,  0.10f, -0.10f),
		new VerticalGlyph('っ',    0.f,  0.10f, -0.10f),
		new VerticalGlyph('ゃ',    0.f,  0.10f, -0.10f),
		new VerticalGlyph('ゅ',    0.f,  0.10f, -0.10f),
		new VerticalGlyph('ょ',    0.f,  0.10f, -0.10f),
		new VerticalGlyph('ァ',    0.f,  0.10f, -0.10f),
		new VerticalGlyph('ィ',    0.f,  0.10f, -0.10f),
		new VerticalGlyph('ゥ',    0.f,  0.10f, -0.10f),
		new VerticalGlyph('ェ',    0.f,  0.10f, -0.10f),
		new VerticalGlyph('ォ',    0.f,  0.10f, -0.10f),
		new VerticalGlyph('ッ',    0.f,  0.10f, -0.10f),
		new VerticalGlyph('ャ',    0.f,  0.10f, -0.10f),
		new VerticalGlyph('ュ',    0.f,  0.10f, -0.10f),
		new VerticalGlyph('ョ',    0.f,  0.10f, -0.10f),
		new VerticalGlyph('ー',  -90.f,   0.0f,   0.0f), // choon(prolonged sound mark)
	 	new VerticalGlyph('a',   90.f,   0.0f,   0.0f), // ascii a
		new VerticalGlyph('b',   90.f,   0.0f,   0.0f), // ascii b
		new VerticalGlyph('c',   90.f,   0.0f,   0.0f), // ascii c
		new VerticalGlyph('d',   90.f,   0.0f,   0.0f), // ascii d
		new VerticalGlyph('e',   90.f,   0.0f,   0.0f), // ascii e
		new VerticalGlyph('f',   90.f,   0.0f,   0.0f), // ascii f
		new VerticalGlyph('g',   90.f,   0.0f,   0.0f), // ascii g
		new VerticalGlyph('h',   90.f,   0.0f,   0.0f), // ascii h
		new VerticalGlyph('i',   90.f,   0.0f,   0.0f), // ascii i
		new VerticalGlyph('j',   90.f,   0.0f,   0.0f), // ascii j
		new VerticalGlyph('k',   90.f,   0.0f,   0.0f), // ascii k
		new VerticalGlyph('l',   90.f,   0.0f,   0.0f), // ascii l
		new VerticalGlyph('m',   90.f,   0.0f,   0.0f), // ascii m
		new VerticalGlyph('n',   90.f,   0.0f,   0.0f), // ascii n
		new VerticalGlyph('o',   90.f,   0.0f,   0.0f), // ascii o
		new VerticalGlyph('p',   90.f,   0.0f,   0.0f), // ascii p
		new VerticalGlyph('q',   90.f,   0.0f,   0.0f), // ascii q
		new VerticalGlyph('r',   90.f,   0.0f,   0.0f), // ascii r
		new VerticalGlyph('s',   90.f,   0.0f,   0.0f), // ascii s
		new VerticalGlyph('t',   90.f,   0.0f,   0.0f), // ascii t
		new VerticalGlyph('u',   90.f,   0.0f,   0.0f), // ascii u
		new VerticalGlyph('v',   90.f,   0.0f,   0.0f), // ascii v
		new VerticalGlyph('w',   90.f,   0.0f,   0.0f), // ascii w
		new VerticalGlyph('x',   90.f,   0.0f,   0.0f), // ascii x
		new VerticalGlyph('y',   90.f,   0.0f,   0.0f), // ascii y
		new VerticalGlyph('z',   90.f,   0.0f,   0.0f), // ascii z
	 	new VerticalGlyph('A',   90.f,   0.0f,   0.0f), // ascii A
		new VerticalGlyph('B',   90.f,   0.0f,   0.0f), // ascii B
		new VerticalGlyph('C',   90.f,   0.0f,   0.0f), // ascii C
		new VerticalGlyph('D',   90.f,   0.0f,   0.0f), // ascii D
		new VerticalGlyph('E',   90.f,   0.0f,   0.0f), // ascii E
		new VerticalGlyph('F',   90.f,   0.0f,   0.0f), // ascii F
		new VerticalGlyph('G',   90.f,   0.0f,   0.0f), // ascii G
		new VerticalGlyph('H',   90.f,   0.0f,   0.0f), // ascii H
		new VerticalGlyph('I',   90.f,   0.0f,   0.0f), // ascii I
		new VerticalGlyph('J',   90.f,   0.0f,   0.0f), // ascii J
		new VerticalGlyph('K',   90.f,   0.0f,   0.0f), // ascii K
		new VerticalGlyph('L',   90.f,   0.0f,   0.0f), // ascii L
		new VerticalGlyph('M',   90.f,   0.0f,   0.0f), // ascii M
		new VerticalGlyph('N',   90.f,   0.0f,   0.0f), // ascii N
		new VerticalGlyph('O',   90.f,   0.0f,   0.0f), // ascii O
		new VerticalGlyph('P',   90.f,   0.0f,   0.0f), // ascii P
		new VerticalGlyph('Q',   90.f,   0.0f,   0.0f), // ascii Q
		new VerticalGlyph('R',   90.f,   0.0f,   0.0f), // ascii R
		new VerticalGlyph('S',   90.f,   0.0f,   0.0f), // ascii S
		new VerticalGlyph('T',   90.f,   0.0f,   0.0f), // ascii T
		new VerticalGlyph('U',   90.f,   0.0f,   0.0f), // ascii U
		new VerticalGlyph('V',   90.f,   0.0f,   0.0f), // ascii V
		new VerticalGlyph('W',   90.f,   0.0f,   0.0f), // ascii W
		new VerticalGlyph('X',   90.f,   0.0f,   0.0f), // ascii X
		new VerticalGlyph('Y',   90.f,   0.0f,   0.0f), // ascii Y
		new VerticalGlyph('Z',   90.f,   0.0f,   0.0f), // ascii Z
	 	new VerticalGlyph('0',   90.f,   0.0f,   0.0f), // ascii 0
		new VerticalGlyph('1',   90.f,   0.0f,   0.0f), // ascii 1
		new VerticalGlyph('2',   90.f,   0.0f,   0.0f), // ascii 2
		new VerticalGlyph('3',   90.f,   0.0f,   0.0f), // ascii 3
		new VerticalGlyph('4',   90.f,   0.0f,   0.0f), // ascii 4
		new VerticalGlyph('5',   90.f,   0.0f,   0.0f), // ascii 5
		new VerticalGlyph('6',   90.f,   0.0f,   0.0f), // ascii 6
		new VerticalGlyph('7',   90.f,   0.0f,   0.0f), // ascii 7
		new VerticalGlyph('8',   90.f,   0.0f,   0.0f), // ascii 8
		new VerticalGlyph('9',   90.f,   0.0f,   0.0f), // ascii 9
	 	new VerticalGlyph('@',   90.f,   0.0f,   0.0f), // ascii @
		new VerticalGlyph('!',   90.f,   0.0f,   0.0f), // ascii !
		new VerticalGlyph('#',   90.f,   0.0f,   0.0f), // ascii #
		new VerticalGlyph('$',   90.f,   0.0f,   0.0f), // ascii $
		new VerticalGlyph('\\',  90.f,   0.0f,   0.0f), // ascii backslash
		new VerticalGlyph('%',   90.f,   0.0f,   0.0f), // ascii %
		new VerticalGlyph('&',   90.f,   0.0f,   0.0f), // ascii ampersand
		new VerticalGlyph('^',   90.f,   0.0f,   0.0f), // ascii circumflex
		new VerticalGlyph('^',   90.f,   0.0f,   0.0f), // ascii circumflex (duplicate)
		new VerticalGlyph('/',   90.f,   0.0f,   0.0f), // ascii solidus
		new VerticalGlyph('.',   90.f,   0.0f,   0.0f), // ascii full stop
		new VerticalGlyph(',',   90.f,   0.0f,   0.0f), // ascii comma
		new VerticalGlyph(';',   90.f,   0.0f,   0.0f), // ascii semicolon
		new VerticalGlyph(' ',   90.f,   0.0f,   0.0f), // ascii space
	 	new VerticalGlyph('‘',  180.0f,  -1.0f,   0.0f),
	 	new VerticalGlyph('’',  180.0f, 0.4f,   0.6f),
		new VerticalGlyph('－',  90.0f,  0.0f,   0.0f), // fullwidth hyphen-minus (duplicate)
		new VerticalGlyph('-',  90.0f,  0.0f,   0.0f), // ascii hyphen-minus
	};
}
