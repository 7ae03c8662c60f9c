/*
 * Stand-in for the device's OpenGL rendering of GPUImageView, under Robolectric, which runs no
 * OpenGL thread: a capture is the view's current image drawn, unfiltered, at the view's measured
 * size. Registered in robolectric.properties.
 */
package robolectric;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = GPUImageView.class, isInAndroidSdk = false)
public class ShadowGPUImageView extends ShadowViewGroup {
    @RealObject
    private GPUImageView gpuImageView;

    @Implementation
    protected Bitmap capture() {
        Bitmap image = ReflectionHelpers.getField(gpuImageView.getGPUImage(), "currentBitmap");
        Bitmap captured = Bitmap.createBitmap(gpuImageView.getMeasuredWidth(), gpuImageView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(captured).drawBitmap(image, null, new Rect(0, 0, captured.getWidth(), captured.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
        return captured;
    }
}
