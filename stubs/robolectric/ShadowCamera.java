/*
 * Stand-in for the device's camera, under Robolectric, whose own shadow camera hands takePicture an
 * empty JPEG: the shutter and then the JPEG callback are posted to the main thread, with a plain
 * generated picture (a dark oval on white) at the camera's picture size. Registered in
 * robolectric.properties.
 */
package robolectric;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(Camera.class)
public class ShadowCamera extends org.robolectric.shadows.ShadowCamera {
    @RealObject
    private Camera camera;

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        Camera.Size size = getParameters().getPictureSize();
        Bitmap picture = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.rgb(60, 40, 30));
        canvas.drawOval(size.width / 4f, size.height / 4f, size.width * 3 / 4f, size.height * 3 / 4f, paint);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, data);
        Handler main = new Handler(Looper.getMainLooper());
        if (shutter != null) {
            main.post(shutter::onShutter);
        }
        if (jpeg != null) {
            main.post(() -> jpeg.onPictureTaken(data.toByteArray(), camera));
        }
    }
}
