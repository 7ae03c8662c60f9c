/*
 * Shows the page at the string extra url in a WebView and closes with a slide-back animation.
 * onCreate finishes at once when the extra is missing or empty. The back button, the system back
 * action and a DirectLinkEvent all finish with the same slide_out_pop and slide_in_pop transition.
 * The event first stores its URI in the default SharedPreferences under directLinkUri, and
 * EventBus delivers it only while the screen is resumed.
 */
package jp.co.sellalix.sevennenga_app.app.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.EventBus;

import event.DirectLinkEvent;

import app.util.Logger;

import jp.co.sellalix.sevennenga_app.R;
import jp.co.sellalix.sevennenga_app.utils.WindowUtils;
import jp.co.sellalix.sevennenga_app.utils.WebViewLoader;

/**
 * URLで指定されたページを表示する詳細画面
 */
public class PresentationDetailActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_presentation_detail);

        applyWindowInsets();

        Intent intent = getIntent();
        String urlString = null;
        if (intent != null) {
            urlString = intent.getStringExtra("url");
        }
        // TextUtils.isEmpty covers a null intent, a missing extra and an empty string alike.
        if (TextUtils.isEmpty(urlString)) {
            finish();
            return;
        }

        WebView webView = findViewById(R.id.webView);
        new WebViewLoader(webView)
                .setProgressView(findViewById(R.id.vCommonProgress))
                .loadUrl(urlString);

        // ボタンを押すとこの画面を閉じる
        findViewById(R.id.btnBack).setOnClickListener(this);

        // 戻る操作でも同じアニメーションで画面を閉じる
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
                // The transition is overridden right after finish so that it applies to this
                // closing step.
                overridePendingTransition(R.anim.slide_out_pop, R.anim.slide_in_pop);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnBack) {
            finish();
            overridePendingTransition(R.anim.slide_out_pop, R.anim.slide_in_pop);
        }
    }

    @Subscribe
    public void onEnterDirectLink(DirectLinkEvent event) {
        Logger.debug("PresentationDetailActivity:subscribe");
        // Preferencesを保存
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("directLinkUri", event.uri);
        editor.apply();

        // Unlike the news detail screen, this handler does not start the home screen; it only
        // closes this one.
        finish();
        overridePendingTransition(R.anim.slide_out_pop, R.anim.slide_in_pop);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so direct-link events reach this screen
        // only while it is in the foreground.
        EventBus.getDefault().register(this);
    }

    private void applyWindowInsets() {
        WindowUtils.applyInsets(this, findViewById(R.id.root_container));
    }

}
