/*
 * Detail screen for one important news item. It reads newsId from the launching intent, marks that
 * item confirmed in the database, and shows its page in a web view. Back, the backward button and
 * an incoming direct link all close it with the stay/fade_out pair. Direct links are not handled
 * here: the URI is stored under directLinkUri in default SharedPreferences, which HomeActivity
 * reads on resume. The EventBus subscription that receives these links is live only between
 * onResume and onPause.
 */
package jp.co.sellalix.sevennenga_app.app.activity;

import app.content.NewsDao;
import app.content.News;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;

import org.greenrobot.eventbus.EventBus;

import org.greenrobot.eventbus.Subscribe;

import jp.co.sellalix.sevennenga_app.R;
import jp.co.sellalix.sevennenga_app.utils.WindowUtils;
import jp.co.sellalix.sevennenga_app.utils.WebViewLoader;
import jp.veltevo.nengacore.webapi.APIConstants.WebViewURLPath;

import app.database.MainDatabaseHelper;

import event.DirectLinkEvent;

/**
 * 重要なお知らせ詳細画面Activity。
 */
public class ImportantNewsDetailActivity extends BaseActivity implements View.OnClickListener {

    private void applyWindowInsets() {
        View content = findViewById(R.id.main_contents);
        WindowUtils.applyInsets(this, content);
    }

    @Override
    protected boolean onUnhandledDirectLink(Uri data) {
        // 処理をスキップする。HomeActivityで処理させる。
        return false;
    }

    @Override
    public void onClick(View view) {
        // ナビゲーションボタン
        if (view.getId() == R.id.backward) {
            finish();
            overridePendingTransition(R.anim.stay, R.anim.fade_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_important_activity);

        applyWindowInsets();

        Intent intent = getIntent();
        long newsId = -1;
        if (intent != null) {
            newsId = intent.getLongExtra("newsId", -1);
        }
        // -1 is the default when the extra is absent, so a missing id or a null intent closes the
        // screen before anything is loaded.
        if (newsId == -1) {
            finish();
            return;
        }

        SQLiteOpenHelper helper = MainDatabaseHelper.getInstance(this);
        // Opened writable because the item is saved back as confirmed below. A missing row also
        // closes the screen.
        SQLiteDatabase db = helper.getWritableDatabase();
        NewsDao newsDao = new NewsDao();
        News news = newsDao.findById(db, newsId);
        if (news == null) {
            finish();
            return;
        }

        // Saved as confirmed before the page loads. For example, newsId 42 loads the detail path
        // with ?news_id=42.
        news.setConfirmed(true);
        news.save(db);

        new WebViewLoader((WebView)findViewById(R.id.web_view))
                .setProgressView(findViewById(R.id.web_progress_container))
                .loadWithQuery(WebViewURLPath.NEWS_DETAIL, "?news_id=" + newsId);
        findViewById(R.id.backward).setOnClickListener(this);

        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
                overridePendingTransition(R.anim.stay, R.anim.fade_out);
            }
        };

        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Subscribe
    public void onEnterDirectLink(DirectLinkEvent event) {
        // ダイレクトリンクで遷移しようとしているものはこの子画面では処理できないので、
        // ホーム画面で処理する。

        // この画面は開いたままにする必要がないので、ダイレクトリンクのURIを永続化して、処理を終了する。
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = pref.edit();
        // Only the URI is stored, overwriting any earlier pending value. Home's onResume sees it
        // and skips its help mask, receiver and maintenance check for that resume.
        editor.putString("directLinkUri", event.uri);
        editor.apply();

        finish();
        // Uses the same stay/fade_out pair as Back and the backward button, so every exit looks
        // alike.
        overridePendingTransition(R.anim.stay, R.anim.fade_out);
    }

    @Override
    public void onPause() {
        super.onPause();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        EventBus.getDefault().register(this);
    }
}
