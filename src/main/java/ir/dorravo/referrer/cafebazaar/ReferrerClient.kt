/*
 * Fetches the install referrer from a store's content provider synchronously and reports it
 * through ReferrerListener. It calls onAvailable with a filled ReferrerData, or onNotAvailable
 * when the provider is missing, returns no row or fails.
 */
package ir.dorravo.referrer.cafebazaar

import android.content.Context
import android.net.Uri
import ir.dorravo.internal.utils.common.Time
import ir.dorravo.referrer.DeviceStoreSourceType
import ir.dorravo.referrer.ReferrerData
import ir.dorravo.referrer.utils.resolveContentProvider
import java.util.concurrent.TimeUnit

/**
 * Each fetch calls exactly one of these.
 */
internal interface ReferrerListener {
    fun onAvailable(referrerData: ReferrerData)
    fun onNotAvailable()
}

/**
 * Reads CafeBazaar's referrer provider: the first row for the app's package holds the referrer,
 * the click time and the install-begin time, in seconds.
 */
internal class ReferrerClient(private val context: Context) {

    fun fetchReferrerData(listener: ReferrerListener) {
        // Without the provider installed, the listener hears not-available at once and no query
        // runs.
        if (!context.resolveContentProvider(REFERRER_PROVIDER_AUTHORITY)) return listener.onNotAvailable()
        // Any exception from the query or from parsing, such as a non-numeric time column, ends as
        // not-available. The time columns are read as strings of seconds: "120" becomes a Time of
        // 120 seconds.
        val referrerData = try {
            context.contentResolver.query(
                Uri.parse("content://$REFERRER_PROVIDER_AUTHORITY/referrer"), null, null,
                arrayOf(context.packageName), null
            )?.use { cursor ->
                if (!cursor.moveToFirst()) null
                else ReferrerData(
                    true,
                    DeviceStoreSourceType.CAFEBAZAAR.name,
                    Time(cursor.getString(2).toLong(), TimeUnit.SECONDS),
                    Time(cursor.getString(1).toLong(), TimeUnit.SECONDS),
                    cursor.getString(0)
                )
            }
        } catch (e: Exception) {
            null
        }
        // A null cursor, an empty result and a failure all leave referrerData null and reach
        // onNotAvailable; onAvailable returns Unit, so the elvis branch never follows it.
        referrerData?.let(listener::onAvailable) ?: listener.onNotAvailable()
    }

    private companion object {
        /**
         * Authority of the store's referrer provider; the query path is /referrer under it.
         */
        const val REFERRER_PROVIDER_AUTHORITY = "com.farsitel.bazaar.referrer"
    }
}
