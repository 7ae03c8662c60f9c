/*
 * Does nothing on navigate and reports no target; parse uses it for unknown types and, through the
 * no-argument constructor, for bodies that are not JSON.
 */
package notification.action;

import android.app.Activity;

import org.json.JSONObject;

public class NoopAction extends NotificationAction {
    protected NoopAction(JSONObject json) {
        super(json);
    }

    protected NoopAction() {
        super(null);
    }

    @Override
    public boolean hasTarget() {
        return false;
    }

    @Override
    public void navigate(Activity activity) {
    }
}
