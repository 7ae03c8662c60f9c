/*
 * Holds the version the server requires, given as a version name or a version code, together with
 * an update message. isUpdateRequired compares that version with the running package. A required
 * name, when set, takes priority over the code.
 */
package jp.veltevo.nengacore.webapi;

import android.content.pm.PackageInfo;

import app.util.Logger;

public class AppVersionCheck {
    private int requiredVersionCode = -1;
    private String requiredVersionName;
    private String updateMessage;

    public String getUpdateMessage() {
        return updateMessage;
    }

    /**
     * @param info
     *            自分自身のPackageInfo
     * @return サーバーサイドにあるバージョンが新しいときに true 、そうでないとき false
     *         を返す。
     */
    public boolean isUpdateRequired(final PackageInfo info) {
        // Any suffix after "-" is dropped, and only the components present in both names are
        // compared. For example, "1.2.3-beta" against required "1.3" compares 1 with 1, then 2
        // with 3, so the result is true. Required "1.2.1" against "1.2" finds the shared part
        // equal and returns false.
        if (requiredVersionName != null) {
            String currentVersionName = info.versionName;

            if (currentVersionName.contains("-")) {
                currentVersionName = currentVersionName.substring(0,
                        currentVersionName.indexOf("-"));
            }

            final String[] currentVersions = currentVersionName.split("\\.");
            final String[] requiredVersions = requiredVersionName.split("\\.");
            final int len = Math.min(currentVersions.length, requiredVersions.length);

            // A component that is not a number is logged and gives false, unless an earlier
            // component already decided the result.
            try {
                for (int i = 0; i < len; i++) {
                    final int requiredVersion = Integer.parseInt(requiredVersions[i]);
                    final int currentVersion = Integer.parseInt(currentVersions[i]);

                    if (requiredVersion > currentVersion) {
                        return true;
                    }
                    else if (requiredVersion < currentVersion) {
                        return false;
                    }
                }
            }
            catch (final NumberFormatException e) {
                // バージョン番号に数字以外の文字列が入っていた場合。
                Logger.warn(e.getMessage());
            }

            return false;
        }
        else {
            // A value of -1 means no required code was set.
            if (requiredVersionCode != -1) {
                return (requiredVersionCode > info.versionCode);
            }
            return false;
        }
    }

    public void setUpdateMessage(final String updateMessage) {
        this.updateMessage = updateMessage;
    }

    public void setRequiredVersionCode(final int requiredVersionCode) {
        this.requiredVersionCode = requiredVersionCode;
    }

    public void setRequiredVersionName(String requiredVersionName) {
        this.requiredVersionName = requiredVersionName;
    }
}
