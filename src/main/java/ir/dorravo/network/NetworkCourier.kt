/*
 * Wraps the ApiClient built for the analytics host and fills in the values each call needs.
 * postParcel takes the device-info stamp from the parcel and the first event's time in
 * milliseconds. It hands both to Authentication for the Authorization value, then posts the parcel
 * with the application ID, platform and SDK version headers.
 */
package ir.dorravo.network

import ir.dorravo.AttributionData
import ir.dorravo.Authentication
import ir.dorravo.UserInfoHolder
import ir.dorravo.internal.MetrixGlobals
import ir.dorravo.internal.MetrixMoshi
import ir.dorravo.internal.network.ServiceGenerator
import ir.dorravo.messaging.StampedParcel
import ir.dorravo.messaging.stamp.OneTimeComputedStamp
import ir.dorravo.messaging.stamp.ParcelStampType
import ir.dorravo.utils.removeNullValues

import retrofit2.Call

internal class NetworkCourier(
        private val userInfoHolder: UserInfoHolder,
        private val authentication: Authentication,
        moshi: MetrixMoshi
) {
    private val client = ServiceGenerator.createService(
            "https://analytics.dorravo.ir/",
            ApiClient::class.java,
            moshi
    )

    /**
     * Requires a DEVICE_INFO_STAMP that is a OneTimeComputedStamp; if none is present the !!
     * throws, and a stamp of another class fails the cast.
     */
    private fun getSendingDeviceInfo(parcel: StampedParcel): Map<String, Any?> =
            removeNullValues((parcel.stamps.find {
                it.type == ParcelStampType.DEVICE_INFO_STAMP
            }!! as OneTimeComputedStamp).parcelData)

    fun getAttributionInfo(): Call<AttributionData> = client.getAttributionInfo(MetrixGlobals.appId, userInfoHolder.userId)

    fun getDeeplink(trackerToken: String): Call<Void> = client.getDeeplink(trackerToken)

    fun postParcel(parcel: StampedParcel): Call<ResponseModel> {
        return client.postParcel(
                MetrixGlobals.appId,
                authentication.getAuthenticationValue(
                        getSendingDeviceInfo(parcel),
                        parcel.events[0].time.toMillis()
                ),
                "Android-flutter",
                "1.6.0",
                parcel
        )
    }
}
