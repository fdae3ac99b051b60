/*
 * Turns every stored referrer record into its own map (availability, store, install-begin time,
 * referral time and referrer) and writes them as a JSON list through DynamicListStamp,
 * recollecting on each serialization.
 */
package ir.dorravo.messaging.stamp

import ir.dorravo.di.MetrixComponent
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.referrer.ReferrerData

internal object ReferrersListStamp : DynamicListStamp() {
    override val type = ParcelStampType.REFERRERS_LIST_STAMP
    private lateinit var metrix: MetrixComponent

    override fun collectStampData(): List<Map<String, Any?>> {
        metrix = MetrixInternals.getComponent()
            ?: throw MetrixException(
                "Error trying to retrieve Metrix instance in stamp data provider"
            )
        // Yields one map per record, in the order getAllReferrerData returns them; no records
        // gives an empty list rather than an error.
        return metrix.referrer()
            .getAllReferrerData()
            .map { referrerData: ReferrerData ->
                mapOf(
                    "available" to referrerData.availability,
                    "store" to referrerData.store,
                    "ibt" to referrerData.installBeginTime,
                    "referralTime" to referrerData.referralTime,
                    "referrer" to referrerData.referrer
                )
            }
    }
}
