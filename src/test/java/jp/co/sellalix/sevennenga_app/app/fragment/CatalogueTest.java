/*
 * Exercises the template catalogue screens in Robolectric against the local test server: the
 * subcategory tabs, a later resync, picking a template into a new document, favourites marked by
 * long press and synced both ways, and deleting a saved design. Setup mirrors the app's launch:
 * the shared database helper is rebuilt for this test's application, a device is registered, and
 * all design data is synced off the main thread before any fragment is shown. Each test places one
 * fragment in a bare FragmentActivity through show, clicks views found through item or by id, then
 * reads the database, the started intents or the server's records. Background work the screens
 * start is run explicitly through runService or polled for with waitFor.
 */
package jp.co.sellalix.sevennenga_app.app.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.StandInSetup.inBackground;
import static testsupport.StandInSetup.registerDevice;
import static testsupport.StandInSetup.startStandIn;

import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.content.DocumentDao;
import app.database.MainDatabaseHelper;
import app.ui.dialog.TemplatePreviewDialog;
import jp.co.sellalix.sevennenga_app.R;
import jp.co.sellalix.sevennenga_app.app.activity.design.EditDesignActivity;
import jp.co.sellalix.sevennenga_app.app.dialog.ConfirmDeleteDocumentDialog;
import jp.co.sellalix.sevennenga_app.app.dialog.DocumentPagerDialog;
import jp.co.sellalix.sevennenga_app.service.DocumentSyncService;
import jp.co.sellalix.sevennenga_app.service.FavoriteTemplateSyncService;
import jp.veltevo.nengacore.model.Document;
import jp.veltevo.nengacore.model.DocumentManager;
import jp.veltevo.nengacore.orm.TemplateDao;
import jp.veltevo.nengacore.webapi.ApiClient;
import jp.veltevo.nengacore.webapi.DesignDataLoader;
import jp.veltevo.nengacore.webapi.FavoriteSynchronizer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import server.StandInWebServer;

