/*
 * Gathers a device profile once per process: OS name and version, language, hardware and build
 * details, CPU ABI, root status and screen metrics, plus advertising identifiers from several
 * sources. Three identifiers (IMEI, Android ID and MAC address) go through the user
 * configuration's device-id gate, while the advertising ids are read directly. The map is built on
 * first serialization and reused afterwards.
 */
package ir.dorravo.messaging.stamp

import android.annotation.SuppressLint

import ir.dorravo.di.MetrixComponent
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals

internal object DeviceInfoStamp : OneTimeComputedStamp() {
    override val type = ParcelStampType.DEVICE_INFO_STAMP
    private lateinit var metrix: MetrixComponent
    /**
     * Fixed value of the os key, sent whatever the device reports.
     */
    private const val ANDROID = "android"

    @SuppressLint("MissingPermission")
    override fun collectStampData(): Map<String, Any?> {
        metrix = MetrixInternals.getComponent()
            ?: throw MetrixException(
                "Error trying to retrieve Metrix instance in stamp data provider"
            )

        val deviceInfoProvider = metrix.deviceInfoProvider()
        val deviceInfoHelper = metrix.deviceInfoHelper()
        val deviceIdHelper = metrix.deviceIdHelper()
        val userConfig = metrix.userConfiguration()
        // The IMEI, Android ID and MAC lookups are passed as lambdas to
        // ifDeviceIdCollectionEnabled, which decides whether they run. When googleAdvertisingInfo
        // is null, androidAdId and limitAdEnabled both become null rather than throwing. screen is
        // nested as its own map.
        return mapOf(
            "os" to ANDROID,
            "osVersionName" to deviceInfoHelper.getOSVersion(),
            "osVersion" to deviceInfoHelper.getOSVersionCode(),
            "deviceLang" to deviceInfoProvider.getDeviceLanguage(),
            "imei" to userConfig.ifDeviceIdCollectionEnabled { deviceInfoProvider.getIMEI() },
            "androidId" to userConfig.ifDeviceIdCollectionEnabled { deviceIdHelper.androidId },
            "androidAdId" to deviceIdHelper.googleAdvertisingInfo?.advertisingId,
            "limitAdEnabled" to deviceIdHelper.googleAdvertisingInfo?.isLimitAdTrackingEnabled,
            "oaid" to deviceIdHelper.oaidInfo.oaid,
            "limitedOaid" to deviceIdHelper.oaidInfo.isLimitedOaidTracking,
            "facebookAttributionId" to deviceIdHelper.facebookAttributionId,
            "amazonAdvertisingId" to deviceIdHelper.amazonFireAdvertisingId,
            "amazonLimit" to deviceIdHelper.amazonFireLimitAdTracking,
            "model" to deviceInfoHelper.deviceModel,
            "brand" to deviceInfoHelper.deviceBrand,
            "manufacturer" to deviceInfoHelper.deviceManufacturer,
            "board" to deviceInfoProvider.getDeviceBoard(),
            "product" to deviceInfoProvider.getDeviceProduct(),
            "designName" to deviceInfoProvider.getDeviceDesignName(),
            "displayName" to deviceInfoProvider.getDeviceDisplayName(),
            "bootloaderVersion" to deviceInfoProvider.getDeviceBootloaderVersion(),
            "cpuAbi" to deviceInfoHelper.getCpuAbiFromSupportedAbis(),
            "macAddress" to userConfig.ifDeviceIdCollectionEnabled { deviceInfoProvider.getMacAddress() },
            "rooted" to deviceInfoHelper.isRooted,
            "screen" to deviceInfoProvider.getScreenInfo().toMap()
        )
    }
}
