/*
 * Exercises the app database through MainDatabaseHelper, opening a reset database for each test.
 * The tests cover the schema version and table set and the upgrade of a version-4 file. They also
 * check save-versus-update of records, including the taste rows of a template, and the encryption
 * of account columns with a key from SettingsKeyProvider. openDatabase is also called in the
 * middle of a test to reopen after the file has been replaced.
 */
package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static testsupport.StandInSetup.resetDatabase;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.content.Account;
import app.content.AccountDao;
import app.content.DocumentDao;
import app.content.DocumentRecord;
import app.content.TasteTemplate;
import app.content.TemplateRecord;
import app.database.MainDatabaseHelper;
import crypto.SettingsKeyProvider;
import jp.veltevo.nengacore.orm.TemplateDao;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    private Context context;

    private SQLiteDatabase db;

    @Before
    public void openDatabase() throws Exception {
        // The helper is a process-wide singleton; each test gets a new application.
        resetDatabase();
        context = RuntimeEnvironment.getApplication();
        // Opening writable is what makes the helper create or upgrade the schema.
        db = MainDatabaseHelper.getInstance(context).getWritableDatabase();
    }

    @Test
    public void databaseOpensAtVersion10WithEveryTable() {
        assertEquals(10, db.getVersion());
        List<String> tables = new ArrayList<>();
        // sqlite_master lists every table, with the type bound as a parameter.
        Cursor c = db.rawQuery("select name from sqlite_master where type=?", new String[]{"table"});
        while (c.moveToNext()) {
            tables.add(c.getString(0));
        }
        c.close();
        // containsAll lets extra tables exist; the failure message prints the tables that were
        // found.
        assertTrue(tables.toString(), tables.containsAll(Arrays.asList("account", "document",
                "template", "template_category", "template_subcategory", "subcategory_template",
                "template_taste", "taste_template", "template_paper_type", "template_detail",
                "image_placeholder", "text_placeholder", "default_stamp", "stamp_category", "stamp",
                "stamp_history", "text_history", "news", "favorite_template", "handprint")));
    }

    @Test
    public void olderDatabaseIsUpgradedToVersion10() throws Exception {
        // The singleton is closed first so the file can be deleted and replaced under it.
        MainDatabaseHelper.getInstance(context).close();
        context.deleteDatabase("main.db");
        // Hand-builds a version-4 file that has only template(id, remarks).
        SQLiteDatabase old = context.openOrCreateDatabase("main.db", Context.MODE_PRIVATE, null);
        old.execSQL("create table template (id integer primary key, remarks text)");
        old.setVersion(4);
        old.close();
        // Reopens through the helper, which is expected to upgrade the file from 4 to 10.
        openDatabase();

        assertEquals(10, db.getVersion());
        // These statements throw if text_history.message, news.id or template.recommend_order is
        // missing, so they need no assertion.
        db.execSQL("insert into text_history (message) values ('a')");
        db.execSQL("insert into news (id) values (1)");
        db.execSQL("update template set recommend_order=0");
    }

    @Test
    public void savedRecordsAreFoundAgainWithTheirIds() {
        TemplateRecord template = new TemplateRecord();
        // The id is set explicitly before the first save, so the insert uses 42.
        template.assignId(42);
        template.setRemarks("first");
        template.save(db);

        TemplateDao dao = new TemplateDao();
        TemplateRecord found = dao.findById(db, 42);
        assertEquals(42, found.getId());
        assertFalse(found.isNew());
        // A record read back is updated in place, not inserted again.
        found.setRemarks("second");
        found.save(db);
        // Null selection counts every row; exactly 1 shows that the second save updated the row in
        // place.
        assertEquals(1, dao.count(db, null, null));
        assertEquals("second", dao.findById(db, 42).getRemarks());

        // Rows keyed by taste id: the taste kept keeps its row, the one dropped is deleted.
        template.saveColorIds(db, Arrays.asList(3, 5));
        long kept = tasteRowId(found, 5);
        found.saveColorIds(db, Arrays.asList(5, 7));
        assertEquals(kept, tasteRowId(found, 5));
        assertEquals(-1, tasteRowId(found, 3));
        assertTrue(tasteRowId(found, 7) > 0);

        // A database-chosen id reaches the record on insert.
        DocumentRecord document = new DocumentRecord();
        // No id is assigned, so the database chooses it on insert.
        document.save(db);
        assertTrue(document.getId() > 0);
        assertNotNull(new DocumentDao().findById(db, document.getId()));
        assertEquals(1, new DocumentDao().countActive(db));
    }

    /**
     * Returns the row id of the taste row for tasteId, or -1 when the template has none; rows come
     * back as Object and are cast.
     */
    private long tasteRowId(TemplateRecord template, int tasteId) {
        for (Object row : template.getColorIds(db)) {
            TasteTemplate tt = (TasteTemplate) row;
            if (tt.getTasteId() == tasteId) {
                return tt.getId();
            }
        }
        return -1;
    }

    @Test
    public void accountColumnsAreEncryptedAtRest() {
        Account account = new Account();
        account.setDeviceId("device-0123");
        account.setLoginId("user@example.jp");
        account.setPassword("pass-word");
        account.saveEncrypted(db, SettingsKeyProvider.create(context));

        // Reads raw column values without going through Account, so the check sees what is stored
        // on disk.
        Cursor c = db.rawQuery("select device_id, session_id, login_id, password from account", null);
        assertTrue(c.moveToFirst());
        // Column 1, the session id, is left out because it is not set yet; a null column becomes
        // the text "null" in the concatenation.
        String stored = c.getString(0) + c.getString(2) + c.getString(3);
        c.close();
        assertFalse(stored, stored.contains("device-0123") || stored.contains("user@example.jp")
                || stored.contains("pass-word"));

        // A new provider finds the same key in the settings.
        AccountDao dao = new AccountDao(SettingsKeyProvider.create(context));
        Account read = dao.findAccount(db);
        assertEquals("device-0123", read.getDeviceId());
        read.setSessionId("session-1");
        // A second save of the account read back must update it, which the row count of 1 at the
        // end confirms.
        read.saveEncrypted(db, SettingsKeyProvider.create(context));
        assertEquals("session-1", dao.findAccount(db).getSessionId());
        assertEquals(1, (int) android.database.DatabaseUtils.queryNumEntries(db, "account"));
    }
}
