/*
 * Runs EditDesignActivity against a local web server from startStandIn, with a device registered
 * before each test and the server stopped and the database reset after it. Because uploads,
 * fragment changes and dialogs finish asynchronously, each test calls waitFor between steps to let
 * the main looper advance until the expected state appears. The three tests cover uploading a
 * design from the preview scene and then going home to my designs, the photo scene's camera intent
 * and discarding the document on back, and switching to another photo frame of a template group,
 * which restarts the editor on a new document.
 */
package jp.co.sellalix.sevennenga_app.app.activity.design;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.StandInSetup.inBackground;
import static testsupport.StandInSetup.registerDevice;
import static testsupport.StandInSetup.resetDatabase;
import static testsupport.StandInSetup.startStandIn;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import org.greenrobot.eventbus.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.database.MainDatabaseHelper;
import app.design.ui.DesignPhotoFragment;
import app.design.ui.PreviewDesignFragment;
import app.document.view.PageViewTest;
import jp.co.sellalix.sevennenga_app.R;
import jp.co.sellalix.sevennenga_app.app.activity.HomeActivity;
import jp.co.sellalix.sevennenga_app.app.dialog.design.ConfirmChangePhotoframeDialog;
import jp.co.sellalix.sevennenga_app.app.dialog.design.ConfirmDestroyDocumentDialog;
import jp.co.sellalix.sevennenga_app.app.dialog.design.PhotoframeSelectDialog;
import jp.co.sellalix.sevennenga_app.app.dialog.design.DesignCreatedDialog;
import jp.co.sellalix.sevennenga_app.app.dialog.design.SelectPhotoDialog;
import jp.veltevo.nengacore.model.Document;
import jp.veltevo.nengacore.model.DocumentManager;
import jp.veltevo.nengacore.webapi.ApiClient;
import jp.veltevo.nengacore.webapi.DesignDataLoader;
import server.StandInWebServer;

/** Saving a design in the editor: the preview scene's next button uploads it, then the dialogs follow. */
@RunWith(RobolectricTestRunner.class)
public class EditDesignActivityTest {

    /**
     * Kept so it can be stopped after each test and asked which design ids it received for a
     * device.
     */
    private StandInWebServer server;
    private Application app;
    /**
     * The id returned by registerDevice, used to look up this device's uploads on the server.
     */
    private String deviceId;

    @Before
    public void registerWithTheStandIn() throws Exception {
        // The server starts first, then the database is reset, and then the device is registered,
        // so the registration is written into the empty database instead of being wiped by the
        // reset.
        server = startStandIn();
        app = RuntimeEnvironment.getApplication();
        resetDatabase();
        deviceId = registerDevice(app, new ApiClient(app), MainDatabaseHelper.getInstance(app).getWritableDatabase());
    }

    @After
    public void stopServer() throws Exception {
        // Stopping the server and resetting the database leaves the next test a fresh port state
        // and empty tables.
        server.stop();
        resetDatabase();
    }

