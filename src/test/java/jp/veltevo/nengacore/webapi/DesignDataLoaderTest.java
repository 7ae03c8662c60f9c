package jp.veltevo.nengacore.webapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static testsupport.StandInSetup.inBackground;
import static testsupport.StandInSetup.registerDevice;
import static testsupport.StandInSetup.resetDatabase;
import static testsupport.StandInSetup.startStandIn;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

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
        server = startStandIn();
        app = RuntimeEnvironment.getApplication();
        // Clearing the singleton must come before getInstance, or the helper from an earlier
        // test's application would be reused.
        resetDatabase();
        db = MainDatabaseHelper.getInstance(app).getWritableDatabase();
        client = new ApiClient(app);
        deviceId = registerDevice(app, client, db);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void syncsCategoriesTemplatesAndStampsIntoTheDatabase() throws Exception {
        Account stored = new AccountDao(SettingsKeyProvider.create(app)).findAccount(db);
        assertEquals(server.sessionId(deviceId), stored.getSessionId());

        DesignDataLoader loader = new DesignDataLoader(app, client);
        // inBackground rethrows the worker's exception, so a failed sync fails the test instead of
        // being lost on another thread.
        assertTrue(inBackground(() -> loader.syncAll(client.getSyncTimes())));

        assertEquals(3, new TemplateCategoryDao().count(db, null, null));
        assertEquals(6, new TemplateDao().count(db, null, null));
        assertEquals(5, new StampDao().count(db, null, null));
        StampRow stamp = new StampDao().findById(db, 102);
        // Checks that the loader keeps the stamp URL as the server built it from its own base URL.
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
        // The IOException is unwrapped from ExecutionException by inBackground, so the
        // expected-exception check sees it directly.
        inBackground(() -> new DesignAssetsManager(app).downloadStamp(stamp));
    }
}
