/*
 * Shows the terms page from APIConstants.WebViewURLPath.TERMS in a WebView inside a drawer-menu
 * screen, with a menu button that opens the drawer. Drawer actions posted on EventBus are handled
 * only between onResume and onPause. Each resume also refreshes the badge.
 */
package jp.co.sellalix.sevennenga_app.app.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.EventBus;

import jp.co.sellalix.sevennenga_app.R;
import jp.co.sellalix.sevennenga_app.utils.WindowUtils;
import jp.co.sellalix.sevennenga_app.utils.WebViewLoader;
import jp.veltevo.nengacore.webapi.APIConstants;

/**
 * 利用規約画面
 */
public class TermsActivity extends jp.co.sellalix.sevennenga_app.app.activity.DrawerMenuActivity implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnMenu) {
            openDrawer();
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms);

		applyWindowInsets();

		showDefaultFragment();

		WebView webView = findViewById(R.id.webView);
		WebViewLoader loader = new WebViewLoader(webView);
		// A path constant is passed to load, the same way the privacy screen loads its page.
		loader.setProgressView(findViewById(R.id.vCommonProgress))
				.load(APIConstants.WebViewURLPath.TERMS);

        findViewById(R.id.btnMenu).setOnClickListener(this);
	}

	@Override
	@Subscribe
	public void onEnterDrawerMenuAction(DrawerMenuAction action) {
		// OPEN_MENU, CLOSE_MENU and GOTO_HOME map to the matching drawer and home calls; any other
		// value does nothing.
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
        // Registering here and unregistering in onPause limits drawer events to the time this
        // screen is in the foreground.
        EventBus.getDefault().register(this);

		// バッジを更新
		updateBadge();
	}

    private void applyWindowInsets() {
        WindowUtils.applyInsets(this, findViewById(R.id.root_container));
    }

}
