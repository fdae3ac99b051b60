// The short names that the SDK's code uses for the Play install-referrer client, handed on to
// com.android.installreferrer.
package com.najva.sdk

import android.content.Context
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails

typealias ss = InstallReferrerStateListener

class ps private constructor(private val client: InstallReferrerClient) {
    class Builder(private val context: Context) {
        fun a() = ps(InstallReferrerClient.newBuilder(context).build())
    }

    /** Starts the connection. */
    fun d(listener: ss) = client.startConnection(listener)

    /** The install referrer's details. */
    fun b() = ze0(client.installReferrer)

    /** Ends the connection. */
    fun a() = client.endConnection()

    companion object {
        fun c(context: Context) = Builder(context)
    }
}

class ze0(private val details: ReferrerDetails) {
    /** Install-begin time in seconds. */
    fun a(): Long = details.installBeginTimestampSeconds

    /** The referrer text. */
    fun b(): String? = details.installReferrer

    /** Referrer click time in seconds. */
    fun c(): Long = details.referrerClickTimestampSeconds
}
