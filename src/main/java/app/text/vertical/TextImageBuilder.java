/*
 * Lays out text either through StaticLayout or by drawing each code point by hand in a grid of
 * square cells sized by the paint's text size. The setters only store paint and layout settings,
 * so they must come before building. measure computes the natural pixel size, and build or
 * buildScaled create a bitmap and call draw with that size. The distance between vertical columns
 * reuses the line spacing values.
 */
package app.text.vertical;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;

/**
 * Renders a text area's text to a bitmap. Direction 1 (horizontal, the server's default) writes across,
 * line by line. Any other direction (the editor gives 0 for vertical) writes down the card: each line
 * is a column, columns run from right to left, and each character sits in a square cell with the
 * rotation and offset that {@link VerticalGlyph#find} gives it.
 */
public class TextImageBuilder {

    private final Context context;
    private final boolean vertical;
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private float spacingAdd = 0f;
    private float spacingMult = 1f;
    private String text = "";
    private int gravity = Gravity.START;

    private TextImageBuilder(Context context, boolean vertical) {
        this.context = context;
        this.vertical = vertical;
    }

    public static TextImageBuilder create(Context context, int direction) {
        return new TextImageBuilder(context, direction != 1);
    }

    public void setTextSize(int unit, float size) {
        paint.setTextSize(TypedValue.applyDimension(unit, size, context.getResources().getDisplayMetrics()));
    }

    public void setSpacing(float add, float mult) {
        spacingAdd = add;
        spacingMult = mult;
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /** The natural size of the text image in pixels. */
    public Point measure() {
        if (vertical) {
            // A limit of -1 keeps trailing empty strings, so text ending in a newline gains an
            // empty last column.
            final String[] columns = text.split("\n", -1);
            // Starts at 1 so empty text still gets one cell of height.
            int longest = 1;
            for (String column : columns) {
                longest = Math.max(longest, column.codePointCount(0, column.length()));
            }
            final float size = paint.getTextSize();
            // Width is one cell plus one pitch per extra column, and height is one cell per code
            // point of the longest column. For example, ab, newline, cde at size 40 with mult 1
            // and add 0 gives 40 + 1 × 40 = 80 wide by 3 × 40 = 120 high.
            return new Point(Math.max(1, (int) Math.ceil(size + (columns.length - 1) * columnPitch())),
                    Math.max(1, (int) Math.ceil(longest * size)));
        }
        final StaticLayout layout = horizontalLayout();
        float width = 0;
        for (int i = 0; i < layout.getLineCount(); i++) {
            width = Math.max(width, layout.getLineWidth(i));
        }
        return new Point(Math.max(1, (int) Math.ceil(width)), Math.max(1, layout.getHeight()));
    }

    public Bitmap build() {
        final Point size = measure();
        final Bitmap bitmap = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap), size);
        return bitmap;
    }

    /** Renders at the natural size, stretched to width by height. */
    public Bitmap buildScaled(int width, int height) {
        final Point size = measure();
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        // The scale factors map the natural size onto the requested one: natural 80 by 120 drawn
        // into 160 by 60 gives 2 and 0.5, so the text is stretched unevenly rather than laid out
        // again.
        canvas.scale((float) bitmap.getWidth() / size.x, (float) bitmap.getHeight() / size.y);
        draw(canvas, size);
        return bitmap;
    }

    private float columnPitch() {
        return paint.getTextSize() * spacingMult + spacingAdd;
    }

    private StaticLayout horizontalLayout() {
        float width = 0;
        for (String line : text.split("\n", -1)) {
            // The layout width is the widest source line, so StaticLayout does not wrap lines any
            // further.
            width = Math.max(width, paint.measureText(line));
        }
        final Layout.Alignment alignment;
        // Only the exact CENTER and END values change the alignment; any other gravity, including
        // combined flags, aligns to the start.
        switch (gravity) {
        case Gravity.CENTER:
            alignment = Layout.Alignment.ALIGN_CENTER;
            break;
        case Gravity.END:
            alignment = Layout.Alignment.ALIGN_OPPOSITE;
            break;
        default:
            alignment = Layout.Alignment.ALIGN_NORMAL;
            break;
        }
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint, Math.max(1, (int) Math.ceil(width)))
                .setAlignment(alignment)
                .setLineSpacing(spacingAdd, spacingMult)
                .setIncludePad(false)
                .build();
    }

    private void draw(Canvas canvas, Point size) {
        if (!vertical) {
            horizontalLayout().draw(canvas);
            return;
        }
        final float cell = paint.getTextSize();
        final Paint.FontMetrics metrics = paint.getFontMetrics();
        // Baseline that centres a glyph in its cell.
        final float baseline = cell / 2 - (metrics.ascent + metrics.descent) / 2;
        final String[] columns = text.split("\n", -1);
        for (int c = 0; c < columns.length; c++) {
            final String column = columns[c];
            // Column 0 sits flush at the right edge and each later column moves left by one pitch:
            // with width 80 and cell 40, left is 40 and then 0.
            final float left = size.x - cell - c * columnPitch();
            final int length = column.codePointCount(0, column.length());
            // Along the column, START and TOP keep the text at the top, CENTER and END move it down.
            float top = 0;
            if (gravity == Gravity.CENTER) {
                // A two-character column in a 120-pixel-tall image gets top = (120 - 80) / 2 = 20.
                top = (size.y - length * cell) / 2;
            } else if (gravity == Gravity.END) {
                top = size.y - length * cell;
            }
            for (int i = 0; i < column.length(); ) {
                final int codePoint = column.codePointAt(i);
                final String ch = new String(Character.toChars(codePoint));
                i += ch.length();
                // Only characters that fit in one UTF-16 unit are looked up; a surrogate pair is
                // drawn upright with no offset.
                final VerticalGlyph glyph = ch.length() == 1 ? VerticalGlyph.find(ch.charAt(0)) : null;
                // save and restore keep the rotation and translation to this one glyph.
                canvas.save();
                if (glyph != null) {
                    canvas.rotate(glyph.rotation, left + cell / 2, top + cell / 2);
                    // Offsets are fractions of the cell and apply after the rotation about the
                    // cell's centre.
                    canvas.translate(glyph.offsetX * cell, glyph.offsetY * cell);
                }
                canvas.drawText(ch, left + (cell - paint.measureText(ch)) / 2, top + baseline, paint);
                canvas.restore();
                top += cell;
            }
        }
    }
}
