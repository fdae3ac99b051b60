/*
 * Reads SIM and subscription details through the telephony and subscription services, which are
 * looked up again on each access.
 */
package ir.dorravo.utils

import android.annotation.SuppressLint
import android.content.Context
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager

@SuppressLint("MissingPermission", "HardwareIds")
internal class SimInfoHelper(private val context: Context) {
    private val telephony get() = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
    private val subscriptionManager get() = context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as? SubscriptionManager

    /**
     * Null without the needed permission, since the read throws and orNull absorbs it.
     */
    fun getIMSI(): String? = orNull { telephony?.subscriberId }

    /**
     * The default subscription id, or null when the system reports an invalid one.
     */
    val subscriberId: Int?
        get() = SubscriptionManager.getDefaultSubscriptionId().takeIf { it != SubscriptionManager.INVALID_SUBSCRIPTION_ID }

    val activeSubscriptionInfoCountMax: Int?
        get() = orNull { subscriptionManager?.activeSubscriptionInfoCountMax }

    /**
     * Name of the current network operator; null when the service is missing.
     */
    val carrier: String?
        get() = orNull { telephony?.networkOperatorName }
}
