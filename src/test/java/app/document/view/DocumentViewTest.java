/*
 * Checks touch handling of the card preview: a one-finger drag on a preview zoomed to 2 shifts the
 * image matrix by the drag distance, and a two-finger spread reports a single scale factor to the
 * scale listener. laidOutPreview builds the view on a real activity with a one-photo document from
 * PageViewTest.newDocument and lays it out by hand. Events go straight to dispatchTouchEvent with
 * one shared down time per gesture.
 */
package app.document.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The preview of the whole card. */
@RunWith(RobolectricTestRunner.class)
public class DocumentViewTest {

    /** A restored preview (no entry animation) of a one-photo design, laid out at 1080x1600. */
    private static DocumentView laidOutPreview() throws Exception {
        // The preview is built on a set-up activity so that it has a context and a window to
        // attach to.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DocumentView preview = new DocumentView(activity);
        activity.setContentView(preview);
        preview.setDocument(PageViewTest.newDocument(activity, 1, Color.RED));
        preview.setDoAnimateAsCreated(false);
        // EXACTLY specs force 1080x1600 whatever the activity's window size is.
        preview.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        preview.layout(0, 0, 1080, 1600);
        return preview;
    }

    @Test
    public void aRestoredPreviewWithoutEntryAnimationPans() throws Exception {
        DocumentView preview = laidOutPreview();
        // The scale is raised before the drag, and the pan is expected to take effect at this
        // zoom.
        preview.setScale(2f);
        float[] before = new float[9];
        preview.getImageMatrix().getValues(before);

        long now = SystemClock.uptimeMillis();
        // X goes 540 → 440 → 340 while Y stays at 800, a total of -200, so MTRANS_X should fall by
        // 200, within 1 px.
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 540, 800, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 440, 800, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_MOVE, 340, 800, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 340, 800, 0));

        float[] after = new float[9];
        preview.getImageMatrix().getValues(after);
        assertEquals(before[Matrix.MTRANS_X] - 200, after[Matrix.MTRANS_X], 1f);
    }

    /**
     * Builds a two-pointer event with pointer ids 0 and 1, both at x = 540, so the spread between
     * the fingers is y1 - y0. The trailing arguments set meta state 0, button state 0, precision 1
     * and zero device, edge flags, source and flags.
     */
    private static MotionEvent twoFingers(long downTime, long time, int action, float y0, float y1) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 540;
            coords[i].y = i == 0 ? y0 : y1;
        }
        return MotionEvent.obtain(downTime, time, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void aPinchZoomsByTheFingersSpreadOnce() throws Exception {
        DocumentView preview = laidOutPreview();
        float[] zoom = new float[1];
        // The one-element array lets the lambda store the last scale, since it can't assign a
        // local variable.
        preview.setOnScaleChangedListener(scale -> zoom[0] = scale);

        long now = SystemClock.uptimeMillis();
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 540, 500, 0));
        // Pointer index 1 is packed into the action bits. At pointer-down the fingers are 400
        // apart, a spread the expected ratio leaves out.
        preview.dispatchTouchEvent(twoFingers(now, now + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 500, 900));
        preview.dispatchTouchEvent(twoFingers(now, now + 20, MotionEvent.ACTION_MOVE, 400, 1000));
        preview.dispatchTouchEvent(twoFingers(now, now + 30, MotionEvent.ACTION_MOVE, 300, 1100));
        // The second finger lifts where the last move left it, 800 apart, so the lift adds no
        // further change of spread.
        preview.dispatchTouchEvent(twoFingers(now, now + 40, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 1100));

        // The gesture starts at the first move (600 apart) and ends 800 apart.
        assertEquals(800f / 600f, zoom[0], 0.01f);
    }
}
