/*
 * Describes the host app: version code and name, package name, install and last-update times and
 * installer, plus a fixed SDK version and engine name. As a OneTimeComputedStamp, it is collected
 * on first use and the same map is reused afterwards, so an app update within the process is not
 * reflected.
 */
package ir.dorravo.messaging.stamp

import ir.dorravo.Constants
import ir.dorravo.di.MetrixComponent
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals

internal object AppInfoStamp : OneTimeComputedStamp() {
    override val type = ParcelStampType.APP_INFO_STAMP
    private lateinit var metrix: MetrixComponent

    override fun collectStampData(): Map<String, Any?> {
        metrix = MetrixInternals.getComponent()
            ?: throw MetrixException(
                "Error trying to retrieve Metrix instance in stamp data provider"
            )
        val applicationInfoHelper = metrix.applicationInfoHelper()
        // May be null; every key read from it then maps to null, while versionCode, sdkVersion and
        // engineName are still filled.
        val applicationInfo = applicationInfoHelper.getApplicationDetails()
        return mapOf(
            "versionCode" to applicationInfoHelper.getApplicationVersionCode(),
            "versionName" to applicationInfo?.appVersion,
            "packageName" to applicationInfo?.packageName,
            "sdkVersion" to "1.6.0",
            "fit" to applicationInfo?.installationTime,
            "lut" to applicationInfo?.lastUpdateTime,
            "engineName" to Constants.MetrixInfo.ENGINE_NAME,
            "installer" to applicationInfo?.installer
        )
    }
}
