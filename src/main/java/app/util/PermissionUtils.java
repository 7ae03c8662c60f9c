/*
 * Helpers for permission state. They read either the parallel arrays handed to a
 * permission-request result or ask ContextCompat about each permission directly.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Permission 関連の util クラス。
 *
 */
public abstract class PermissionUtils {

    public static boolean isPermissionGranted(String[] permissions, int[] grantResults,
                                              String permission) {
        // The arrays are read as parallel. Only the first matching name counts, and a permission
        // that is absent yields false.
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].equals(permission)) {
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }

    public static boolean allPermissionsGranted(String[] permissions, int[] grantResults) {
        // Empty results count as not granted, and so do arrays of different lengths.
        if (grantResults.length == 0) {
            return false;
        }
        if (permissions.length != grantResults.length) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 与えられたパーミッションがすべて承認済みかどうかを返す。
     *
     * @param parameters チェックするパーミッション群
     * @return 全てのパーミッションが承認済みならtrue、ひとつでも未承認ならfalseを返す。
     */
    public static boolean hasAllPermissions(Context context, String[] parameters) {
        // An empty array returns true, because there is nothing to fail the check.
        for (String string : parameters) {
            if(ContextCompat.checkSelfPermission(context, string) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
