/*
 * Drives the photo-adjust screen under Robolectric with AsyncTask work queued in a local deque, so
 * each test decides when background steps run. open() writes a square blue PNG of the given size,
 * starts AdjustPhotoActivity for placeholder 7 of the document, and then drains the queue. The
 * tests then press done or drag the crop view, and check the dialogs shown, the document reloaded
 * from disk and, in the first test, the editor's page. After each test the executor override is
 * undone and the database reset.
 */
package jp.co.sellalix.sevennenga_app.app.activity.design;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.StandInSetup.reportOpenGlEs2;
import static testsupport.StandInSetup.resetDatabase;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayDeque;
import java.util.concurrent.Executor;

import app.design.ui.DesignPhotoFragment;
import app.document.view.ImagePlaceholderView;
import app.document.view.PageViewTest;
import jp.co.sellalix.sevennenga_app.R;
import jp.co.sellalix.sevennenga_app.app.dialog.design.EditPhotoDialog;
import jp.veltevo.nengacore.model.Document;
import jp.veltevo.nengacore.model.DocumentManager;
import jp.veltevo.nengacore.widget.AdjustImageView;

/** A photo placed in a photo frame through the adjust screen. */
@RunWith(RobolectricTestRunner.class)
public class AdjustPhotoActivityTest {

    /** Background work runs only when the test says, so the order of the screen's tasks is fixed. */
    private final ArrayDeque<Runnable> background = new ArrayDeque<>();

