/*
 * Runs the minimum-version check as a background task with no progress view. It compares the
 * server's answer with the installed package and records the outcome in the default shared
 * preferences before any dialog appears. Network and API failures replace the inherited error
 * dialogs with a log warning, so a failed check never shows the user an error dialog.
 */
package app.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentManager;

import java.io.IOException;

import app.util.Logger;
import jp.co.sellalix.sevennenga_app.app.dialog.NeedAppVersionUpDialog;
import jp.veltevo.nengacore.webapi.AppVersionCheck;
import jp.veltevo.nengacore.webapi.WebAPIException;

/**
 * Asks the server for the minimum app version, stores the answer as the splash does
 * (needAppVersionUp, needAppVersionUpMessage) and shows {@link NeedAppVersionUpDialog} when this
 * version is too old. A failed check is only logged.
 */
public class AppVersionCheckTask extends ViewLoaderTask<Void, Void, AppVersionCheck> {

    public AppVersionCheckTask(Context context, FragmentManager fragmentManager) {
        super(context, fragmentManager, null);
    }

    @Override
    protected AppVersionCheck runInBackground(Void... params) throws IOException, WebAPIException {
        return createApiClient().getAppVersionCheck();
    }

    @Override
    protected void onSuccess(AppVersionCheck check) {
        Context context = getContext();
        PackageInfo info;
        try {
            // Looks up this app's own installed package, whose version the server's answer is
            // compared with; a lookup failure is rethrown unchecked.
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        boolean needsNewVersion = check.isUpdateRequired(info);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // The flag is written on every success, so a false result clears a true one stored by an
        // earlier check.
        pref.edit().putBoolean("needAppVersionUp", needsNewVersion)
                .putString("needAppVersionUpMessage", check.getUpdateMessage()).apply();
        if (needsNewVersion) {
            NeedAppVersionUpDialog.newInstance(check.getUpdateMessage())
                    .showSafely(getFragmentManager(), "NeedAppVersionUpDialog");
        }
    }

    @Override
    protected void onIoError(IOException e) {
        Logger.warn("AppVersionCheckTask", "" + e.getMessage(), e);
    }

    @Override
    protected void onApiError(WebAPIException e) {
        Logger.warn("AppVersionCheckTask", "" + e.getMessage(), e);
    }
}
