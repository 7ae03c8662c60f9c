/*
 * Base for actions built from a notification body: parse reads the JSON "type" field and picks a
 * subclass, each subclass reads its own options in its constructor, and hasTarget tells whether
 * navigate has somewhere to go.
 */
package notification.action;

import android.app.Activity;

import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NotificationAction {
    private String alert;
    private int type;

    protected NotificationAction(JSONObject json) {
        // A null json, passed by the no-argument NoopAction constructor, leaves type at -1 and
        // alert null; optString gives an empty string for a missing "alert" key.
        if (json != null) {
            type = json.optInt("type", -1);
            alert = json.optString("alert");
        } else {
            type = -1;
        }
    }

    public static NotificationAction parse(String body) {
        JSONObject json = null;
        try {
            json = new JSONObject(body);
        } catch (JSONException e) {
            Logger.warn(e.getMessage(), e);
        }

        // When the body is not valid JSON, the raw body becomes the alert text of a no-op action.
        if (json == null) {
            NotificationAction action = new NoopAction();
            action.setAlert(body);
            return action;
        }

        int type = json.optInt("type", -1);
        // Types 4, 5, 7, 8 and 10 map to their actions; any other value, including a missing type
        // (-1), falls through to a NoopAction that still keeps the alert, so
        // {"type":6,"alert":"Hi"} gives a NoopAction with alert "Hi".
        switch (type) {
            case 4:
                return new NewsDetailAction(json);

            case 5:
                return new MyDesignAction(json);

            case 7:
                return new WebAction(json);

            case 8:
                return new DeepLinkAction(json);

            case 10:
                return new FavoriteAction(json);
        }

        return new NoopAction(json);
    }

    public abstract boolean hasTarget();

    public abstract void navigate(Activity activity);

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public String getAlert() {
        return alert;
    }

    public int getType() {
        return type;
    }
}
