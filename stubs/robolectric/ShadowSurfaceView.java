/*
 * Stand-in for the device's surface behind a SurfaceView, under Robolectric, whose own shadow never
 * calls the holder's callbacks: each time the view's size changes, the surface is "created" and then
 * "changed" to the new size, as a device reports it. Nothing is drawn. Registered in
 * robolectric.properties.
 */
package robolectric;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SurfaceView.class)
public class ShadowSurfaceView extends org.robolectric.shadows.ShadowSurfaceView {
    private int width;
    private int height;

    @Implementation
    protected void updateSurface() {
        if (realView.getWidth() == 0 || realView.getHeight() == 0
                || (realView.getWidth() == width && realView.getHeight() == height)) {
            return;
        }
        width = realView.getWidth();
        height = realView.getHeight();
        for (SurfaceHolder.Callback callback : new ArrayList<>(getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(getHolder());
        }
        getFakeSurfaceHolder().emitSurfaceChanged(getFakeSurfaceHolder().getRequestedFormat(), width, height);
    }
}
