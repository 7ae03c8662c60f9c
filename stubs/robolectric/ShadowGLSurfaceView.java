/*
 * Companion of ShadowSurfaceView for GLSurfaceView, under Robolectric, which has no OpenGL: as
 * Robolectric's own shadow does, the view is built without its OpenGL set-up, and pausing and
 * resuming do nothing. Registered in robolectric.properties.
 */
package robolectric;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {

    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected void __constructor__(Context context, AttributeSet attrs) {
    }

    @Implementation
    protected void onPause() {
    }

    @Implementation
    protected void onResume() {
    }
}
