/*
 * Drawer-menu screen that shows the company page in a web view with a progress view, installs the
 * drawer menu fragment, and reacts to drawer actions posted on the default EventBus. It registers
 * with the bus in onResume and unregisters in onPause, so drawer actions reach it only while it is
 * in the foreground. Each resume also refreshes the unread-news badge.
 */
package jp.co.sellalix.sevennenga_app.app.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import org.greenrobot.eventbus.EventBus;

import org.greenrobot.eventbus.Subscribe;

import jp.co.sellalix.sevennenga_app.R;
import jp.co.sellalix.sevennenga_app.utils.WindowUtils;
import jp.co.sellalix.sevennenga_app.utils.WebViewLoader;
import jp.veltevo.nengacore.webapi.APIConstants.WebViewURLPath;

/**
 * 会社概要画面Activity。
 */
public class CompanyActivity extends DrawerMenuActivity implements View.OnClickListener {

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
        setContentView(R.layout.company_activity);

        // Runs after setContentView, since the insets are applied to the main_contents view that
        // this layout provides.
        applyWindowInsets();
        showDefaultFragment();
        new WebViewLoader((WebView)findViewById(R.id.web_view))
                .setProgressView(findViewById(R.id.web_progress_container))
                .load(WebViewURLPath.COMPANY);

        findViewById(R.id.nav_drawer).setOnClickListener(this);
    }

    @Override
    @Subscribe
    public void onEnterDrawerMenuAction(DrawerMenuAction action) {
        // GOTO_HOME uses the inherited gotoHome, which starts HomeActivity with CLEAR_TOP rather
        // than swapping anything inside this screen.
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
