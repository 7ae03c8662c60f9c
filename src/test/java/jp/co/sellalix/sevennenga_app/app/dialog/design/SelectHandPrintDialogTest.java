/*
 * Walks one hand print through its whole life in a single Robolectric test against the local test
 * server. It is made on HandPrintAdjustmentActivity from a PNG written to the cache directory and
 * uploaded, then listed in SelectHandPrintDialog, placed into a document by EditDesignFragment,
 * and finally deleted from the dialog. The stages share the document, the device id and the host
 * activity, and must run in this order, since each relies on the server or database state the one
 * before left. settle() is called after the clicks whose effects are asserted.
 */
package jp.co.sellalix.sevennenga_app.app.dialog.design;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.StandInSetup.newDocument;
import static testsupport.StandInSetup.reportOpenGlEs2;
import static testsupport.StandInSetup.resetDatabase;
import static testsupport.StandInSetup.settle;
import static testsupport.StandInSetup.startStandIn;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import app.design.ui.EditDesignFragment;
import jp.co.sellalix.sevennenga_app.R;
import jp.co.sellalix.sevennenga_app.app.activity.design.HandPrintAdjustmentActivity;
import jp.veltevo.nengacore.model.Document;
import jp.veltevo.nengacore.model.DocumentManager;
import server.StandInWebServer;

/** A hand print made on the adjustment screen is uploaded, shows in the dialog, is placed in the design when picked, and is deleted on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SelectHandPrintDialogTest {

    private StandInWebServer server;
    private Application app;
    @Before
    public void startServer() throws Exception {
        server = startStandIn();
        app = RuntimeEnvironment.getApplication();
        resetDatabase();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Writes a 20×20 ARGB_8888 bitmap filled with opaque black as a PNG file named name in dir and
     * returns that file; it is the image the adjustment screen works on.
     */
    private static File png(File dir, String name) throws Exception {
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void uploadedHandPrintIsListedPlacedAndDeletedOnTheServer() throws Exception {
        Document document = newDocument(app, 2, 2);
        // Takes the first device id the server knows; the hand print counts below are read for
        // this id.
        String deviceId = server.deviceIds().iterator().next();

        // The adjustment screen: an image given to it, colourised and submitted, is uploaded.
        reportOpenGlEs2();
        // The screen gets the PNG through the filePath extra with sourceType 1; reportOpenGlEs2 is
        // called before the activity is built and set up.
        Intent image = new Intent(app, HandPrintAdjustmentActivity.class)
                .putExtra("sourceType", 1)
                .putExtra("filePath", png(app.getCacheDir(), "hand.png").getPath());
        HandPrintAdjustmentActivity adjustment = Robolectric.buildActivity(HandPrintAdjustmentActivity.class, image).setup().get();
        // Colourise, choose the third colour button, then submit; the submit leads to the upload
        // checked below.
        adjustment.findViewById(R.id.edit_colorize).performClick();
        adjustment.findViewById(R.id.color_button3).performClick();
        adjustment.findViewById(R.id.submit_handprint_button).performClick();
        settle();
        // A successful submit finishes with RESULT_OK, and the server then holds exactly one hand
        // print for the device.
        assertEquals(Activity.RESULT_OK, shadowOf(adjustment).getResultCode());
        assertEquals(1, server.handprintIds(deviceId).size());

        // The editor scene that opens the dialog and places what is picked.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The editor is given the document's id under documentId and added to a bare
        // FragmentActivity with commitNow, so it exists before the dialog opens.
        EditDesignFragment editor = new EditDesignFragment();
        Bundle args = new Bundle();
        args.putLong("documentId", document.getId());
        editor.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, editor).commitNow();
        SelectHandPrintDialog dialog = new SelectHandPrintDialog();
        // Shown through the same fragment manager that holds the editor.
        dialog.show(host.getSupportFragmentManager(), "SelectHandPrintDialog");
        settle();
        View page = dialog.getView();
        // emptyView hidden means the uploaded hand print is listed.
        assertEquals(View.GONE, page.findViewById(R.id.emptyView).getVisibility());

        // Picked: the editor places it in the design.
        page.findViewById(R.id.image1).performClick();
        settle();
        // The document is reloaded through a new DocumentManager; one pick must give exactly one
        // embedded hand print.
        assertEquals(1, new DocumentManager(app).loadDocument(document.getId()).getEmbedHandPrints().size());

        // Deleted: edit, check it, delete and confirm.
        SelectHandPrintDialog again = new SelectHandPrintDialog();
        // A second dialog instance is shown for the delete path.
        again.show(host.getSupportFragmentManager(), "SelectHandPrintDialog");
        settle();
        View view = again.getView();
        // In edit mode a tap on image1 checks it rather than picking it, and a checked item
        // enables delete.
        view.findViewById(R.id.edit).performClick();
        view.findViewById(R.id.image1).performClick();
        assertTrue(view.findViewById(R.id.delete).isEnabled());
        view.findViewById(R.id.delete).performClick();
        // Running the main looper lets the confirmation dialog appear before its positive button
        // is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Confirming removes the hand print on the server and from the dialog's list, which then
        // shows emptyView.
        assertTrue(server.handprintIds(deviceId).isEmpty());
        assertEquals(View.VISIBLE, view.findViewById(R.id.emptyView).getVisibility());
    }
}