    /**
     * Runs queued tasks in FIFO order and idles the main looper after each one, so a task's
     * main-thread follow-up runs before the next task starts. Because the loop checks emptiness
     * again, work queued by a task is also drained.
     */
    private void runBackgroundWork() {
        while (!background.isEmpty()) {
            background.poll().run();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Undoes overrideExecutor so a later test does not post into this instance's deque, and
     * resetDatabase drops whatever the test saved.
     */
    @After
    public void resetExecutorAndDatabase() throws Exception {
        ShadowPausedAsyncTask.reset();
        resetDatabase();
    }

    /** Opens the screen for a camera photo of the given size, with the tone-curve filter on (its default). */
    private AdjustPhotoActivity open(Document document, int photoSize) throws Exception {
        // Set before buildActivity so tasks started while the screen is set up land in the deque
        // instead of running on their own.
        ShadowPausedAsyncTask.overrideExecutor((Executor) background::add);
        reportOpenGlEs2();
        // The same size is used for width and height; the tests pass 1200 and 600, on either side
        // of the 1000-pixel warning threshold named by the second test.
        File photo = PageViewTest.png(RuntimeEnvironment.getApplication(), "photo.png", photoSize, photoSize, Color.BLUE);
        // Placeholder 7 is the id that later checks read back with getEmbedImage(7).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdjustPhotoActivity.class)
                .putExtra("documentId", document.getId())
                .putExtra("placeholderId", 7L)
                .putExtra("sourceType", 1)
                .putExtra("filePath", photo.getPath());
        // setup() takes the screen through create, start and resume; the drain that follows runs
        // the tasks queued meanwhile, so the caller gets a screen with no pending background work.
        AdjustPhotoActivity activity = Robolectric.buildActivity(AdjustPhotoActivity.class, intent).setup().get();
        runBackgroundWork();
        return activity;
    }

    @Test
    public void adjustedPhotoIsSavedInTheDocumentAndDrawnOnThePage() throws Exception {
        Document document = PageViewTest.newDocument(RuntimeEnvironment.getApplication(), 1, Color.RED);
        Intent editor = new Intent(RuntimeEnvironment.getApplication(), EditDesignActivity.class)
                .putExtra("documentId", document.getId());
        EditDesignActivity editDesign = Robolectric.buildActivity(EditDesignActivity.class, editor).setup().get();
        // Lets the editor's fragment transaction finish so findFragmentById returns the photo
        // scene.
        shadowOf(Looper.getMainLooper()).idle();
        // The photo scene is looked up now, before the adjust screen exists, because the test
        // later calls its onActivityResult by hand with the adjust screen's outcome.
        DesignPhotoFragment photos = (DesignPhotoFragment) editDesign.getSupportFragmentManager().findFragmentById(R.id.main_content);
        AdjustPhotoActivity activity = open(document, 1200);
        // A 1200-pixel photo is not under the threshold, so no warning dialog is added.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("LowResolutionPhotoDialog"));

        activity.findViewById(R.id.done).performClick();
        // Done queues the save as background work, and this drain runs it before the result code
        // and file are checked.
        runBackgroundWork();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // A fresh DocumentManager reloads from storage, so the check sees what was persisted for
        // placeholder 7.
        assertTrue(new DocumentManager(activity).loadDocument(document.getId()).getEmbedImage(7).getAdjustedImageFile().exists());

        // The photo scene takes the result: the page shows the photo and next becomes usable.
        photos.onActivityResult(3, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The container's first child is the page view, and the page's first child is the
        // document's photo frame.
        ViewGroup page = (ViewGroup) ((ViewGroup) photos.requireView().findViewById(R.id.designContainerFrame)).getChildAt(0);
        ImagePlaceholderView frame = (ImagePlaceholderView) page.getChildAt(0);
        // Called directly so the frame's ImageView holds a bitmap when it is read just below.
        frame.loadImage();
        Bitmap shown = ((BitmapDrawable) ((ImageView) frame.findViewById(R.id.imageId)).getDrawable()).getBitmap();
        // The 1200-pixel source is shown 200 pixels wide, so the page draws a reduced bitmap
        // rather than the full file.
        assertEquals(200, shown.getWidth());
        assertTrue(editDesign.findViewById(R.id.next_button).isEnabled());

        // A tap on the filled frame offers replace, adjust or remove; remove empties it again.
        long now = SystemClock.uptimeMillis();
        // getLeft and getTop are relative to the page, which is the view that receives the events,
        // so this is the frame's centre in the page's coordinates.
        float x = frame.getLeft() + frame.getWidth() / 2f;
        float y = frame.getTop() + frame.getHeight() / 2f;
        // A DOWN and an UP 50 ms apart at the same point make a tap rather than a drag.
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(photos.getChildFragmentManager().findFragmentByTag("dialog") instanceof EditPhotoDialog);
        // Posting the selection on the default EventBus acts as pressing remove; the checks that
        // follow run without idling the looper.
        EventBus.getDefault().post(EditPhotoDialog.EditImageSelection.REMOVE);
        assertNull(new DocumentManager(activity).loadDocument(document.getId()).getEmbedImage(7));
        assertFalse(editDesign.findViewById(R.id.next_button).isEnabled());
    }

    @Test
    public void aPhotoUnder1000PixelsShowsTheLowResolutionWarning() throws Exception {
        // 600 pixels is under 1000, so the warning dialog is added once open() has drained the
        // background work.
        AdjustPhotoActivity activity = open(PageViewTest.newDocument(RuntimeEnvironment.getApplication(), 1, Color.RED), 600);

        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("LowResolutionPhotoDialog"));
    }

    @Test
    public void aPhotoDraggedOutOfItsFrameIsNotSaved() throws Exception {
        Document document = PageViewTest.newDocument(RuntimeEnvironment.getApplication(), 1, Color.RED);
        AdjustPhotoActivity activity = open(document, 1200);
        // Touches go to the inner scaleable view that the AdjustImageView wraps.
        View crop = ((AdjustImageView) activity.findViewById(R.id.adjustImageView)).getScaleableImageView();
        long now = SystemClock.uptimeMillis();
        // Dragging from (100, 100) to (3000, 3000) shifts the image by 2900 pixels on each axis,
        // which takes it past the frame.
        crop.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        crop.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 3000, 3000, 0));
        crop.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 3000, 3000, 0));

        activity.findViewById(R.id.done).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The out-of-frame dialog is shown, the screen stays open, and the document still has no
        // image for placeholder 7.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("OutOfFramePhotoDialog"));
        assertFalse(activity.isFinishing());
        assertNull(new DocumentManager(activity).loadDocument(document.getId()).getEmbedImage(7));
    }
}
