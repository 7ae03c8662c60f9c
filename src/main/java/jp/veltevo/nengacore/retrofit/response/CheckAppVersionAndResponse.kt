/*
 * Decides whether the installed app is older than the version string the server reports. A string
 * of digits only is read as a version code and compared with PackageInfo.versionCode. Any other
 * string is read as a dotted version name and compared with the installed versionName, segment by
 * segment, after any "-" suffix is removed.
 */
package jp.veltevo.nengacore.retrofit.response

import android.content.pm.PackageInfo
import app.util.Logger
import kotlin.math.min

/**
 * アプリのバージョンチェックレスポンスデータ
 */
data class CheckAppVersionAndResponse(
    /**
     * 最新のアプリバージョン
     * 数字のみの場合はバージョンコード、それ以外の場合はバージョン名です。
     * @return アプリバージョン
     */
    val version: String,

    var updateMessage: String?
) {
    fun getVersionCode(): Int? {
        // "405" gives 405. A digit string too large for Int gives null here and also null from
        // getVersionName, so isNeedVersionUp then returns false.
        return if (this.version.matches("^\\d+$".toRegex())) {
            this.version.toIntOrNull()
        } else null
    }

    fun getVersionName(): String? {
        // Uses the same regex, so at most one of the two getters returns non-null.
        return if (this.version.matches("^\\d+$".toRegex())) {
            null
        } else this.version
    }

    /**
     * 現在のバージョンよりアプリが新しいかチェックします。
     *
     *
     * バージョンコードが指定されている場合は `versionCode` でチェックします。
     *
     *
     * バージョンネームが指定されている場合は `versionName` でチェックします。
     *
     * @param packageInfo パッケージ情報
     * @return trueの場合、アプリが古い
     */
    fun isNeedVersionUp(packageInfo: PackageInfo): Boolean {
        val versionName = getVersionName()
        val versionCode = getVersionCode()
        if (versionName != null) {
            var currentVersionName = packageInfo.versionName
            if (currentVersionName != null) {
                // e.g. "2.3.0-debug" becomes "2.3.0" before the segments are split.
                if (currentVersionName.contains("-")) {
                    // バージョン名に余計な情報が含まれている場合
                    currentVersionName = currentVersionName.substring(0, currentVersionName.indexOf("-"))
                }

                // バージョンが増えている場合はtrue
                val currentVersions = currentVersionName.split(".")
                val latestVersions = versionName.split(".")
                // Shared segments are compared first; if they are equal, a nonzero extra segment in
                // the latest version (e.g. "2.3.1" against "2.3") returns true.
                val loop = min(currentVersions.size, latestVersions.size)
                for (i in 0 until loop) {
                    try {
                        // A non-numeric segment such as "3b" throws, is logged, and is treated as
                        // no update needed.
                        val currentVersion = currentVersions[i].toInt()
                        val latestVersion = latestVersions[i].toInt()
                        if (latestVersion > currentVersion) {
                            return true
                        } else if (latestVersion < currentVersion) {
                            return false
                        }
                    } catch (e: NumberFormatException) {
                        Logger.warn(e.message)
                        return false
                    }
                }
                // Non-numeric extra segments count as 0; e.g. "2.3.0" against "2.3" returns false.
                return latestVersions.drop(loop).any { (it.toIntOrNull() ?: 0) > 0 }
            }
        } else if (versionCode != null) {
            // Strictly greater only: an equal code means no update.
            return versionCode > packageInfo.versionCode
        }
        // Reached when the installed versionName is null, or when neither getter produced a value.
        return false
    }
}
