/*
 * Reads the app's own package info from PackageManager on every call. When that lookup fails, each
 * member returns null or false.
 */
package ir.dorravo.internal.utils.common

import android.content.Context
import android.content.pm.PackageInfo

internal data class ApplicationDetails(
    val appVersion: String?,
    val packageName: String,
    val installationTime: Long,
    val lastUpdateTime: Long,
    val installer: String?
)

internal class ApplicationInfoHelper(private val context: Context) {

    /**
     * Any Exception, such as NameNotFoundException, becomes null instead of propagating.
     */
    private fun packageInfo(): PackageInfo? = try {
        context.packageManager.getPackageInfo(context.packageName, 0)
    } catch (e: Exception) {
        null
    }

    /**
     * An app that was never updated has the same first install and last update time.
     */
    val isFreshInstall: Boolean
        get() = packageInfo()?.let { it.firstInstallTime == it.lastUpdateTime } ?: false

    /**
     * getInstallerPackageName is deprecated, hence the suppression, and its result may be null.
     */
    @Suppress("DEPRECATION")
    fun getApplicationDetails(): ApplicationDetails? = packageInfo()?.let {
        ApplicationDetails(
            it.versionName,
            it.packageName,
            it.firstInstallTime,
            it.lastUpdateTime,
            context.packageManager.getInstallerPackageName(it.packageName)
        )
    }

    /**
     * longVersionCode combines the major and minor version codes into one Long.
     */
    fun getApplicationVersionCode(): Long? = packageInfo()?.longVersionCode
}
