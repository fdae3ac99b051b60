package ir.dorravo.network

import com.squareup.moshi.JsonClass

/**
 * The reply to a posted parcel.
 */
@JsonClass(generateAdapter = true)
internal class ResponseModel(val userId: String? = null)
