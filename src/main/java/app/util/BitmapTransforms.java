/*
 * Pixel-level Bitmap helpers. letterbox draws a source, centered, into a new fixed-size ARGB_8888
 * bitmap over a solid fill. tintBitmap rewrites a bitmap in place, row by row, into one color
 * whose alpha comes from the inverted red channel. trimBorderColor scans rows and columns to find
 * the box inside a uniform border. The methods are independent and keep no state.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Bitmap の回転や反転、レターボックスなど様々な変換処理を行う util クラス。
 *
 */
public abstract class BitmapTransforms {

    /**
     * 指定した Bitmap 画像をレターボックスする。 元画像の縦横比は変更しない。
     *
     * @param srcBitmap   レターボックスをかけたい Bitmap 画像
     * @param width       出力画像の幅
     * @param height      出力画像の高さ
     * @param letterColor letterbox の色
     * @return レターボックスをかけた Bitmap 画像。サイズは width x height。
     */
    public static Bitmap letterbox(Bitmap srcBitmap, int width, int height, int letterColor) {
        // The output is always width x height. It is filled with letterColor first, so the bars
        // left around the drawn image take that color.
        Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);

        // ベタ塗りの指定
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(letterColor);
        // ベタ塗り
        canvas.drawRect(0F, 0F, (float) width, (float) height, paint);

        int originWidth = srcBitmap.getWidth();
        int originHeight = srcBitmap.getHeight();
        Rect image_src = new Rect(0, 0, originWidth, originHeight);

        float image_aspect = (float) originWidth / (float) originHeight;
        float canvas_aspect = (float) width / (float) height;

        float resizeWidth, resizeHeight;

        // Comparing aspect ratios picks the side that fills the canvas. Example: a 400x200 source
        // in 300x300 has aspect 2 against 1, so it is drawn at 300x150.
        if (image_aspect > canvas_aspect) {
            // 横長い画像の場合
            resizeWidth = width;
            resizeHeight = (float) originHeight * width / originWidth;
        } else {
            // 縦長い画像の場合
            resizeHeight = height;
            resizeWidth = (float) originWidth * height / originHeight;
        }

        // Half the leftover space on each axis centers the image. One of the two offsets is always
        // 0; in the 300x150 example top_offset is 75.
        final float left_offset = (width - resizeWidth) / 2;
        final float top_offset = (height - resizeHeight) / 2;

        RectF image_dest = new RectF(left_offset, top_offset,
                left_offset + resizeWidth, top_offset + resizeHeight);

        Paint bmpPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(srcBitmap, image_src, image_dest, bmpPaint);

        return newBitmap;
    }

    /**
     * Bitmapの各画素を指定した色で塗り、元の赤成分を反転した値をアルファ値にする。
     *
     * @param bitmap
     * @param color
     */
    public static void tintBitmap(Bitmap bitmap, int color) {

        // setPixels writes back into the bitmap, so it must be mutable. One row buffer of width
        // ints is reused for every row.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width];

        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        for (int i = 0; i < height; i++) {
            // 画像の一列を読み取る
            bitmap.getPixels(pixels, 0, width, 0, i, width, 1);
            for (int j = 0; j < width; j++) {
                // 赤成分を反転した値をアルファ値として使う
                final int a = 0xFF - Color.red(pixels[j]);
                pixels[j] = Color.argb(a, r, g, b);
            }
            // 画像の一列を書き込む
            bitmap.setPixels(pixels, 0, width, 0, i, width, 1);
        }
    }

    /**
     * 上下左右の4辺について、指定された枠の色を取り除いた部分を切り抜いた際の矩形を返す。
     *
     * @param bitmap          画像
     * @param borderColor 枠の色
     * @return 切り抜く範囲
     */
    public static Rect trimBorderColor(Bitmap bitmap, int borderColor) {
        // right and bottom come back inclusive: they are the last non-border column and row, not
        // the exclusive edges a Rect normally holds. Matching is exact int equality, alpha
        // included. Example: a 10x10 image with a 2-pixel border gives Rect(2, 2, 7, 7).
        int left = 0;
        int top = 0;
        int right = bitmap.getWidth() - 1;
        int bottom = bitmap.getHeight() - 1;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int[] line = new int[width];
        scanTop:
        for (int i = top; (i < height); i++) {
            bitmap.getPixels(line, 0, width, 0, i, width, 1);
            for (int j = 0; j < line.length; j++) {
                if (line[j] != borderColor) {
                    break scanTop;
                }
            }
            top++;
        }
        // 全行が枠の色の場合
        if (top >= height) {
            top = 0;
        }
        scanBottom:
        for (int i = bottom; (i >= top); i--) {
            bitmap.getPixels(line, 0, width, 0, i, width, 1);
            for (int j = 0; j < line.length; j++) {
                if (line[j] != borderColor) {
                    break scanBottom;
                }
            }
            bottom--;
        }
        // top より下に枠の色以外の行が見つからなかった場合
        if (bottom < top) {
            bottom = height - 1;
        }
        // Column scans read whole columns over the full height, not only the rows between top and
        // bottom, so the buffer is resized to one column.
        line = new int[height];
        scanLeft:
        for (int i = left; (i < width); i++) {
            bitmap.getPixels(line, 0, 1, i, 0, 1, height);
            for (int j = 0; j < line.length; j++) {
                if (line[j] != borderColor) {
                    break scanLeft;
                }
            }
            left++;
        }
        // 全列が枠の色の場合
        if (left >= width) {
            left = 0;
        }
        scanRight:
        for (int i = right; (i >= left); i--) {
            bitmap.getPixels(line, 0, 1, i, 0, 1, height);
            for (int j = 0; j < line.length; j++) {
                if (line[j] != borderColor) {
                    break scanRight;
                }
            }
            right--;
        }
        // left より右に枠の色以外の列が見つからなかった場合
        if (right < left) {
            right = width - 1;
        }
        return new Rect(left, top, right, bottom);

    }

}
