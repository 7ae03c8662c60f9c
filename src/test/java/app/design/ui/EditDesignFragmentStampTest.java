/*
 * Drives the design editor against a local server and a reset database: the stamp control opens
 * the picker dialog, and clicking stamp 102 in its grid adds that stamp to the saved document. A
 * drag on the StampView that appears then moves it, and the stamp history lists 102 first. The
 * fragment is hosted in a bare FragmentActivity, and settle() runs pending work after each step.
 * The two helpers find the StampView in the view tree and the matching EmbedStamp in a document
 * reloaded from storage.
 */
package app.design.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.StandInSetup.newDocument;
import static testsupport.StandInSetup.resetDatabase;
import static testsupport.StandInSetup.settle;
import static testsupport.StandInSetup.startStandIn;

import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


import app.content.StampDao;
import app.content.StampRow;
import app.database.MainDatabaseHelper;
import app.document.view.StampView;
import jp.co.sellalix.sevennenga_app.R;
import jp.co.sellalix.sevennenga_app.app.dialog.design.SelectStampDialog;
import jp.veltevo.nengacore.model.DesignElement;
import jp.veltevo.nengacore.model.Document;
import jp.veltevo.nengacore.model.DocumentManager;
import jp.veltevo.nengacore.model.EmbedStamp;
import server.StandInWebServer;

/**
 * The editing scene's stamp control opens the picker; a stamp from the synced list picked there is
 * placed in the design, moved, and recorded in the stamp history.
 */
@RunWith(RobolectricTestRunner.class)
public class EditDesignFragmentStampTest {

    /**
     * Started before and stopped after each test, so no server outlives its test.
     */
    private StandInWebServer server;
    private Application app;

    @Before
    public void startServer() throws Exception {
        server = startStandIn();
        app = RuntimeEnvironment.getApplication();
        // Runs after the server starts, so each test begins with a reset database and an empty
        // stamp history before the final check.
        resetDatabase();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Depth-first, pre-order search that returns the first StampView it reaches, or null when the
     * tree has none. With a single placed stamp, that first hit is the one just added.
     */
    private static StampView find(View view) {
        if (view instanceof StampView) {
            return (StampView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                StampView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first EmbedStamp whose stamp id matches, or null, so the assertions at 115 and
     * 125 fail loudly if the stamp is missing from the saved document.
     */
    private static EmbedStamp placed(Document document, long stampId) {
        for (DesignElement element : document.getDesignElements()) {
            if (element instanceof EmbedStamp && ((EmbedStamp) element).getStamp().getId() == stampId) {
                return (EmbedStamp) element;
            }
        }
        return null;
    }

    @Test
    public void pickedStampIsPlacedMovedAndRemembered() throws Exception {
        Document document = newDocument(app, 2, 2);

        // setup() takes the activity to resumed, so the fragment can be committed at once below.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        EditDesignFragment fragment = new EditDesignFragment();
        Bundle args = new Bundle();
        args.putLong("documentId", document.getId());
        fragment.setArguments(args);
        // commitNow attaches the fragment synchronously, so its view exists when settle() runs the
        // posted work.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        settle();

        fragment.getView().findViewById(R.id.design_action_stamp).performClick();
        settle();
        // The picker is looked up by tag in the fragment's child manager; a missing dialog fails
        // here or at the next line with a null.
        SelectStampDialog picker = (SelectStampDialog) fragment.getChildFragmentManager().findFragmentByTag("SelectStampDialog");
        GridView grid = (GridView) picker.getDialog().findViewById(R.id.stamp_grid);
        // The loop has no bound of its own, so stamp 102 must be among the rows the picker shows.
        int position = 0;
        while (((StampRow) grid.getAdapter().getItem(position)).getId() != 102) {
            position++;
        }
        // performItemClick needs a row view, so one is built from the adapter; the position is
        // also passed as the item id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        settle();
        // The document is reloaded through a new DocumentManager, so the check covers what was
        // stored, not only what is on screen.
        DocumentManager documents = new DocumentManager(app);
        EmbedStamp added = placed(documents.loadDocument(document.getId()), 102);
        assertNotNull(added);

        StampView view = find(fragment.getView());
        // The coordinates are local to the StampView, because the events go straight to it; the
        // drag moves the stamp by (+30, +40) over 100 ms.
        int x = view.getWidth() / 2, y = view.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + 30, y + 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + 30, y + 40, 0));
        // The moved position is read back only after the host is paused.
        host.pause();
        EmbedStamp moved = placed(documents.loadDocument(document.getId()), 102);
        // Only the centre X is compared; the 30 px horizontal drag is expected to change it.
        assertNotEquals(added.getCenterX(), moved.getCenterX());

        // The head of listInHistory must be the stamp just picked, so the picked stamp comes first
        // in the history.
        assertEquals(102, new StampDao().listInHistory(MainDatabaseHelper.getInstance(app).getWritableDatabase()).get(0).getId());
    }
}
