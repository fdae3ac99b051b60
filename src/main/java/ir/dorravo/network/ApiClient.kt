/*
 * Declares the Retrofit endpoints: the attribution lookup and parcel posting resolve against the
 * base URL chosen when the service is created, while the deeplink call targets its own host.
 */
package ir.dorravo.network

import ir.dorravo.AttributionData
import ir.dorravo.messaging.Parcel

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

internal interface ApiClient {
    @GET("/apps/{appId}/users/{userId}/attribution-info")
    fun getAttributionInfo(@Path("appId") appId: String, @Path("userId") userId: String): Call<AttributionData>

    /**
     * A full URL here replaces the service's base URL, so this request goes to the tracker host
     * with the token as its path.
     */
    @GET("https://tracker.dorravo.ir/{metrixTracker}")
    fun getDeeplink(@Path("metrixTracker") metrixTracker: String): Call<Void>

    /**
     * NetworkCourier.postParcel supplies the header values; a null Authorization, when no SDK
     * signature is set, is left out.
     */
    @POST("/v3/engagement_event")
    @Headers("Content-Type: application/json")
    fun postParcel(@Header("X-Application-Id") appId: String,
                   @Header("Authorization") authorization: String?,
                   @Header("MTX-Platform") platform: String,
                   @Header("MTX-SDK-Version") version: String,
                   @Body body: Parcel): Call<ResponseModel>
}
