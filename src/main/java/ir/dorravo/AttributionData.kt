/*
 * AttributionData is the body of an attribution reply. Every field defaults to null, so Moshi
 * fills only the keys the reply carries.
 */
package ir.dorravo

import com.squareup.moshi.JsonClass

enum class AttributionStatus {
    ATTRIBUTED,
    NOT_ATTRIBUTED_YET
}

/**
 * The body of the attribution-info reply.
 */
@JsonClass(generateAdapter = true)
data class AttributionData(
    val acquisitionSource: String? = null,
    val acquisitionCampaign: String? = null,
    val acquisitionAdSet: String? = null,
    val acquisitionAd: String? = null,
    val acquisitionSubId: String? = null,
    val trackerToken: String? = null,
    val attributionStatus: AttributionStatus? = null
)
