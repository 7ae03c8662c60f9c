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

    @Test
    public void aRestoredPreviewWithoutEntryAnimationPans() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DocumentView preview = new DocumentView(activity);
        activity.setContentView(preview);
        preview.setDocument(PageViewTest.newDocument(activity, 1, Color.RED));
        preview.setDoAnimateAsCreated(false);
        preview.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        preview.layout(0, 0, 1080, 1600);
        preview.setScale(2f);
        float[] before = new float[9];
        preview.getImageMatrix().getValues(before);

        long now = SystemClock.uptimeMillis();
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 540, 800, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 440, 800, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_MOVE, 340, 800, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 340, 800, 0));

        float[] after = new float[9];
        preview.getImageMatrix().getValues(after);
        assertEquals(before[Matrix.MTRANS_X] - 200, after[Matrix.MTRANS_X], 1f);
    }
}
