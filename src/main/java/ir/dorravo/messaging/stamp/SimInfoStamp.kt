/*
 * Builds a map of SIM details from the component's SIM helper, fetching the MetrixComponent on
 * each collection and throwing MetrixException if it is absent.
 */
package ir.dorravo.messaging.stamp

import ir.dorravo.di.MetrixComponent
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals

// SimInfoStamp generates an attribute with all SIM card information available,
// including IMSI, subscription IDs, carrier name, etc.
internal object SimInfoStamp : OneTimeComputedStamp() {
    override val type = ParcelStampType.SIM_INFO_STAMP
    private lateinit var metrix: MetrixComponent

    override fun collectStampData(): Map<String, Any?> {
        metrix = MetrixInternals.getComponent(MetrixComponent::class.java)
            ?: throw MetrixException("Error trying to retrieve Metrix instance in stamp data provider")
        return metrix.run {
            val userConfig = userConfiguration()
            val simInfo = simInfoHelper()
            // The IMSI and subscriber ID are each passed through ifDeviceIdCollectionEnabled on
            // the user configuration, while the active-subscription count and carrier are read
            // directly.
            mapOf(
                "imsi" to userConfig.ifDeviceIdCollectionEnabled { simInfo.getIMSI() },
                "subscriberId" to userConfig.ifDeviceIdCollectionEnabled { simInfo.subscriberId },
                "activeSubscription" to simInfo.activeSubscriptionInfoCountMax,
                "carrier" to simInfo.carrier
            )
        }
    }
}
