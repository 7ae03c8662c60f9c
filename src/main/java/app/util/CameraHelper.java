/*
 * Camera helpers. One maps a rectangle from a reference coordinate space onto a captured bitmap
 * and crops it. The others report autofocus, continuous-picture focus and flash support from the
 * package manager or Camera.Parameters.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;

import java.util.List;

/**
 * カメラ画像に対する処理関連のコードを切り出して共通化したクラス。
 *
 */
public abstract class CameraHelper {

    // baseRect 座標系の targetRegion を src の座標系に換算して切り出す
    public static Bitmap cropBitmapToRegion(Bitmap src, Rect baseRect, Rect targetRegion) {
        // Each axis is scaled separately, and the int casts truncate offsets and sizes. Example: a
        // 1000x2000 bitmap with baseRect 0,0,500,1000 gives scale 2, so region 100,200,300,500
        // becomes x 200, y 400, size 400x600. A region reaching outside baseRect maps outside the
        // bitmap, which Bitmap.createBitmap rejects.
        int w = src.getWidth();
        int h = src.getHeight();
        float scaleX = w / (float) baseRect.width();
        float scaleY = h / (float) baseRect.height();
        int x = (int) ((targetRegion.left - baseRect.left) * scaleX);
        int y = (int) ((targetRegion.top - baseRect.top) * scaleY);
        w = (int) (targetRegion.width() * scaleX);
        h = (int) (targetRegion.height() * scaleY);
        src = Bitmap.createBitmap(src, x, y, w, h);
        return src;
    }

    /**
     * オートフォーカスの有無
     *
     * @param context context
     * @return オートフォーカスの有無
     */
    public static boolean hasAutoFocus(Context context) {
        return context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_AUTOFOCUS);
    }

    /**
     * 連続フォーカスの有無
     *
     * @param parameters Camera Parameters
     * @return 連続フォーカスの有無
     */
    public static boolean supportsContinuousFocus(Camera.Parameters parameters) {
        final List<String> modes = parameters.getSupportedFocusModes();
        for (String mode : modes) {
            if (Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(mode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * フラッシュの有無
     *
     * @param parameters Camera Parameters
     * @return フラッシュの有無
     */
    public static boolean supportsFlashMode(Camera.Parameters parameters) {
        // A null list means no flash modes are reported. A list holding only FLASH_MODE_OFF also
        // returns false, because only the four listed modes count.
        final List<String> modes = parameters.getSupportedFlashModes();
        if (modes == null) {
            return false;
        }
        return modes.contains(Camera.Parameters.FLASH_MODE_ON)
                || modes.contains(Camera.Parameters.FLASH_MODE_TORCH)
                || modes.contains(Camera.Parameters.FLASH_MODE_AUTO)
                || modes.contains(Camera.Parameters.FLASH_MODE_RED_EYE);
    }

}
