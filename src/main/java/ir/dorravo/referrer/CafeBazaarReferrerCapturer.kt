/*
 * Requests referrer data from the CafeBazaar referrer client and forwards the outcome to the base
 * capturer: an available result is reported as a fetch success with its data, and an unavailable
 * one as a fetch failure.
 */
package ir.dorravo.referrer

import android.content.Context

import ir.dorravo.internal.log.Mlog
import ir.dorravo.referrer.cafebazaar.ReferrerClient
import ir.dorravo.referrer.cafebazaar.ReferrerListener
import ir.dorravo.referrer.internal.ReferrerLifecycle

// CafeBazaarReferrerCapturer is responsible for fetching referrer data of
// CafeBazaar store referrers, using its CafeBazaar Referrer API.
internal class CafeBazaarReferrerCapturer(
    referrerStore: ReferrerStore,
    referrerLifecycle: ReferrerLifecycle,
    context: Context
) : ReferrerCapturer(referrerStore, referrerLifecycle) {
    override val deviceStoreSource = DeviceStoreSourceType.CAFEBAZAAR
    /**
     * Created lazily, so the client is only built on the first capture request.
     */
    private val referrerClient: ReferrerClient by lazy {
        ReferrerClient(context)
    }

    override fun captureReferrerData() {
        Mlog.debug("Referrer", "Performing ${DeviceStoreSourceType.CAFEBAZAAR} referrer data request")
        // This method schedules no retry of its own; a single onNotAvailable callback ends the
        // attempt as a failure.
        referrerClient.fetchReferrerData(
            object : ReferrerListener {
                override fun onNotAvailable() {
                    onReferrerFetchFail()
                }

                override fun onAvailable(referrerData: ReferrerData) {
                    onReferrerFetchSuccess(referrerData)
                }
            }
        )
    }
}
