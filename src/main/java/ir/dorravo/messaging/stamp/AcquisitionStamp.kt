/*
 * Reports the current attribution (source, campaign, ad set, ad, tracker token, sub-id) as a flat
 * map. As a DynamicStamp, it is collected again on each serialization, so a later attribution
 * result shows up in later stamps.
 */
package ir.dorravo.messaging.stamp

import android.annotation.SuppressLint

import ir.dorravo.di.MetrixComponent
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals

internal object AcquisitionStamp : DynamicStamp() {
    override val type = ParcelStampType.ACQUISITION_INFO_STAMP
    private lateinit var metrix: MetrixComponent

    @SuppressLint("MissingPermission")
    override fun collectStampData(): Map<String, Any?> {
        // The component is looked up on each call; when none exists yet this throws
        // MetrixException, which propagates out of toJson.
        metrix = MetrixInternals.getComponent()
            ?: throw MetrixException(
                "Error trying to retrieve Metrix instance in stamp data provider"
            )
        val attributionData = metrix.attributionManager().attributionData
        return mapOf(
            "source" to attributionData.acquisitionSource,
            "campaign" to attributionData.acquisitionCampaign,
            "adSet" to attributionData.acquisitionAdSet,
            "ad" to attributionData.acquisitionAd,
            "trackerToken" to attributionData.trackerToken,
            "subId" to attributionData.acquisitionSubId
        )
    }
}
