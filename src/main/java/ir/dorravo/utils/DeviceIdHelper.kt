/*
 * Reads device and advertising identifiers, each through orNull, so a missing permission, class or
 * provider gives null instead of an exception. The advertising lookups load client classes by name
 * through reflection, which needs no compile-time dependency on those libraries. AdvertisingInfo
 * and OaidInfo carry each lookup's id and limit flag.
 */
package ir.dorravo.utils

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.provider.Settings

internal class AdvertisingInfo(val advertisingId: String?, val isLimitAdTrackingEnabled: Boolean?)

internal class OaidInfo(val oaid: String?, val isLimitedOaidTracking: Boolean?)

/**
 * Advertising ids come from the ad-service libraries when the app has them; they are looked up by
 * name, and are null without them.
 */
internal class DeviceIdHelper(private val context: Context) {

    /**
     * Read once at construction; the other ids below are read again on every access.
     */
    @SuppressLint("HardwareIds")
    val androidId: String? = orNull { Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) }

    /**
     * Null when the class is missing or any reflective call fails.
     */
    val googleAdvertisingInfo: AdvertisingInfo?
        get() = advertisingIdInfo("com.google.android.gms.ads.identifier.AdvertisingIdClient")
            ?.let { AdvertisingInfo(it.first, it.second) }

    /**
     * Unlike googleAdvertisingInfo, this is never null: a failed lookup gives an OaidInfo with
     * both fields null.
     */
    val oaidInfo: OaidInfo
        get() = advertisingIdInfo("com.huawei.hms.ads.identifier.AdvertisingIdClient")
            .let { OaidInfo(it?.first, it?.second) }

    val facebookAttributionId: String?
        get() = orNull {
            // Takes the aid column of the first row; no provider, no cursor or no row gives null.
            context.contentResolver.query(Uri.parse(FACEBOOK_ATTRIBUTION_URI), arrayOf("aid"), null, null, null)
                ?.use { if (it.moveToFirst()) it.getString(0) else null }
        }

    val amazonFireAdvertisingId: String?
        get() = orNull { Settings.Secure.getString(context.contentResolver, "advertising_id") }

    /**
     * Any non-zero setting reads as true; a missing setting makes getInt throw, which orNull turns
     * into null.
     */
    val amazonFireLimitAdTracking: Boolean?
        get() = orNull { Settings.Secure.getInt(context.contentResolver, "limit_ad_tracking") != 0 }

    /**
     * The id and the limit flag from `getAdvertisingIdInfo(context)` of the named client class.
     */
    private fun advertisingIdInfo(clientClass: String): Pair<String?, Boolean?>? = orNull {
        // invoke with a null receiver calls the method as static, passing the context as its one
        // argument.
        val info = Class.forName(clientClass).getMethod("getAdvertisingIdInfo", Context::class.java).invoke(null, context)
        // The id and flag are read by method name on the returned object; a failed call or cast
        // throws, and orNull then makes the whole pair null.
        info.javaClass.getMethod("getId").invoke(info) as String? to
            info.javaClass.getMethod("isLimitAdTrackingEnabled").invoke(info) as Boolean?
    }

    private companion object {
        const val FACEBOOK_ATTRIBUTION_URI = "content://com.facebook.katana.provider.AttributionIdProvider"
    }
}
