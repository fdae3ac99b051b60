package ir.dorravo.internal.network

import ir.dorravo.internal.MetrixMoshi
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

internal object ServiceGenerator {

    /**
     * Read for each call, so replacing it points every service at another client. Redirects are
     * not followed, so a tracker's redirect reaches the caller with its Location.
     */
    var httpClient: OkHttpClient = OkHttpClient.Builder().followRedirects(false).build()

    /**
     * Calls go through httpClient when they are made, so a replaced client also serves services
     * created earlier.
     */
    fun <T> createService(baseUrl: String, service: Class<T>, moshi: MetrixMoshi): T =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .callFactory { httpClient.newCall(it) }
            .addConverterFactory(MoshiConverterFactory.create(moshi.moshi))
            .build()
            .create(service)
}
