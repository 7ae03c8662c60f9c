/*
 * Runs ErrorReportService and KeepAliveService in Robolectric against the local test server and
 * checks what each leaves behind: error log files sent or kept, the keep-alive request and the
 * time the application records, and how often resuming a screen starts keep-alive. That time is
 * read and written through getLastId and setLastId on SevenNengaApplication as a millisecond clock
 * value, and reads -1 when the refused keep-alive has recorded none.
 */
package jp.co.sellalix.sevennenga_app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;
import static testsupport.StandInSetup.inBackground;
import static testsupport.StandInSetup.registerDevice;
import static testsupport.StandInSetup.resetDatabase;
import static testsupport.StandInSetup.startStandIn;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;


import app.database.MainDatabaseHelper;
import errorlog.ErrorLogStore;
import jp.co.sellalix.sevennenga_app.SevenNengaApplication;
import jp.co.sellalix.sevennenga_app.app.activity.TermsActivity;
import jp.veltevo.nengacore.webapi.ApiClient;
import server.StandInWebServer;

/** Background upkeep: error reports sent to the server, keep-alive. */
@RunWith(RobolectricTestRunner.class)
public class UpkeepServicesTest {

    private StandInWebServer server;
    private SevenNengaApplication app;

    @Before
    public void startServer() throws Exception {
        resetDatabase();
        server = startStandIn();
        app = (SevenNengaApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aKeptErrorLogIsSentAndRemoved() throws Exception {
        ErrorLogStore store = new ErrorLogStore(app);
        // Saves a report for the current thread and exception; its message is later searched for
        // in what the server received.
        store.save(Thread.currentThread(), new IllegalStateException("kept for the report"));

        Robolectric.buildIntentService(ErrorReportService.class, new Intent()).create().handleIntent();

        assertEquals(1, server.errorReports().size());
        assertTrue(server.errorReports().get(0).contains("kept for the report"));
        // A report the server accepted leaves no file in the store.
        assertEquals(0, store.listReportFiles().length);
    }

    @Test
    public void aReportTheServerRefusesIsKept() throws Exception {
        // Stopping the server first makes the send fail, so the report file must stay for a later
        // try.
        server.stop();
        ErrorLogStore store = new ErrorLogStore(app);
        store.save(Thread.currentThread(), new IllegalStateException("offline"));

        Robolectric.buildIntentService(ErrorReportService.class, new Intent()).create().handleIntent();

        assertEquals(1, store.listReportFiles().length);
    }

    @Test
    public void keepAliveTellsTheServerAndRecordsTheTime() throws Exception {
        IntentServiceController<KeepAliveService> service =
                Robolectric.buildIntentService(KeepAliveService.class, new Intent()).create();
        ConnectivityManager cm = (ConnectivityManager) service.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is marked connected for the service.
        shadowOf(cm.getActiveNetworkInfo()).setConnectionStatus(NetworkInfo.State.CONNECTED);
        // An IntentService works on its own thread; the advertising id refuses the main one.
        Callable<Void> keepAlive = () -> {
            service.get().onHandleIntent(new Intent());
            return null;
        };
        // The server refuses a device it has not registered, so no time is recorded.
        inBackground(keepAlive);
        // The request reaches keep_alive.php even though the device is unknown; if not, the
        // failure message lists every request the server received.
        assertTrue(server.requests().toString(), server.requests().contains("keep_alive.php"));
        // -1 shows no time was recorded for the refused call.
        assertEquals(-1, app.getLastId());

        registerDevice(app, new ApiClient(app), MainDatabaseHelper.getInstance(app).getWritableDatabase());
        // Clock read before the second call; the recorded time must be at or after it.
        long before = System.currentTimeMillis();
        inBackground(keepAlive);
        assertTrue(app.getLastId() >= before);
    }

    @Test
    public void resumingAScreenStartsKeepAliveAtMostOnceAMinute() {
        // 30 000 ms, 30 s ago, is within a minute, so resuming TermsActivity starts no service.
        app.setLastId(System.currentTimeMillis() - 30_000);
        Robolectric.buildActivity(TermsActivity.class).setup();
        assertNull(shadowOf(app).getNextStartedService());

        // 61 000 ms, 61 s ago, is past the minute, so the next resume starts KeepAliveService.
        app.setLastId(System.currentTimeMillis() - 61_000);
        Robolectric.buildActivity(TermsActivity.class).setup();
        assertEquals(KeepAliveService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
