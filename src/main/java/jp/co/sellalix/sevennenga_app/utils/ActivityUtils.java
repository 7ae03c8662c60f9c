package jp.co.sellalix.sevennenga_app.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * Common window set-up run by every screen before its content is created.
 */
public final class ActivityUtils {

    private ActivityUtils() {
    }

    /**
     * Lets the screen draw behind the status and navigation bars; {@link WindowUtils} then keeps
     * each screen's content clear of them.
     */
    public static void initialize(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false);
        } else {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
    }
}
