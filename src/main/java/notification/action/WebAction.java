/*
 * Reads option.url from the notification JSON once, at construction; hasTarget reports whether a
 * url was found, and navigate passes it as the "url" extra to PresentationDetailActivity.
 */
package notification.action;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import jp.co.sellalix.sevennenga_app.app.activity.PresentationDetailActivity;

import org.json.JSONObject;

/**
 * Type 7: opens the page at option.url in the app's web screen.
 */
public class WebAction extends NotificationAction {
    private String url;

    protected WebAction(JSONObject json) {
        super(json);
        JSONObject option = json.optJSONObject("option");
        if (option != null) {
            // The null fallback leaves url null rather than empty when option has no url key, so
            // hasTarget returns false.
            url = option.optString("url", null);
        }
    }

    @Override
    public boolean hasTarget() {
        return !TextUtils.isEmpty(url);
    }

    @Override
    public void navigate(Activity activity) {
        Intent intent = new Intent(activity, PresentationDetailActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }
}
