package util

import android.content.Context

object AppInfo {

    /** The app's version name, or "" when it can't be read. */
    fun getVersion(context: Context?): String {
        context ?: return ""
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            ""
        }
    }
}
