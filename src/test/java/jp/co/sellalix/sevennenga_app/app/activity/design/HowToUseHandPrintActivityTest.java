/*
 * Checks that agreeing on the how-to screen returns RESULT_OK and stores
 * designHowToUseHandPrintConfirmed in the default shared preferences, and that a second opening
 * with the same asFirstTime extra hides bottom_layout.
 */
package jp.co.sellalix.sevennenga_app.app.activity.design;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.sellalix.sevennenga_app.R;

/** The how-to screen is agreed to once; after that its agree bar is hidden. */
@RunWith(RobolectricTestRunner.class)
public class HowToUseHandPrintActivityTest {

    /**
     * Always passes asFirstTime true, so the second opening differs from the first only in the
     * stored preference.
     */
    private Activity open() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, HowToUseHandPrintActivity.class).putExtra("asFirstTime", true);
        return Robolectric.buildActivity(HowToUseHandPrintActivity.class, intent).setup().get();
    }

    @Test
    public void agreeingOnceIsRememberedAndHidesTheAgreeBar() {
        Activity first = open();
        assertEquals(View.VISIBLE, first.findViewById(R.id.bottom_layout).getVisibility());
        first.findViewById(R.id.hint_layout).performClick();
        first.findViewById(R.id.agree).performClick();
        // Agreeing sets RESULT_OK and writes the flag to the default shared preferences.
        assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(first)
                .getBoolean("designHowToUseHandPrintConfirmed", false));

        // The second screen is opened in the same test, so it reads the flag written above and
        // starts with the agree bar gone.
        assertEquals(View.GONE, open().findViewById(R.id.bottom_layout).getVisibility());
    }
}
