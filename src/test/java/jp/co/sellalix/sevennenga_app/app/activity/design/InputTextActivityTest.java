/*
 * Runs InputTextActivity against the server from startStandIn with a reset database. Each test
 * builds a document with newDocument, types into the editor and presses OK, then reloads the
 * document with a DocumentManager and finds the text area by the textAreaId the screen returns.
 * One test opens a template 2 text placeholder and expects an empty editor. The other opens a new
 * text area with textAreaDirection 0, picks a recorded history entry into the editor, replaces it,
 * and checks that the rendered bitmap is more than three times as tall as it is wide.
 */
package jp.co.sellalix.sevennenga_app.app.activity.design;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.StandInSetup.newDocument;
import static testsupport.StandInSetup.resetDatabase;
import static testsupport.StandInSetup.settle;
import static testsupport.StandInSetup.startStandIn;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import app.content.TextHistoryDao;
import app.database.MainDatabaseHelper;
import jp.co.sellalix.sevennenga_app.R;
import jp.veltevo.nengacore.model.Document;
import jp.veltevo.nengacore.model.DocumentManager;
import jp.veltevo.nengacore.model.TextArea;
import jp.veltevo.nengacore.model.TextPlaceholder;
import server.StandInWebServer;

/** Text typed in InputTextActivity lands in the design, and a vertical text area is drawn down the card. */
@RunWith(RobolectricTestRunner.class)
public class InputTextActivityTest {

    /**
     * Started before each test and stopped after it; the database is reset in setup instead of
     * teardown, so each test starts with empty tables whatever the one before left.
     */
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

    @Test
    public void emptyTextPlaceholderOpensEmptyAndItsTextIsPlaced() throws Exception {
        // Template 2's text has no default wording: the user fills it in.
        Document document = newDocument(app, 2, 2);
        // The screen is opened for the template's first text placeholder, with target 1 and that
        // placeholder's id.
        TextPlaceholder placeholder = document.getTemplate().getTextPlaceholders().get(0);
        Intent intent = new Intent(app, InputTextActivity.class)
                .putExtra("documentId", document.getId()).putExtra("target", 1).putExtra("placeholderId", placeholder.getId());
        Activity activity = Robolectric.buildActivity(InputTextActivity.class, intent).setup().get();
        EditText editor = activity.findViewById(R.id.textInputEditor);
        // Without default wording the editor opens blank.
        assertEquals("", editor.getText().toString());

        editor.setText("迎春");
        activity.findViewById(R.id.buttonOk).performClick();
        // Idling lets OK's posted work finish, so the result intent is set when it is read.
        shadowOf(Looper.getMainLooper()).idle();

        // -1 is returned only if the result carries no textAreaId; the saved area is then loaded
        // by that id.
        long id = shadowOf(activity).getResultIntent().getLongExtra("textAreaId", -1);
        TextArea text = (TextArea) new DocumentManager(app).loadDocument(document.getId()).getDesignElementById(id);
        assertEquals("迎春", text.getTextValue());
    }

    @Test
    public void typedVerticalTextLandsInTheDocumentAndRunsDownTheCard() throws Exception {
        // The database handle is needed to write a history entry before the screen opens.
        SQLiteDatabase db = MainDatabaseHelper.getInstance(app).getWritableDatabase();
        Document document = newDocument(app, 1, 1);
        DocumentManager documents = new DocumentManager(app);

        Intent intent = new Intent(app, InputTextActivity.class)
                .putExtra("documentId", document.getId()).putExtra("target", 2).putExtra("textAreaDirection", 0);
        // Recorded before buildActivity so the screen's history list includes it; after the reset
        // it is the only entry, at position 0.
        new TextHistoryDao().recordMessage(db, "賀正");
        Activity activity = Robolectric.buildActivity(InputTextActivity.class, intent).setup().get();
        // settle gives the screen time to load phrases from the server, which add the group
        // buttons checked next.
        settle();
        // The stand-in's phrases give a button per recipient group beside the recent-text button.
        assertTrue(((ViewGroup) activity.findViewById(R.id.choiceLayout)).getChildCount() > 1);
        // A recent text is picked into the editor.
        activity.findViewById(R.id.buttonRecentText).performClick();
        ListView choices = activity.findViewById(R.id.choiceList);
        // Clicks position 0 through the list's own item-click path, using a view from its adapter,
        // which puts the recorded text into the editor.
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        EditText editor = activity.findViewById(R.id.textInputEditor);
        assertEquals("賀正", editor.getText().toString());

        editor.setText("謹賀新年");
        activity.findViewById(R.id.buttonOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // OK returns RESULT_OK, and the new text area, reloaded by id, holds the replaced wording.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        long id = shadowOf(activity).getResultIntent().getLongExtra("textAreaId", -1);
        TextArea text = (TextArea) documents.loadDocument(document.getId()).getDesignElementById(id);
        assertEquals("謹賀新年", text.getTextValue());
        Bitmap image = text.createBitmap(app);
        // The rendered text must be over three times as tall as it is wide; for example, a
        // 100-pixel-wide bitmap must be over 300 pixels high, which holds when the four characters
        // are stacked down the card.
        assertTrue(image.getHeight() > 3 * image.getWidth());
    }
}
