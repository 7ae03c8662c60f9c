/*
 * Runs the start screens, drawer pages, news and push-message handling against a local server
 * started per test and a reset database, with the notification permission granted. runSplash
 * advances the main looper in 250 ms steps, sleeping 20 ms between them so real time also passes,
 * until an activity start is recorded. Later screens are built from the recorded intents one at a
 * time. Shared preferences carry state between them: firstLaunchTime, pushNotificationData and
 * directLinkUri.
 */
package jp.co.sellalix.sevennenga_app.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.StandInSetup.resetDatabase;
import static testsupport.StandInSetup.startStandIn;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import app.content.AccountDao;
import app.content.NewsDao;
import app.database.MainDatabaseHelper;
import crypto.SettingsKeyProvider;
import jp.co.sellalix.sevennenga_app.R;
import jp.co.sellalix.sevennenga_app.service.NewsSyncService;
import server.StandInWebServer;

/** The start path (splash, introduction, home), the drawer's pages, news and push messages. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    private StandInWebServer server;
    private Application app;

    @Before
    public void startServer() throws Exception {
        resetDatabase();
        server = startStandIn();
        app = RuntimeEnvironment.getApplication();
        // The permission is granted before any activity starts.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the splash until it opens the next screen, which is returned. */
    private Intent runSplash() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        // At most 400 rounds, or 100 s of looper time and at least 8 s of real sleep, before the
        // assertion below reports that no screen was opened.
        for (int i = 0; i < 400 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(20);
            // getNextStartedActivity removes the intent it returns, so each recorded start is seen
            // once.
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("the splash opened no screen", next);
        assertTrue("the splash stays behind the next screen", splash.isFinishing());
        return next;
    }

    private SQLiteDatabase db() {
        return MainDatabaseHelper.getInstance(app).getWritableDatabase();
    }

    /**
     * Runs only the tasks due now, without advancing the looper's clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstStartCreatesTheAccountAndEndsOnHomeThroughTheIntroduction() throws Exception {
        Intent next = runSplash();

        assertEquals(IntroductionActivity.class.getName(), next.getComponent().getClassName());
        // Exactly one device id reached the server, and it equals the one stored encrypted on the
        // device.
        assertEquals(1, server.deviceIds().size());
        String deviceId = new AccountDao(SettingsKeyProvider.create(app)).findAccount(db()).getDeviceId();
        assertTrue(server.deviceIds().contains(deviceId));
        assertTrue("templates synced", android.database.DatabaseUtils.queryNumEntries(db(), "template") > 0);

        IntroductionActivity intro = Robolectric.buildActivity(IntroductionActivity.class, next).setup().get();
        intro.findViewById(R.id.btnStart).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());

        // A second splash run goes straight to Home and registers no new device id, so the count
        // stays at 1.
        Intent second = runSplash();
        assertEquals(HomeActivity.class.getName(), second.getComponent().getClassName());
        assertEquals(1, server.deviceIds().size());
    }

    @Test
    public void homeShowsTheMaintenanceDialogWhileTheServerIsInMaintenance() throws Exception {
        // Set before the splash, and the splash is still expected to open a next screen.
        server.setMaintenance(true);
        runSplash();

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("UnderMaintenanceDialog"));
    }

    @Test
    public void homeOpensUnreadImportantNewsOnce() throws Exception {
        // firstLaunchTime is set to now here and to 0 in the news-list test; the expected counts
        // in each test follow from that value and the server's news.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("firstLaunchTime", System.currentTimeMillis()).commit();
        // handleIntent runs the news sync synchronously on the test thread.
        Robolectric.buildIntentService(NewsSyncService.class, new Intent()).create().handleIntent();

        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ImportantNewsDetailActivity.class.getName(), next.getComponent().getClassName());
        // Home is paused and stopped while the news page is in front, then restarted and resumed
        // below.
        home.pause().stop();
        ImportantNewsDetailActivity news = Robolectric.buildActivity(ImportantNewsDetailActivity.class, next).setup().get();

        // Opening the important news leaves no unconfirmed news.
        assertEquals(0, new NewsDao().countUnconfirmed(db()));
        // A link followed on the news page is opened by Home once it is back in front.
        WebView web = news.findViewById(R.id.web_view);
        // The link is handed over and the news page finishes; once Home is resumed, directLinkUri
        // must be cleared, showing Home consumed it.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "cardapp://cards.example?c=1&t=5");
        assertTrue(news.isFinishing());
        home.restart().resume();
        idle();
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("directLinkUri", null));
    }

    @Test
    public void theDrawerOpensTheGuideAndItsPageLoads() throws Exception {
        TermsActivity terms = Robolectric.buildActivity(TermsActivity.class).setup().get();
        idle();
        // The guide item of the drawer, opened from the terms screen, starts GuideActivity.
        terms.findViewById(R.id.menu_guide).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        String url = shadowOf((WebView) guide.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertEquals(server.getBaseUrl() + "apps/7/howto/index.html", url);
        // A real request checks that the page the guide loads is served by the local server.
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
    }

    @Test
    public void syncedNewsIsListedWithTheUnreadBadgeAndOpeningOneMarksItRead() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("firstLaunchTime", 0).commit();
        Robolectric.buildIntentService(NewsSyncService.class, new Intent()).create().handleIntent();

        NewsListActivity list = Robolectric.buildActivity(NewsListActivity.class).setup().get();
        idle();
        ListView listView = list.findViewById(R.id.listView);
        // The three synced items are listed, and the badge shows 3 unread.
        assertEquals(3, listView.getAdapter().getCount());
        TextView badge = list.findViewById(R.id.badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());

        long id = listView.getAdapter().getItemId(1);
        // No row view is passed; the click uses position 1 and that row's id.
        listView.performItemClick(null, 1, id);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), next.getComponent().getClassName());
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, next).setup().get();

        // Opening one item marks only that one read: 3 becomes 2.
        assertEquals(2, new NewsDao().countUnconfirmed(db()));
        assertTrue(new NewsDao().findById(db(), id).isConfirmed());
        assertEquals(server.getBaseUrl() + "apps/7/news/news_detail.php?news_id=" + id,
                shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void aStoredNewsPushOpensTheNewsDetail() throws Exception {
        // With type 4, the test expects the payload to lead to the news detail for its news_id.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pushNotificationData",
                "{\"type\":4,\"alert\":\"新しいお知らせ\",\"option\":{\"news_id\":2}}").commit();

        // A stored push is shown as an alert by the activity that starts next, here GuideActivity,
        // with the payload's alert text as the message.
        Robolectric.buildActivity(GuideActivity.class).setup();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("新しいお知らせ", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2L, next.getLongExtra("newsId", -1));
        // The stored payload is removed once handled, so it is shown only once.
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("pushNotificationData", null));
    }

    @Test
    public void aDeepLinkPushOpensItsTemplateOnHome() throws Exception {
        runSplash();
        // Takes the first subcategory-template pair and puts its category, subcategory and
        // template ids into a type 8 payload.
        Cursor c = db().rawQuery("select s.api_category_id, s.api_subcategory_id, t.template_id from template_subcategory s"
                + " join subcategory_template t on t.api_subcategory_id = s.api_subcategory_id limit 1", null);
        c.moveToFirst();
        long template = c.getLong(2);
        String payload = "{\"type\":8,\"alert\":\"新作\",\"option\":{\"c\":" + c.getInt(0) + ",\"sc\":" + c.getInt(1) + ",\"t\":" + template + "}}";
        c.close();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pushNotificationData", payload).commit();

        Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        String link = PreferenceManager.getDefaultSharedPreferences(app).getString("directLinkUri", null);
        assertEquals(Long.toString(template), Uri.parse(link).getQueryParameter("t"));

        // Home built from that intent opens TemplateDetailDialog for the linked template inside
        // the fragment in content_container.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        idle();
        Fragment templates = home.getSupportFragmentManager().findFragmentById(R.id.content_container);
        DialogFragment preview = (DialogFragment) templates.getChildFragmentManager().findFragmentByTag("TemplateDetailDialog");
        assertEquals(template, preview.requireArguments().getLong("templateId"));
    }

    @Test
    public void aLinkFollowedInANewsPageIsHandedToHome() {
        Robolectric.buildIntentService(NewsSyncService.class, new Intent()).create().handleIntent();
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class,
                new Intent(app, NewsDetailActivity.class).putExtra("newsId", 2L)).setup().get();
        WebView web = detail.findViewById(R.id.webView);

        // Returning true keeps the WebView from loading the link; the link is stored in
        // directLinkUri, Home is started and the news page finishes.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "cardapp://cards.example?c=1&t=5"));
        assertEquals("cardapp://cards.example?c=1&t=5",
                PreferenceManager.getDefaultSharedPreferences(app).getString("directLinkUri", null));
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(detail.isFinishing());
    }
}
