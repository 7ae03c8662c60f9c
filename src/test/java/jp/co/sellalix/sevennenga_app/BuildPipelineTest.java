/*
 * Checks the merged manifest and resources: exactly one activity of this package answers the
 * launcher intent, it is SplashActivity, and the cancel string keeps its fixed numeric id and
 * resolves to its text.
 */
package jp.co.sellalix.sevennenga_app;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The manifest and the resource step: the launcher and an id pinned in public.xml. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuildPipelineTest {

    @Test
    public void launcherIsSplashAndPinnedIdsKeepTheirValues() {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits the query to this app's own activities.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        assertEquals(1, found.size());
        assertEquals("jp.co.sellalix.sevennenga_app.app.activity.SplashActivity", found.get(0).activityInfo.name);
        // ConfirmDeleteDocumentDialog and others call setNegativeButton(2131755048)
        assertEquals(2131755048, R.string.cancel);
        assertEquals("キャンセル", app.getString(2131755048));
    }
}
