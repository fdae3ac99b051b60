/*
 * Reports a single referrer record (availability, install-begin time, referral time and referrer
 * string) as a map. It is re-collected on each serialization, so a referrer that arrives later is
 * picked up.
 */
package ir.dorravo.messaging.stamp

import ir.dorravo.di.MetrixComponent
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals

internal object ReferrerInfoStamp : DynamicStamp() {
    override val type = ParcelStampType.REFERRER_INFO_STAMP
    private lateinit var metrix: MetrixComponent

    override fun collectStampData(): Map<String, Any?> {
        metrix = MetrixInternals.getComponent()
            ?: throw MetrixException(
                "Error trying to retrieve Metrix instance in stamp data provider"
            )
        val referrerData = metrix.referrer().getReferrerData()
        // Unlike ReferrersListStamp, this map has no store key.
        return mapOf(
            "available" to referrerData.availability,
            "ibt" to referrerData.installBeginTime,
            "referralTime" to referrerData.referralTime,
            "referrer" to referrerData.referrer
        )
    }
}