    /** Lets the main looper run (animations, transactions, task results) until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds, each advancing the main looper's clock by 100 ms and sleeping 10 ms
        // of real time, so a condition gets about 20 s of looper time and about 2 s of wall time.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The real sleep lets threads other than the main one make progress between rounds.
            Thread.sleep(10);
        }
        // The condition is checked once more, so a test fails here with an assertion instead of
        // going on in the wrong state.
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void theDesignSavedInThePreviewIsUploadedToTheStandIn() throws Exception {
        // With false the editor opens without the photo scene, as the comment below says; the
        // other tests pass true and wait for DesignPhotoFragment instead.
        Document document = PageViewTest.newDocument(app, 1, Color.RED, false);
        Intent intent = new Intent(app, EditDesignActivity.class).putExtra("documentId", document.getId());
        EditDesignActivity activity = Robolectric.buildActivity(EditDesignActivity.class, intent).setup().get();

        // No photo frame: the editor starts at the editing scene; next leads to the preview.
        waitFor(() -> activity.findViewById(R.id.next_button).isEnabled());
        // The first click moves from the editing scene to the preview.
        activity.findViewById(R.id.next_button).performClick();
        // The wait needs both conditions, so the next click does not land before the preview has
        // enabled the button.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof PreviewDesignFragment
                && activity.findViewById(R.id.next_button).isEnabled());

        // In the preview, next starts the upload; waitFor polls the server until at least one
        // design is listed for this device.
        activity.findViewById(R.id.next_button).performClick();
        waitFor(() -> !server.designIds(deviceId).isEmpty());
        // Exactly one design is listed, so one click uploads once.
        assertEquals(1, server.designIds(deviceId).size());

        // The saved dialog closes by itself and hands over to the design-created choices.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("DesignCreatedDialog") != null);
        // Choosing my design in the design-created dialog starts HomeActivity with showMyDesign
        // set to true.
        DesignCreatedDialog choices = (DesignCreatedDialog) activity.getSupportFragmentManager().findFragmentByTag("DesignCreatedDialog");
        choices.requireView().findViewById(R.id.design_created_my_design).performClick();
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below can
        // still take it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("showMyDesign", false));
    }

    @Test
    public void thePhotoSceneOffersPhotosAndBackFromItDiscardsTheDocument() throws Exception {
        // With true the editor starts on the photo scene, and next stays disabled while the frame
        // is empty.
        Document document = PageViewTest.newDocument(app, 1, Color.RED, true);
        Intent intent = new Intent(app, EditDesignActivity.class).putExtra("documentId", document.getId());
        EditDesignActivity activity = Robolectric.buildActivity(EditDesignActivity.class, intent).setup().get();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof DesignPhotoFragment);
        DesignPhotoFragment photos = (DesignPhotoFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
        assertFalse(activity.findViewById(R.id.next_button).isEnabled());

        // A tap on the empty frame offers camera or gallery.
        ViewGroup page = (ViewGroup) ((ViewGroup) photos.requireView().findViewById(R.id.designContainerFrame)).getChildAt(0);
        // The page's first child is the empty photo frame, and the tap goes to its centre in page
        // coordinates.
        View frame = page.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        float x = frame.getLeft() + frame.getWidth() / 2f;
        float y = frame.getTop() + frame.getHeight() / 2f;
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The choice dialog is added under the photo scene's child fragment manager with the tag
        // dialog.
        waitFor(() -> photos.getChildFragmentManager().findFragmentByTag("dialog") instanceof SelectPhotoDialog);
        // The camera writes its photo through the app's file provider.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Because the camera permission was granted just before, posting CAMERA leads straight to
        // a capture intent started for a result.
        EventBus.getDefault().post(SelectPhotoDialog.SelectImageSelection.CAMERA);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The output URI uses the content scheme, so the camera is handed a provider URI rather
        // than a file path.
        assertEquals("content", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());

        // Back goes through the dispatcher, as a key press would, and leads to the confirm-destroy
        // dialog.
        activity.getOnBackPressedDispatcher().onBackPressed();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("ConfirmDestroyDocumentDialog") != null);
        EventBus.getDefault().post(ConfirmDestroyDocumentDialog.ConfirmDestroyDocumentSelection.OK);
        // Confirming finishes the editor and deletes the document's directory, which is named by
        // its id under the app's pcdocuments directory.
        assertTrue(activity.isFinishing());
        assertFalse(new File(app.getDir("pcdocuments", 0), Long.toString(document.getId())).exists());
    }

    @Test
    public void anotherPhotoFrameOfTheGroupStartsTheEditorOnANewDocument() throws Exception {
        // The sync runs through inBackground, whose boolean result must be true, and fills the
        // template table from the server's catalogue before the group is set.
        ApiClient client = new ApiClient(app);
        assertTrue(inBackground(() -> new DesignDataLoader(app, client).syncAll(client.getSyncTimes())));
        // Templates 1 and 3 of the stand-in's catalogue become one group of photo frames.
        MainDatabaseHelper.getInstance(app).getWritableDatabase()
                .execSQL("UPDATE template SET template_group_id=1 WHERE id IN (1, 3)");
        // The document uses template 1, which the update above put in group 1 together with
        // template 3.
        Document document = PageViewTest.newDocument(app, 1, Color.RED, true);
        Intent intent = new Intent(app, EditDesignActivity.class).putExtra("documentId", document.getId());
        EditDesignActivity activity = Robolectric.buildActivity(EditDesignActivity.class, intent).setup().get();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof DesignPhotoFragment);
        DesignPhotoFragment photos = (DesignPhotoFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content);

        // This button opens the photo-frame choice, which is added under the photo scene's child
        // manager with the tag ChangePhotoframesDialog.
        photos.requireView().findViewById(R.id.changePhotoframeImageButton).performClick();
        waitFor(() -> photos.getChildFragmentManager().findFragmentByTag("ChangePhotoframesDialog") != null);
        PhotoframeSelectDialog frames = (PhotoframeSelectDialog) photos.getChildFragmentManager().findFragmentByTag("ChangePhotoframesDialog");
        ((ViewPager) frames.requireView().findViewById(R.id.viewPager)).setCurrentItem(1, false);
        // The pager was moved to page 1 just before, so OK picks the group's second frame; the
        // check below shows it is template 3.
        frames.requireView().findViewById(R.id.okButton).performClick();
        // The confirm dialog is added under the choice dialog's own child manager, and OK is
        // posted on the EventBus.
        waitFor(() -> frames.getChildFragmentManager().findFragmentByTag("ConfirmChangePhotoframeDialog") != null);
        EventBus.getDefault().post(ConfirmChangePhotoframeDialog.ConfirmChangePhotoframeSelection.OK);

        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditDesignActivity.class.getName(), next.getComponent().getClassName());
        // The new editor's intent carries a new document id, and loading it shows template 3,
        // while the old editor is finishing.
        Document changed = new DocumentManager(app).loadDocument(next.getLongExtra("documentId", -1));
        assertEquals(3, changed.getTemplate().getId());
        assertTrue(activity.isFinishing());
    }
}
