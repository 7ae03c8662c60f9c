/*
 * Starts HandPrintCameraActivity under Robolectric and captures what it writes by registering an
 * output stream for image id 1 under the external images URI. The first test presses the shutter
 * button, then checks the intent for HandPrintAdjustmentActivity and that the saved bytes decode
 * as a bitmap. The second test passes a 3000×2000 JPEG straight to onPictureTaken and checks the
 * longer side of the saved image.
 */
package jp.co.sellalix.sevennenga_app.app.activity.design;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

import jp.co.sellalix.sevennenga_app.R;


/** A picture taken with the shutter is cropped to the mask, saved and handed to the adjustment screen. */
@RunWith(RobolectricTestRunner.class)
public class HandPrintCameraActivityTest {

    @Test
    public void takenPictureIsCroppedSavedAndAdjustedNext() throws Exception {
        HandPrintCameraActivity activity = Robolectric.buildActivity(HandPrintCameraActivity.class).setup().get();
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // The test expects the saved picture at row 1 of external images; bytes written to that
        // URI collect in saved.
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        shadowOf(activity.getContentResolver()).registerOutputStream(uri, saved);
        // Idling after the click runs the work that the shutter posts to the main looper, so the
        // save and the next intent are both done before the checks.
        activity.findViewById(R.id.button_take_picture).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HandPrintAdjustmentActivity.class.getName(), next.getComponent().getClassName());
        // The next screen gets sourceType 2 and the same URI the picture was written to.
        assertEquals(2, next.getIntExtra("sourceType", 0));
        assertEquals(uri, next.getParcelableExtra("uri"));
        // Decoding the bytes shows that a complete image was written, not just an opened stream.
        assertNotNull(BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size()));
    }

    @Test
    public void aLargePictureIsSavedWithItsLongerSideAt1500AtMost() throws Exception {
        HandPrintCameraActivity activity = Robolectric.buildActivity(HandPrintCameraActivity.class).setup().get();
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        shadowOf(activity.getContentResolver()).registerOutputStream(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), saved);
        // Larger than the camera stand-in's picture sizes, as a device camera gives.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // This 3000×2000 JPEG, written at quality 90, is larger than 1500 on its longer side, so
        // the size limit must take effect.
        Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // Called directly with null for the camera argument, skipping the button, so this test's
        // JPEG is used instead of the camera's own picture.
        activity.onPictureTaken(jpeg.toByteArray(), null);
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap image = BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size());
        // For this input, any saved image with a side over 1500 fails; only the longer side is
        // checked, not the aspect ratio.
        assertTrue(Math.max(image.getWidth(), image.getHeight()) <= 1500);
    }
}
