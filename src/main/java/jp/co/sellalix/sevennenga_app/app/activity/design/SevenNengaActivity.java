/*
 * Screen that shows a print-service page in a WebView for one design, with buttons to upload that
 * design or finish. Upload sends the design id to the web API and opens the returned access URL
 * outside the app. Done and back both finish with RESULT_OK and the same transition. The screen
 * closes at once when the intent or its designId extra is missing.
 */
package jp.co.sellalix.sevennenga_app.app.activity.design;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;

import java.util.ArrayList;
import java.util.List;

import app.task.JsonProgressTask;
import jp.co.sellalix.sevennenga_app.utils.WebViewLoader;
import app.util.StyledAlertDialogBuilder;

import jp.co.sellalix.sevennenga_app.R;
import jp.co.sellalix.sevennenga_app.app.activity.BaseActivity;
import jp.co.sellalix.sevennenga_app.utils.WindowUtils;
import jp.veltevo.nengacore.webapi.APIConstants;
import jp.veltevo.nengacore.webapi.WebAPIException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SevenNengaActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Passed to WebViewLoader as a factory, so the dialogs it raises are built with
     * StyledAlertDialogBuilder.
     */
    private static AlertDialog.Builder createBuilder(Context context) {
        return new StyledAlertDialogBuilder(context);
    }

    private void uploadDesign() {
        Intent intent = getIntent();
        // onCreate already closed the screen for a missing id, so this reads the same designId
        // that passed that check.
        long designId = intent.getLongExtra("designId", -1);
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("design_id", Long.toString(designId)));
        // Anonymous task subclass: JsonProgressTask runs the request, and onSuccess hands the
        // parsed JSON to handleResponse.
        new JsonProgressTask(this, getSupportFragmentManager()) {
            @Override
            protected void onSuccess(Object result) {
                handleResponse((JSONObject) result);
            }

            protected void handleResponse(JSONObject response) {
                // optString gives an empty string when access_url is absent, so a missing key and
                // an empty value both take the error branch.
                String accessUrl = response.optString("access_url");
                if (!TextUtils.isEmpty(accessUrl)) {
                    // Opens the URL with whatever app handles ACTION_VIEW for it, usually a
                    // browser.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(accessUrl)));
                } else {
                    // A response without a URL is reported through the task's normal API error
                    // path.
                    onApiError(new WebAPIException(""));
                }
            }
        }.setApiPath(APIConstants.APIPath.SEVENNENGA_UPLOAD).setParams(params).execute();
    }

    private void setupInsets() {
        View root = findViewById(R.id.net_print_webview_root);
        // Applies window insets to the WebView's root view.
        WindowUtils.applyInsets(this, root);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.upload) {
            uploadDesign();
        } else if (id == R.id.done_button) {
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(2130772029, 2130772026);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seven_nenga);
        
        setupInsets();

        Intent intent = getIntent();
        if (intent == null) {
            this.finish();
            return;
        }

        long designId = intent.getLongExtra("designId", -1);
        // -1 is the default for a missing extra, so the screen refuses to open without a design.
        if (designId == -1) {
            this.finish();
            return;
        }

        WebViewLoader client = new WebViewLoader((WebView) findViewById(R.id.webview));
        // Chained setup: a loading view shown during page loads, fixed credentials, and dialogs
        // built by createBuilder.
        client.setProgressView(findViewById(R.id.webview_loading_view))
                .setCredentials("", "")
                .setShowProgress(true)
                .setDialogBuilderFactory(SevenNengaActivity::createBuilder)
                .load(APIConstants.WebViewURLPath.PRINTSERVICE_NET_PRINT);

        findViewById(R.id.upload).setOnClickListener(this);
        findViewById(R.id.done_button).setOnClickListener(this);

        // Replaces default back handling so back reports RESULT_OK like the done button.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(2130772029, 2130772026);
            }
        });
    }
}
