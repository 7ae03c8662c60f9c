/*
 * Shows a help page about paper types inside a WebView. onCreate fits the toolbar with the top
 * window inset and loads the HOWTO_PAPER path through WebViewLoader with a progress view. It then
 * wires the close button and the back gesture to the same exit. Both exits finish the screen with
 * a slide-down animation.
 */
package jp.co.sellalix.sevennenga_app.app.activity.design;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;

import jp.co.sellalix.sevennenga_app.R;
import jp.co.sellalix.sevennenga_app.app.activity.BaseActivity;
import jp.co.sellalix.sevennenga_app.utils.WebViewLoader;
import jp.co.sellalix.sevennenga_app.utils.WindowUtils;
import jp.veltevo.nengacore.webapi.APIConstants;

public class AboutPaperTypeActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_paper_type);
        setupToolbar();

        WebView webView = findViewById(R.id.web_view);
        new WebViewLoader(webView)
                .setProgressView(findViewById(R.id.progress))
                .load(APIConstants.WebViewURLPath.HOWTO_PAPER);

        findViewById(R.id.close).setOnClickListener(this);

        // The callback is enabled from the start and tied to this activity, so back closes with
        // the same slide-down transition as the close button.
        getOnBackPressedDispatcher()
                .addCallback(this, new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        finish();
                        overridePendingTransition(R.anim.slide_down_in, R.anim.slide_down_out);
                    }
                });
    }

    /**
     * Only the close button is given this listener, so any other id falls through without effect.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close:
                finish();
                overridePendingTransition(R.anim.slide_down_in, R.anim.slide_down_out);
                break;
        }
    }

    @Override
    protected String getScreenName() {
        return "/apps/sdn/howto/paper/";
    }

    /**
     * Passes the toolbar to WindowUtils.applyTopInset; it is called right after setContentView, so
     * the inset is set before the page loads.
     */
    private void setupToolbar() {
        View toolbar = findViewById(R.id.toolbar);
        WindowUtils.applyTopInset(this, toolbar);
    }
}
