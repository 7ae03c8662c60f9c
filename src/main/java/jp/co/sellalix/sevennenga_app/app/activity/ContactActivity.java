/*
 * Drawer-menu screen that opens the contact page in a web view, passing app version, OS level,
 * device id and device model as a query string built by buildAppInfoQuery. Like the other drawer
 * screens, it receives drawer actions from the default EventBus only between onResume and onPause,
 * and it refreshes the unread-news badge on resume.
 */
package jp.co.sellalix.sevennenga_app.app.activity;

import app.content.Account;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import org.greenrobot.eventbus.EventBus;

import org.greenrobot.eventbus.Subscribe;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.co.sellalix.sevennenga_app.R;
import jp.co.sellalix.sevennenga_app.utils.WindowUtils;
import jp.co.sellalix.sevennenga_app.utils.WebViewLoader;
import jp.veltevo.nengacore.webapi.APIConstants.WebViewURLPath;
import jp.veltevo.nengacore.webapi.ApiClient;

/**
 * お問い合わせ画面Activity。
 */
public class ContactActivity extends DrawerMenuActivity implements View.OnClickListener {

    /**
     * アプリ情報のクエリ文字列を生成する。
     * @return クエリ文字列
     */
    private String buildAppInfoQuery() {
        // Each value is URL-encoded as UTF-8 and appended in a fixed order, each name followed by
        // its encoded value. For example, on SDK 34 the OS part becomes os_ver=ANDROID34, between
        // app_ver and device_id. The result always starts with '?'.
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            // A new ApiClient is created here only to read the account whose device id goes into
            // the query.
            Account account = new ApiClient(this).getAccount();
            StringBuilder query = new StringBuilder();
            query.append("?app_ver=").append(URLEncoder.encode(pi.versionName, "UTF-8"));
            query.append("&os_ver=").append(URLEncoder.encode("ANDROID" + Build.VERSION.SDK_INT, "UTF-8"));
            query.append("&device_id=").append(URLEncoder.encode(account.getDeviceId(), "UTF-8"));
            query.append("&device_name=").append(URLEncoder.encode(Build.MODEL, "UTF-8"));
            return query.toString();
        }
        catch (PackageManager.NameNotFoundException e) {
            // 発生しないはず
            throw new RuntimeException(e);
        }
        catch (UnsupportedEncodingException e) {
            // 発生しないはず
            throw new RuntimeException(e);
        }
    }

    private void applyWindowInsets() {
        View content = findViewById(R.id.main_contents);
        WindowUtils.applyInsets(this, content);
    }

    @Override
    public void onClick(View view) {
        // ナビゲーションボタン
        if (view.getId() == R.id.nav_drawer) {
            openDrawer();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_activity);

        applyWindowInsets();
        showDefaultFragment();

        // Built before the loader is created, so loadWithQuery receives the finished string. It is
        // rebuilt each time the screen is created.
        String query = buildAppInfoQuery();
        new WebViewLoader((WebView)findViewById(R.id.web_view))
                .setProgressView(findViewById(R.id.web_progress_container))
                .loadWithQuery(WebViewURLPath.CONTACT, query);
        findViewById(R.id.nav_drawer).setOnClickListener(this);
    }

    @Override
    @Subscribe
    public void onEnterDrawerMenuAction(DrawerMenuAction action) {
        switch (action) {
            case OPEN_MENU:
                openDrawer();
                break;

            case CLOSE_MENU:
                closeDrawer();
                break;

            case GOTO_HOME:
                gotoHome();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        EventBus.getDefault().register(this);

        // バッジ更新
        updateBadge();
    }
}
