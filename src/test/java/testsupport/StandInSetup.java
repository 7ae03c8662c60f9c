package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;

import app.content.Account;
import app.database.MainDatabaseHelper;
import crypto.SettingsKeyProvider;
import jp.veltevo.nengacore.model.Document;
import jp.veltevo.nengacore.model.DocumentManager;
import jp.veltevo.nengacore.webapi.ApiClient;
import jp.veltevo.nengacore.webapi.DesignAssetsManager;
import jp.veltevo.nengacore.webapi.DesignDataLoader;
import server.StandInWebServer;

/** Setup shared by the tests that run against the stand-in web server and the app's database. */
public final class StandInSetup {

    private StandInSetup() {
    }

    /** Starts the stand-in on a free loopback port and points the app's "api_base_url" setting at it. */
    public static StandInWebServer startStandIn() throws Exception {
        StandInWebServer server = new StandInWebServer();
        server.start(0);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("api_base_url", server.getBaseUrl()).commit();
        return server;
    }

    /** The device reports OpenGL ES 2.0, which GPUImage requires (Robolectric reports none by default). */
    public static void reportOpenGlEs2() {
        ConfigurationInfo gles = new ConfigurationInfo();
        gles.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles);
    }

    /** The database helper is a process-wide singleton; forgetting it lets each test open its own application's database. */
    public static void resetDatabase() throws Exception {
        Field instance = MainDatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs work off the main thread, as the app does (the advertising id refuses the main thread). */
    public static <T> T inBackground(Callable<T> job) throws Exception {
        try {
            return Executors.newSingleThreadExecutor().submit(job).get();
        } catch (ExecutionException e) {
            if (e.getCause() instanceof Exception) {
                throw (Exception) e.getCause();
            }
            throw e;
        }
    }

    /** As the splash screen does: registers a device id, keeps it as the account and syncs it; returns the id. */
    public static String registerDevice(Application app, ApiClient client, SQLiteDatabase db) throws Exception {
        return inBackground(() -> {
            String deviceId = client.getDeviceId();
            Account account = new Account();
            account.setDeviceId(deviceId);
            account.saveEncrypted(db, SettingsKeyProvider.create(app));
            client.syncAccount();
            return deviceId;
        });
    }

    /** A registered device with the catalogue synced, and a saved new design on the template in the given paper type. */
    public static Document newDocument(Application app, long templateId, int paperType) throws Exception {
        SQLiteDatabase db = MainDatabaseHelper.getInstance(app).getWritableDatabase();
        ApiClient client = new ApiClient(app);
        registerDevice(app, client, db);
        return inBackground(() -> {
            DesignDataLoader loader = new DesignDataLoader(app, client);
            loader.syncAll(client.getSyncTimes());
            DocumentManager documents = new DocumentManager(app);
            Document created = documents.createDocument();
            created.setTemplate(loader.getTemplate(templateId, paperType).buildTemplate(db, new DesignAssetsManager(app)));
            documents.saveDocument(created);
            return created;
        });
    }

    /** Lets background work (syncs, uploads) finish and its results reach the main thread. */
    public static void settle() throws Exception {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
