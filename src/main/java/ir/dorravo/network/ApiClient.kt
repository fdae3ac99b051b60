package ir.dorravo.network

import com.najva.sdk.c7
import com.najva.sdk.e6
import com.najva.sdk.iq
import com.najva.sdk.k80
import com.najva.sdk.lq
import com.najva.sdk.t70
import com.najva.sdk.xo

import ir.dorravo.AttributionData
import ir.dorravo.messaging.Parcel

internal interface ApiClient {
    @xo("/apps/{appId}/users/{userId}/attribution-info")
    fun getAttributionInfo(@k80("appId") appId: String, @k80("userId") userId: String): c7<AttributionData>

    /**
     * This is a full URL rather than a path, so the request goes to the tracker host instead of
     * the base address NetworkCourier creates the client with.
     */
    @xo("https://tracker.dorravo.ir/{metrixTracker}")
    fun getDeeplink(@k80("metrixTracker") metrixTracker: String): c7<Void>

    /**
     * NetworkCourier.postParcel supplies the header values; a null Authorization, when no SDK
     * signature is set, is left out.
     */
    @t70("/v3/engagement_event")
    @lq("Content-Type: application/json")
    fun postParcel(@iq("X-Application-Id") appId: String,
                   @iq("Authorization") authorization: String?,
                   @iq("MTX-Platform") platform: String,
                   @iq("MTX-SDK-Version") version: String,
                   @e6 body: Parcel): c7<ResponseModel>
}
