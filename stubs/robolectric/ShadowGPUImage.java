/*
 * Stand-in for the device's OpenGL renderer behind GPUImage, under Robolectric, which has no OpenGL:
 * an image "rendered with the filter" comes back drawn unfiltered into a new ARGB_8888 bitmap.
 * No filter is computed. Registered in robolectric.properties.
 */
package robolectric;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = GPUImage.class, isInAndroidSdk = false)
public class ShadowGPUImage {

    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap, boolean recycle) {
        Bitmap rendered = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(rendered).drawBitmap(bitmap, 0, 0, null);
        if (recycle) {
            bitmap.recycle();
        }
        return rendered;
    }
}
