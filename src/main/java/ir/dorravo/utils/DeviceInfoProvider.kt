/*
 * Reads further device details on demand: language, build fields, telephony id, wifi MAC and
 * screen size. Reads that can need permissions are wrapped in orNull.
 */
package ir.dorravo.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import java.net.NetworkInterface
import java.util.Locale

/**
 * Current display metrics in pixels plus density; toMap keys match the field names.
 */
internal class ScreenInfo(val width: Int, val height: Int, val densityDpi: Int) {
    fun toMap(): Map<String, Any?> = mapOf("width" to width, "height" to height, "densityDpi" to densityDpi)
}

internal class DeviceInfoProvider(private val context: Context) {

    /**
     * Language code only, without the country.
     */
    fun getDeviceLanguage(): String = Locale.getDefault().language

    /**
     * Without the phone permission or a telephony service, this gives null rather than throwing.
     */
    @SuppressLint("MissingPermission", "HardwareIds")
    @Suppress("DEPRECATION")
    fun getIMEI(): String? = orNull { (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.deviceId }

    fun getDeviceBoard(): String? = Build.BOARD

    fun getDeviceProduct(): String? = Build.PRODUCT

    fun getDeviceDesignName(): String? = Build.DEVICE

    fun getDeviceDisplayName(): String? = Build.DISPLAY

    fun getDeviceBootloaderVersion(): String? = Build.BOOTLOADER

    /**
     * The wifi interface's hardware address, as colon separated hex.
     */
    fun getMacAddress(): String? = orNull {
        // Each byte becomes two lowercase hex digits, so bytes 0x0A and 0xFF give "0a:ff"; no
        // wlan0 or no address gives null.
        NetworkInterface.getByName("wlan0")?.hardwareAddress?.joinToString(":") { "%02x".format(it) }
    }

    /**
     * Read from the context's resources on every call.
     */
    fun getScreenInfo(): ScreenInfo = context.resources.displayMetrics.let {
        ScreenInfo(it.widthPixels, it.heightPixels, it.densityDpi)
    }
}
