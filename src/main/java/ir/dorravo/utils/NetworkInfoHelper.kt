/*
 * Classifies the active network as wifi, mobile or none and gathers details for it: the access
 * point's BSSID for wifi, or the data network type, generation, operator codes and cell ids for
 * mobile. Each read goes through orNull, defined at the end, so a missing service or permission
 * leaves a field null rather than failing.
 */
package ir.dorravo.utils

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager
import android.telephony.gsm.GsmCellLocation

/**
 * name is the type's label; each subclass fixes it to mobile, wifi or none.
 */
internal sealed class NetworkType(val name: String) {
    class Mobile(
        val dataNetwork: String?,
        val generation: String?,
        val mnc: String?,
        val mcc: String?,
        val cid: Int?,
        val lac: Int?
    ) : NetworkType("mobile")

    class Wifi(val bssid: String?) : NetworkType("wifi")

    object None : NetworkType("none")
}

/**
 * A value that the device or a missing permission withholds is null.
 */
@Suppress("DEPRECATION")
internal class NetworkInfoHelper(private val context: Context) {

    /**
     * With no active network or no capabilities, the type is None. Wifi is checked before
     * cellular, so a network with both transports counts as wifi, and any other transport falls to
     * None.
     */
    fun getNetworkType(): NetworkType {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val capabilities = orNull { connectivityManager?.getNetworkCapabilities(connectivityManager.activeNetwork) }
        return when {
            capabilities == null -> NetworkType.None
            // The BSSID is read from the application context's wifi service.
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkType.Wifi(
                orNull { (context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager)?.connectionInfo?.bssid }
            )
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> mobileNetwork()
            else -> NetworkType.None
        }
    }

    @SuppressLint("MissingPermission")
    private fun mobileNetwork(): NetworkType.Mobile {
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        // The operator string is MCC then MNC: "43211" gives mcc "432" and mnc "11". A string of
        // three or fewer characters gives null for both.
        val operator = telephony?.networkOperator.orEmpty()
        // The raw network type constant, kept as its number in string form and mapped to a
        // generation.
        val dataNetwork = orNull { telephony?.dataNetworkType }
        // Only a GSM cell location yields cid and lac; any other kind leaves both null.
        val cellLocation = orNull { telephony?.cellLocation as? GsmCellLocation }
        return NetworkType.Mobile(
            dataNetwork = dataNetwork?.toString(),
            generation = dataNetwork?.let(::generation),
            mnc = operator.takeIf { it.length > 3 }?.substring(3),
            mcc = operator.takeIf { it.length > 3 }?.substring(0, 3),
            cid = cellLocation?.cid,
            lac = cellLocation?.lac
        )
    }

    /**
     * Maps each network type constant to its generation; any constant not listed gives null.
     */
    private fun generation(networkType: Int): String? = when (networkType) {
        TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA,
        TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GSM -> "2G"
        TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A,
        TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA,
        TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSPAP,
        TelephonyManager.NETWORK_TYPE_TD_SCDMA -> "3G"
        // IWLAN is counted as 4G here.
        TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_IWLAN -> "4G"
        TelephonyManager.NETWORK_TYPE_NR -> "5G"
        else -> null
    }
}

/**
 * The value, or null when reading it throws, as it does for a permission the app lacks.
 */
internal inline fun <T> orNull(read: () -> T?): T? = try {
    // A read that returns null and one that throws look the same to the caller.
    read()
} catch (e: Exception) {
    // Only Exception is caught; an Error still propagates.
    null
}