/** The template catalogue, its preview, favourites and my designs against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    /**
     * Sent as both the print_image and the thumbnail of the design posted in the delete test.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    private StandInWebServer server;
    private Application app;
    /**
     * One client shared by setup's registration and sync and by the favourites download.
     */
    private ApiClient client;
    private String deviceId;
    /**
     * Host for every fragment shown; AppTheme is set on it in setup.
     */
    private FragmentActivity activity;

    @Before
    public void registerAndSync() throws Exception {
        server = startStandIn();
        app = RuntimeEnvironment.getApplication();
        // Closed before getInstance, so the helper is built for this test's application rather
        // than kept from an earlier one.
        closeDatabase();
        SQLiteDatabase db = MainDatabaseHelper.getInstance(app).getWritableDatabase();
        // As the splash screen does, off the main thread: an account with a registered device id,
        // then the design data.
        client = new ApiClient(app);
        // registerDevice returns the id the server issued; favourites and designs are later looked
        // up on the server by it.
        deviceId = registerDevice(app, client, db);
        // syncAll runs with the sync times the client reports, before any fragment is shown.
        inBackground(() -> new DesignDataLoader(app, client).syncAll(client.getSyncTimes()));
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
    }

    @After
    public void stopServer() throws Exception {
        // Glide's singleton is torn down and the database closed as well, so no static state from
        // this test's application carries over.
        Glide.tearDown();
        server.stop();
        closeDatabase();
    }

    /** The database helper is a singleton; each test opens its own application's database. */
    private static void closeDatabase() throws Exception {
        // Reaches the private static field instance by reflection; closing the open helper and
        // nulling the field makes the next getInstance build a new one.
        Field helper = MainDatabaseHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        MainDatabaseHelper open = (MainDatabaseHelper) helper.get(null);
        if (open != null) {
            open.close();
        }
        helper.set(null, null);
    }

    /** Runs a started IntentService's work as Android does, on a worker thread. */
    private static void runService(Class<? extends IntentService> type, Intent intent) throws Exception {
        // Robolectric creates the service; onHandleIntent is protected, so it is called by
        // reflection inside inBackground, off the main thread as an IntentService would run it.
        IntentService service = Robolectric.buildIntentService(type, intent).create().get();
        Method work = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        work.setAccessible(true);
        inBackground(() -> work.invoke(service, intent));
    }

    private void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 200 passes, each moving the main looper on by 50 ms and sleeping 50 ms of real
        // time, about 10 s in all; the final assert fails the test if the condition never held.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Runs the main thread past the frames and short delays a screen waits for. */
    private static void idle() {
        // 300 ms of looper time runs posted callbacks and short postDelayed work without real
        // waiting.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private <T extends Fragment> T show(T fragment, Bundle args) {
        fragment.setArguments(args);
        // replace drops whatever fragment was shown before, so each call leaves only this one in
        // the content view.
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        idle();
        return fragment;
    }

    /**
     * Points a grid at one category and subcategory through the apiCategoryId and apiSubcategoryId
     * keys.
     */
    private static Bundle subcategory(int category, int subcategory) {
        Bundle args = new Bundle();
        args.putInt("apiCategoryId", category);
        args.putInt("apiSubcategoryId", subcategory);
        return args;
    }

    /** The thumbnail of the given template in a grid. */
    private static View item(Fragment fragment, long templateId) {
        // Finds the first adapter position whose stable id equals templateId; the template must be
        // listed and its row laid out, since findViewHolderForAdapterPosition gives null for a
        // position with no bound holder.
        RecyclerView recycler = fragment.requireView().findViewById(R.id.list);
        RecyclerView.Adapter adapter = recycler.getAdapter();
        int position = 0;
        while (adapter.getItemId(position) != templateId) {
            position++;
        }
        return recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imageView);
    }

    @Test
    public void theCatalogueShowsATabPerSubcategoryWithItsTemplates() throws Exception {
        TemplatesFragment templates = show(new TemplatesFragment(), new Bundle());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Three tabs, and the title of the tab at index 1 must match the literal.
        assertEquals(3, tabs.getTabCount());
        assertEquals("写真入り", tabs.getTabAt(1).getText().toString());
        // The first subcategory's tab lists the whole category; the others list their own templates.
        assertEquals(Integer.valueOf(5), templatesPerTab(templates).get(11));
        // Keys are apiSubcategoryId values: subcategory 12 lists its 3 templates, against 5 on
        // subcategory 11.
        assertEquals(Integer.valueOf(3), templatesPerTab(templates).get(12));
    }

    @Test
    public void theCatalogueSyncsAgainAMinuteAfterTheLastSync() throws Exception {
        // Template 2 is hidden on the server after setup's sync, so only a new sync can remove it
        // from the app.
        server.setTemplateDisplayed(2, false);
        // lastChecked is set to now minus 61000 ms, 61 s ago and just past one minute, so opening
        // the catalogue must sync again.
        app.getSharedPreferences("designData", Context.MODE_PRIVATE).edit()
                .putLong("lastChecked", System.currentTimeMillis() - 61000).commit();
        TemplatesFragment templates = show(new TemplatesFragment(), new Bundle());
        // The subcategory 11 tab drops from 5 templates to 4 once the resync removes template 2;
        // polling is needed because the sync completes in the background.
        waitFor(() -> Integer.valueOf(4).equals(templatesPerTab(templates).get(11)));
    }

    /** Templates listed on each tab that has a page, by subcategory. */
    private static Map<Integer, Integer> templatesPerTab(TemplatesFragment templates) {
        // Only pages that are FavoriteTemplatesFragment2 and have a view are counted, so a tab
        // whose page was never created is absent from the map and get returns null for it.
        Map<Integer, Integer> counts = new HashMap<>();
        for (Fragment page : templates.getChildFragmentManager().getFragments()) {
            if (page instanceof FavoriteTemplatesFragment2 && page.getView() != null) {
                RecyclerView list = page.getView().findViewById(R.id.list);
                counts.put(page.requireArguments().getInt("apiSubcategoryId"), list.getAdapter().getItemCount());
            }
        }
        return counts;
    }

    @Test
    public void pickingATemplateCreatesADocumentAndOpensTheEditor() throws Exception {
        // A grid for category 1, subcategory 11, which lists template 2.
        FavoriteTemplatesFragment2 grid = show(new FavoriteTemplatesFragment2(), subcategory(1, 11));
        item(grid, 2).performClick();
        idle();
        // The click opens the preview as a child fragment of the grid under the tag
        // TemplateDetailDialog.
        TemplatePreviewDialog preview = (TemplatePreviewDialog) grid.getChildFragmentManager().findFragmentByTag("TemplateDetailDialog");
        preview.requireView().findViewById(R.id.btn_select).performClick();
        // peekNextStartedActivity only looks, so the intent is still there for
        // getNextStartedActivity to take below.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditDesignActivity.class.getName(), edit.getComponent().getClassName());
        // documentId is read with -1 as its default; the new document is loaded back from the
        // database and must carry paper type 2.
        Document document = new DocumentManager(app).loadDocument(edit.getLongExtra("documentId", -1));
        assertEquals(2, document.getPaperType());
    }

    @Test
    public void aLongPressMarksAFavouriteThatTheServerAndTheFavouritesTabGet() throws Exception {
        FavoriteTemplatesFragment2 grid = show(new FavoriteTemplatesFragment2(), subcategory(1, 11));
        // The long press marks template 1 and starts FavoriteTemplateSyncService, which is then
        // run by hand to send the list.
        item(grid, 1).performLongClick();
        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals(FavoriteTemplateSyncService.class.getName(), sync.getComponent().getClassName());
        runService(FavoriteTemplateSyncService.class, sync);
        // The server's favourite list for the device holds only template id 1.
        assertEquals(Collections.singletonList(1L), server.favorites(deviceId));

        FavoriteTemplatesFragment favourites = show(new FavoriteTemplatesFragment(), new Bundle());
        RecyclerView list = favourites.requireView().findViewById(R.id.template_recycler);
        // The favourites list fills asynchronously, so its count is polled until it reaches one.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1L, list.getAdapter().getItemId(0));

        // Unmarked again: a download of the server's list before the removal is sent keeps it removed.
        grid = show(new FavoriteTemplatesFragment2(), subcategory(1, 11));
        // The second long press clears the mark; its sync service is never run, so the server
        // still lists template 1 when the download below runs.
        item(grid, 1).performLongClick();
        inBackground(() -> new FavoriteSynchronizer(app, client).downloadFavorites());
        // Read through the database helper directly: no favourite remains locally after the
        // download.
        assertTrue(new TemplateDao().findFavorites(MainDatabaseHelper.getInstance(app).getReadableDatabase()).isEmpty());
    }

    @Test
    public void deletingADesignRemovesItHereAndOnTheServer() throws Exception {
        // A design posted straight to the server with deviceid and sid as query parameters; the
        // response is only closed.
        String design = "{\"template_id\":1,\"paper\":{\"type\":1},\"print_image\":\"" + PNG + "\",\"thumbnail\":\"" + PNG
                + "\",\"photos\":[],\"user_design_objects\":[]}";
        new OkHttpClient().newCall(new Request.Builder()
                .url(server.getBaseUrl() + "user_design.php?deviceid=" + deviceId + "&sid=" + server.sessionId(deviceId))
                .post(RequestBody.create(design, MediaType.get("application/json"))).build()).execute().close();

        MyDesignFragment designs = show(new MyDesignFragment(), new Bundle());
        RecyclerView list = designs.requireView().findViewById(R.id.recycler_scroll_view);
        // Polled until the server's design shows as one row.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.postcardImage).performClick();
        idle();
        // Tapping the card opens DocumentPagerDialog as a child of MyDesignFragment under the tag
        // dialog; its delete opens the confirmation in the pager's own child manager, tagged with
        // ConfirmDeleteDocumentDialog's simple name.
        DocumentPagerDialog pager = (DocumentPagerDialog) designs.getChildFragmentManager().findFragmentByTag("dialog");
        pager.requireView().findViewById(R.id.delete).performClick();
        idle();
        DialogFragment confirm = (DialogFragment) pager.getChildFragmentManager()
                .findFragmentByTag(ConfirmDeleteDocumentDialog.class.getSimpleName());
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        SQLiteDatabase db = MainDatabaseHelper.getInstance(app).getReadableDatabase();
        // After confirming, no active document remains locally; the server copy is removed only
        // once the started DocumentSyncService is run.
        assertEquals(0, new DocumentDao().findAllActive(db).size());
        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals(DocumentSyncService.class.getName(), sync.getComponent().getClassName());
        runService(DocumentSyncService.class, sync);
        assertEquals(Collections.emptyList(), server.designIds(deviceId));
    }
}
