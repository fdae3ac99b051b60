/*
 * Reads install referrer data from the AppGallery content provider: after checking that the
 * authority resolves, it queries with the app's package name and turns the first row into
 * ReferrerData, reporting any other outcome as a fetch failure.
 */
package ir.dorravo.referrer

import android.content.Context
import android.database.Cursor
import android.net.Uri

import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.utils.common.Time
import ir.dorravo.referrer.internal.ReferrerLifecycle
import ir.dorravo.referrer.utils.resolveContentProvider

import java.util.concurrent.TimeUnit

// HuaweiReferrerCapturer is responsible for fetching referrer data from
// Huawei AppGallery store using its referrer data provider.
internal class HuaweiReferrerCapturer(
    referrerStore: ReferrerStore,
    referrerLifecycle: ReferrerLifecycle,
    private val context: Context
) : ReferrerCapturer(referrerStore, referrerLifecycle) {
    override val deviceStoreSource: DeviceStoreSourceType = DeviceStoreSourceType.HUAWEI

    override fun captureReferrerData() {
        Mlog.debug("Referrer", "Performing ${DeviceStoreSourceType.HUAWEI} referrer data request")
        if (!context.resolveContentProvider(REFERRER_PROVIDER_AUTHORITY)) {
            onReferrerFetchFail()
            return
        }

        var cursor: Cursor? = null
        val contentURI = Uri.parse(REFERRER_PROVIDER_URI)
        val contentResolver = context.contentResolver
        try {
            cursor = contentResolver.query(contentURI, null, null,
                arrayOf(context.applicationContext.packageName), null)
            // A null cursor and an empty result both count as failure.
            if (cursor != null && cursor.moveToFirst()) {
                onReferrerFetchSuccess(
                    ReferrerData(
                        true,
                        DeviceStoreSourceType.HUAWEI.name,
                        Time(cursor.getString(2).toLong(), TimeUnit.SECONDS),
                        Time(cursor.getString(1).toLong(), TimeUnit.SECONDS),
                        cursor.getString(0)
                    )
                )
            } else {
                onReferrerFetchFail()
            }
        } catch (e: Exception) {
            onReferrerFetchFail()
        } finally {
            // Closing in finally releases the cursor after success, empty results and parse
            // failures alike.
            cursor?.close()
        }
    }

    private companion object {
        private const val REFERRER_PROVIDER_AUTHORITY = "com.huawei.appmarket.commondata"
        private const val REFERRER_PROVIDER_URI = "content://$REFERRER_PROVIDER_AUTHORITY/item/5"
    }
}
