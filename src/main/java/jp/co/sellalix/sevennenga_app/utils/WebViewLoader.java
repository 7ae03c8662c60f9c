package jp.co.sellalix.sevennenga_app.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.greenrobot.eventbus.EventBus;

import base.BaseApplication;
import event.DirectLinkEvent;
import jp.veltevo.nengacore.webapi.APIConstants.WebViewURLPath;

/**
 * Loads one of the server's pages (or any address) into a WebView, keeping links inside it and
 * showing a progress view while a page loads. The address of a page comes from the application's
 * ApiUrlProvider. Pages that ask for HTTP authentication get the credentials given here; a page's
 * JavaScript alert is shown with a builder from the dialog builder factory, when one is set.
 */
public class WebViewLoader {

    /** Makes the AlertDialog.Builder used for a page's alerts. */
    public interface DialogBuilderFactory {
        AlertDialog.Builder create(Context context);
    }

    private final WebView webView;
    private View progressView;
    private boolean showProgress = true;
    private String user;
    private String password;
    private DialogBuilderFactory dialogBuilderFactory;

    public WebViewLoader(WebView webView) {
        this.webView = webView;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                setProgressVisible(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                setProgressVisible(false);
            }

            /** An app link followed in a page is posted as a DirectLinkEvent instead of being loaded. */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && url.startsWith("cardapp:")) {
                    EventBus.getDefault().post(new DirectLinkEvent(url));
                    return true;
                }
                return false;
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                if (user != null && !user.isEmpty()) {
                    handler.proceed(user, password);
                } else {
                    handler.cancel();
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                if (dialogBuilderFactory == null) {
                    return false;
                }
                dialogBuilderFactory.create(view.getContext())
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> result.confirm())
                        .setOnCancelListener(dialog -> result.cancel())
                        .show();
                return true;
            }
        });
    }

    /** The view shown while a page loads (hidden once it has loaded); may be null. */
    public WebViewLoader setProgressView(View progressView) {
        this.progressView = progressView;
        return this;
    }

    public WebViewLoader setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
        return this;
    }

    /** User and password for pages behind HTTP authentication; an empty user cancels the request. */
    public WebViewLoader setCredentials(String user, String password) {
        this.user = user;
        this.password = password;
        return this;
    }

    public WebViewLoader setDialogBuilderFactory(DialogBuilderFactory factory) {
        this.dialogBuilderFactory = factory;
        return this;
    }

    public void load(WebViewURLPath path) {
        loadWithQuery(path, "");
    }

    /** Loads the page with the query appended as given, e.g. "?news_id=3". */
    public void loadWithQuery(WebViewURLPath path, String query) {
        loadUrl(getUrl(webView.getContext(), path) + (query == null ? "" : query));
    }

    public void loadUrl(String url) {
        setProgressVisible(true);
        webView.loadUrl(url);
    }

    /** The address of a server page. */
    private static String getUrl(Context context, WebViewURLPath path) {
        BaseApplication app = (BaseApplication) context.getApplicationContext();
        return app.getApiUrlProvider().getWebViewUrl(path);
    }

    private void setProgressVisible(boolean visible) {
        if (progressView != null) {
            progressView.setVisibility(visible && showProgress ? View.VISIBLE : View.GONE);
        }
    }
}
