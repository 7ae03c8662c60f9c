package jp.veltevo.nengacore.webapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;

import app.content.Account;
import app.content.AccountDao;
import app.content.StampDao;
import app.content.StampRow;
import app.content.TemplateCategoryDao;
import app.database.MainDatabaseHelper;
import crypto.SettingsKeyProvider;
import jp.veltevo.nengacore.orm.TemplateDao;
import server.StandInWebServer;

/** The app's loader and web API client against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DesignDataLoaderTest {

    private StandInWebServer server;
    private Application app;
    private SQLiteDatabase db;
    private ApiClient client;
    private String deviceId;

    @Before
    public void startServerAndRegister() throws Exception {
        server = new StandInWebServer();
        server.start(0);
        app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("api_base_url", server.getBaseUrl()).commit();
        Field helper = MainDatabaseHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
        db = MainDatabaseHelper.getInstance(app).getWritableDatabase();
        // As the splash screen does: register a device id, keep it as the account, sync it.
        client = new ApiClient(app);
        deviceId = inBackground(client::getDeviceId);
        Account account = new Account();
        account.setDeviceId(deviceId);
        account.saveEncrypted(db, SettingsKeyProvider.create(app));
        inBackground(() -> { client.syncAccount(); return null; });
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The loader's work runs off the main thread, as in the app (Glide clears its disk cache). */
    private static <T> T inBackground(Callable<T> job) throws Exception {
        try {
            return Executors.newSingleThreadExecutor().submit(job).get();
        } catch (ExecutionException e) {
            throw (Exception) e.getCause();
        }
    }

    @Test
    public void syncsCategoriesTemplatesAndStampsIntoTheDatabase() throws Exception {
        Account stored = new AccountDao(SettingsKeyProvider.create(app)).findAccount(db);
        assertEquals(server.sessionId(deviceId), stored.getSessionId());

        DesignDataLoader loader = new DesignDataLoader(app, client);
        assertTrue(inBackground(() -> loader.syncAll(client.getSyncTimes())));

        assertEquals(3, new TemplateCategoryDao().count(db, null, null));
        assertEquals(6, new TemplateDao().count(db, null, null));
        assertEquals(5, new StampDao().count(db, null, null));
        StampRow stamp = new StampDao().findById(db, 102);
        assertEquals(server.getBaseUrl() + "img/s/102.png", stamp.getStampUrl());
    }

    @Test
    public void anErrorReplyBecomesWebAPIException() throws Exception {
        try {
            inBackground(() -> new DesignDataLoader(app, client).getTemplate(999, 1));
            fail();
        } catch (WebAPIException e) {
            assertEquals("テンプレートが見つかりません", e.getMessage());
        }
    }

    @Test(expected = IOException.class)
    public void aMissingImageIsAnIOException() throws Exception {
        StampRow stamp = new StampRow();
        stamp.assignId(999);
        stamp.setStampUrl(server.getBaseUrl() + "img/s/999.png");
        inBackground(() -> new DesignAssetsManager(app).downloadStamp(stamp));
    }
}
