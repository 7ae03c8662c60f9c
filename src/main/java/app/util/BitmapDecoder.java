/*
 * Decodes an image file into a Bitmap sized near a requested width and height and turned upright
 * from its EXIF orientation. decodeScaledBitmap first reads only the bounds through getImageSize
 * and picks a power-of-two sample size with calculateSampleSize and floorPowerOfTwo. It then
 * decodes with retries and re-decodes GIF output as PNG. Finally it applies one matrix that joins
 * the EXIF transform from getExifRotationMatrix with a further scale.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 画像ファイルのデコードに関する処理を行う。
 *
 */
public abstract class BitmapDecoder {

    /**
     * {@code 2^n <= value} を満たす最大の {@code 2^n} を求める
     *
     * @param value 求める対象の値
     * @return 最大値
     */
    public static int floorPowerOfTwo(float value) {
        // Inputs below 2 return 1 at once, so the exponent search can start at 2. For value 5 the
        // loop tests 4, then 8, and returns 2^2 = 4. For value 2 it returns 2.
        int p = 2;
        if (value < p) {
            return 1;
        }
        final double v = value;
        Math.floor(v);
        while (!(Math.pow(2, p) > v)) {
            p++;
        }
        return (int) Math.pow(2, p - 1);
    }

    /**
     * targetWidth と targetHeight、decode 後の bitmap のサイズの上限を満たすような inSampleSize
     * を求める。
     *
     * @param targetWidth
     * @param targetHeight
     * @param maxSize
     * @param width
     * @param height
     * @return
     */
    private static int calculateSampleSize(int targetWidth, int targetHeight, int maxSize, int
            width, int height) {
        // With a zero or negative target no downsampling is done. Otherwise the smaller ratio
        // keeps both decoded sides at or above the target, and the divisor is raised if a side
        // would still exceed maxSize. Example: 4000x3000 to 1000x1000 with maxSize 2048 gives div
        // 3, sides 1333x1000, result 2. With maxSize 1000, width 1333 is too big, div becomes 4
        // and the result is 4.
        if (targetWidth > 0 && targetHeight > 0) {
            float div = Math.min((float) width / (float) targetWidth, (float) height / (float)
                    targetHeight);
            if ((float) width / div > (float) maxSize) {
                div = (float) width / (float) maxSize;
            } else if ((float) height / div > (float) maxSize) {
                div = (float) height / (float) maxSize;
            }
            return floorPowerOfTwo(div);
        } else {
            return 1;
        }
    }

    /**
     * 指定した画像のサイズを返す。
     *
     * @param imagePath BitmapFactory. decodeFile method に渡す文字列
     * @return 画像サイズ
     */
    public static Point getImageSize(String imagePath) {
        final BitmapFactory.Options option = new BitmapFactory.Options();
        // Only the header is read and no pixels are allocated; the size comes back in outWidth and
        // outHeight.
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, option);
        return new Point(option.outWidth, option.outHeight);
    }

    /**
     * {@code imagePath} で指定した画像ファイルを {@code maxWidth} と {@code maxHeight}
     * にほぼ近いサイズで decode した bitmap を返す。 ただし、 {@code specifiedBitmapSizeLimit}
     * より大きなサイズにはならない。 ここで返す bitmap は、EXIF に設定されている orientation
     * の情報に基づいてあらかじめ回転処理が施されている。
     *
     * @param imagePath
     * @param maxWidth
     * @param maxHeight
     * @param specifiedBitmapSizeLimit 指定したサイズ以上の画像にならないようにする上限
     * @param options
     * @return
     */
    public static Bitmap decodeScaledBitmap(String imagePath, int maxWidth, int maxHeight, int
            specifiedBitmapSizeLimit, BitmapFactory.Options options) {

        // サイズ
        Point originalSize = getImageSize(imagePath);

        // decode
        final BitmapFactory.Options opts = options != null ? options : new BitmapFactory.Options();
        // A caller-supplied options object is changed here and by the decode, so afterwards its
        // inSampleSize and out fields hold this call's values.
        opts.inSampleSize = calculateSampleSize(maxWidth, maxHeight, specifiedBitmapSizeLimit,
                originalSize.x, originalSize.y);
        Bitmap bitmap = null;
        // Up to three decode attempts are made; if every one returns null the method throws
        // instead of returning null.
        for (int i = 0; i < 3; i++) {
            bitmap = BitmapFactory.decodeFile(imagePath, opts);
            if (bitmap != null) {
                break;
            }
        }
        if (bitmap == null) {
            throw new NullPointerException("BitmapFactory.decodeFile returns null");
        }

        // GIF の場合は PNG に変換する
        if ("image/gif".equals(opts.outMimeType)) {
            final ByteArrayOutputStream os = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            bitmap.recycle();
            final ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());
            bitmap = BitmapFactory.decodeStream(is);
        }

        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();

        // 回転・拡大縮小
        float scale;
        // width and height are the sampled size. Scaling happens only when both sides exceed the
        // targets: the larger ratio keeps both sides at or above them, and then the limit caps the
        // longer side. Example: 2000x1500 to 1000x1000 gives 0.667 and 1333x1000. With a limit of
        // 1200 the scale becomes 1200/2000 = 0.6, giving 1200x900.
        if (maxWidth < width && maxHeight < height) {
            scale = Math.max((float) maxWidth / width, (float) maxHeight / height);
            if (width * scale > specifiedBitmapSizeLimit || height * scale > specifiedBitmapSizeLimit) {
                scale = (float) specifiedBitmapSizeLimit / Math.max(width, height);
            }
        } else {
            scale = 1.0f;
        }
        final Matrix matrix = getExifRotationMatrix(imagePath);
        // The scale is appended after the EXIF rotation or flip, so both happen in a single
        // filtered createBitmap pass.
        matrix.postScale(scale, scale);
        final Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        // createBitmap can return the source itself, for example with an identity matrix. The
        // source is therefore recycled only when a new bitmap was made.
        if (bitmap != rotated) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * EXIF に含まれる orientation 情報を元に、Bitmap に対して適応すべきマトリクスを返す。
     *
     * @param imageFilePath
     * @return
     */
    public static Matrix getExifRotationMatrix(String imageFilePath) {
        final Matrix matrix = new Matrix();
        ExifInterface exif = null;
        // When reading the file throws IOException, the error is logged and the identity matrix is
        // returned.
        try {
            exif = new ExifInterface(imageFilePath);
        } catch (IOException e) {
            Logger.warn("BitmapDecoder", e.getMessage(), e);
        }
        if (exif == null) {
            return matrix;
        }
        // A missing tag reads as undefined, which matches no case, so the matrix stays identity,
        // just as for ORIENTATION_NORMAL.
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.postScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.postRotate(-90);
                matrix.postScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.postRotate(90);
                matrix.postScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(-90);
                break;
        }
        return matrix;
    }
}
