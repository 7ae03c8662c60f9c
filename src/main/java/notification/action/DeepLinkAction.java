/*
 * Turns a push payload's optional "option" object into up to four numeric query parameters, stores
 * the built URI in the default shared preferences under "directLinkUri", and relaunches the home
 * activity, which is left to read the stored link. The constructor parses the values once;
 * hasTarget and navigate both read the same fields, where -1 means absent.
 */
package notification.action;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import app.util.Logger;

import jp.co.sellalix.sevennenga_app.app.activity.HomeActivity;

import org.json.JSONObject;

public class DeepLinkAction extends NotificationAction {
    private int category;
    private int subCategory;
    private long templateId;
    private int timeSlot;

    protected DeepLinkAction(JSONObject json) {
        super(json);
        // Every field starts at -1, so a missing "option" object, a missing key or a non-numeric
        // value (the opt getters return the fallback) all read as absent; a payload value of
        // exactly -1 looks the same as no value.
        category = -1;
        subCategory = -1;
        templateId = -1;
        timeSlot = -1;
        JSONObject option = json.optJSONObject("option");
        if (option != null) {
            category = option.optInt("c", -1);
            subCategory = option.optInt("sc", -1);
            templateId = option.optLong("t", -1);
            timeSlot = option.optInt("ts", -1);
        }
    }

    @Override
    public boolean hasTarget() {
        // True when at least one value was present, e.g. an option of {"t":12} gives true.
        return category != -1 || subCategory != -1 || templateId != -1 || timeSlot != -1;
    }

    @Override
    public void navigate(Activity activity) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("cardapp").authority("cards.example");
        // Only present values become parameters, in this fixed order, so an option of
        // {"ts":2,"c":3} yields the query "c=3&ts=2".
        if (category != -1) {
            builder.appendQueryParameter("c", Integer.toString(category));
        }
        if (subCategory != -1) {
            builder.appendQueryParameter("sc", Integer.toString(subCategory));
        }
        if (templateId != -1) {
            builder.appendQueryParameter("t", Long.toString(templateId));
        }
        if (timeSlot != -1) {
            builder.appendQueryParameter("ts", Integer.toString(timeSlot));
        }
        Uri uri = builder.build();
        Logger.debug("DeepLinkAction", "URI:" + uri);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor edit = pref.edit();
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the value is already readable when the activity starts below.
        edit.putString("directLinkUri", uri.toString());
        edit.apply();
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // CLEAR_TOP closes any activities above an existing home activity in its task instead of
        // stacking another copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        // Disable default screen transition
        activity.overridePendingTransition(0, 0);
    }
}
