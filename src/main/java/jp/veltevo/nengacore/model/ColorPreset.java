/*
 * Holds swatch colour triples and builds a fixed ten-entry preset list. Entries 1–8 carry the same
 * primaries that ColorPalette.getTextColor returns for ids 1–8.
 */
package jp.veltevo.nengacore.model;

/**
 * プリセットの色
 */
public class ColorPreset
{
	private int primaryColor;
	private int secondaryColor;
	private int tertiaryColor;
	
	/**
	 * A single-colour preset reuses the colour for both primary and secondary.
	 */
	public ColorPreset(int color)
	{
		primaryColor = color;
		secondaryColor = color;
		tertiaryColor = 0xffffffff;  //  common color white
	}
	
	public ColorPreset(int primaryColor, int secondaryColor, int tertiaryColor)
	{
		this.primaryColor = primaryColor;
		this.secondaryColor = secondaryColor;
		this.tertiaryColor = tertiaryColor;
	}

	public static ColorPreset[] getPresets()
	{
		// Index 0 pairs white with the grey ColorPalette shows for id 0, and the last entry is the
		// black that unknown ids get.
		return new ColorPreset[]
		{
			new ColorPreset(0xffffffff, 0xffc2bebe, 0xffe0dede),
			new ColorPreset(0xffffa600),
			new ColorPreset(0xffff5669),
			new ColorPreset(0xfffa2f2f),
			new ColorPreset(0xff46a5e1),
			new ColorPreset(0xff09329b),
			new ColorPreset(0xff00994e),
			new ColorPreset(0xff6f4900),
			new ColorPreset(0xff686868),
			new ColorPreset(0xff000000)
		};
	}
	
	/**
	 *  デフォルト色はテキスト用（黒）
	 * @return デフォルト色
	 */
	public static ColorPreset getDefault()
	{
		return new ColorPreset(0xff000000);
	}

	public int getPrimaryColor()
	{
		return primaryColor;
	}

	public int getSecondaryColor()
	{
		return secondaryColor;
	}

	public int getTertiaryColor()
	{
		return tertiaryColor;
	}
	
	/**
	 * Compares only the primary colour, so index 0 counts as white.
	 */
	public boolean isWhite()
	{
		return primaryColor == 0xffffffff;
	}
}
