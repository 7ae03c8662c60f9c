/*
 * Checks trimBorderColor on a 10x20 bitmap: an image entirely in the border colour returns the
 * full bounds, and two ink pixels return the box that spans them.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Trimming the white border of a captured hand print. */
@RunWith(RobolectricTestRunner.class)
public class BitmapTransformsTest {

    @Test
    public void trimKeepsTheInkAndAnAllBorderImageWhole() {
        Bitmap bitmap = Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        // The right and bottom edges are the last pixel indexes, inclusive: 9 and 19 for a 10x20
        // bitmap.
        assertEquals(new Rect(0, 0, 9, 19), BitmapTransforms.trimBorderColor(bitmap, Color.WHITE));

        bitmap.setPixel(3, 12, Color.BLACK);
        bitmap.setPixel(6, 15, Color.BLACK);
        // The ink at (3,12) and (6,15) gives Rect(3, 12, 6, 15), again with inclusive right and
        // bottom.
        assertEquals(new Rect(3, 12, 6, 15), BitmapTransforms.trimBorderColor(bitmap, Color.WHITE));
    }
}
