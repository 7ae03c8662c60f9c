/*
 * Opens the home activity with the "showFavorite" extra set to true; hasTarget is always true
 * because the payload carries no target data to check.
 */
package notification.action;

import android.app.Activity;
import android.content.Intent;

import jp.co.sellalix.sevennenga_app.app.activity.HomeActivity;

import org.json.JSONObject;

public class FavoriteAction extends NotificationAction {
    protected FavoriteAction(JSONObject json) {
        super(json);
    }

    @Override
    public boolean hasTarget() {
        return true;
    }

    @Override
    public void navigate(Activity activity) {
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.putExtra("showFavorite", true);
        // setFlags replaces any flags already on the intent; CLEAR_TOP closes activities above an
        // existing home activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        // Disable default screen transition
        activity.overridePendingTransition(0, 0);
    }
}
