/*
 * Checks in Robolectric that NewsSyncService stores the local test server's news with a read state
 * set by the first-launch time and by importance, then announces the sync with a broadcast.
 */
package jp.co.sellalix.sevennenga_app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.StandInSetup.resetDatabase;
import static testsupport.StandInSetup.startStandIn;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import app.content.NewsDao;
import app.database.MainDatabaseHelper;
import server.StandInWebServer;

@RunWith(RobolectricTestRunner.class)
public class NewsSyncServiceTest {

    private StandInWebServer server;
    private Application app;

    @Before
    public void startServer() throws Exception {
        resetDatabase();
        server = startStandIn();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void newsOlderThanTheFirstLaunchArrivesReadUnlessImportant() {
        // firstLaunchTime is set to now, so the server's news all counts as older than the first
        // launch.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("firstLaunchTime", System.currentTimeMillis()).commit();

        // handleIntent runs the service's work on the test thread, so its results are in the
        // database when it returns.
        Robolectric.buildIntentService(NewsSyncService.class, new Intent()).create().handleIntent();

        SQLiteDatabase db = MainDatabaseHelper.getInstance(app).getReadableDatabase();
        NewsDao dao = new NewsDao();
        // Of the 3 items only 1 stays unconfirmed, the important one, while item 2 arrives already
        // confirmed.
        assertEquals(3, dao.listAll(db).size());
        assertEquals(1, dao.countUnconfirmed(db));
        assertFalse(dao.listImportant(db).get(0).isConfirmed());
        assertTrue(dao.findById(db, 2L).isConfirmed());
        assertEquals("jp.co.sellalix.sevennenga_app.ACTION_NEWS_SYNCED", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }
}
