/*
 * Reads build facts about the device straight from Build on each access, and checks for root by
 * build tags and a few known su paths.
 */
package ir.dorravo.utils

import android.os.Build
import java.io.File

internal class DeviceInfoHelper {
    val deviceModel: String? get() = Build.MODEL
    val deviceBrand: String? get() = Build.BRAND
    val deviceManufacturer: String? get() = Build.MANUFACTURER

    /**
     * Test-signed builds and an `su` binary on the usual paths count as rooted.
     */
    val isRooted: Boolean
        get() = Build.TAGS?.contains("test-keys") == true ||
            listOf("/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk").any { File(it).exists() }

    fun getOSVersion(): String? = Build.VERSION.RELEASE

    fun getOSVersionCode(): Int = Build.VERSION.SDK_INT

    /**
     * The first supported ABI is the preferred one; an empty array gives null.
     */
    fun getCpuAbiFromSupportedAbis(): String? = Build.SUPPORTED_ABIS.firstOrNull()
}
