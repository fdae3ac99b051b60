/*
 * Lets each store-specific subclass fetch its referrer while sharing the bookkeeping. capture
 * skips the fetch once a record for the store exists. Both callbacks store a record and report the
 * store as answered to the lifecycle, which releases waiting event sends once all stores have
 * answered.
 */
package ir.dorravo.referrer

import ir.dorravo.internal.log.Mlog
import ir.dorravo.referrer.internal.ReferrerLifecycle

/**
 * Asks one store for the install referrer, once per install: its answer is stored.
 */
internal abstract class ReferrerCapturer(
    private val referrerStore: ReferrerStore,
    private val referrerLifecycle: ReferrerLifecycle
) {
    abstract val deviceStoreSource: DeviceStoreSourceType

    /**
     * Implementations must end by calling one of the two callbacks; otherwise the lifecycle never
     * counts this store as answered and event sends stay queued.
     */
    abstract fun captureReferrerData()

    fun capture() {
        // Any stored record counts, including the unavailable one written on failure, so a store
        // that failed is not asked again.
        if (referrerStore.referrerRetrieved(deviceStoreSource)) {
            referrerLifecycle.referrerAnswered(deviceStoreSource)
        } else {
            captureReferrerData()
        }
    }

    fun onReferrerFetchSuccess(referrerData: ReferrerData) {
        Mlog.debug("Referrer", "Referrer data captured", "Store" to deviceStoreSource, "Referrer" to referrerData.referrer)
        referrerStore.storeReferrerData(referrerData)
        referrerLifecycle.referrerAnswered(deviceStoreSource)
    }

    fun onReferrerFetchFail() {
        Mlog.debug("Referrer", "Referrer data is not available", "Store" to deviceStoreSource)
        // The unavailable record carries the store's name and nulls, which keeps later captures
        // from fetching again.
        referrerStore.storeReferrerData(ReferrerData(false, deviceStoreSource.name, null, null, null))
        referrerLifecycle.referrerAnswered(deviceStoreSource)
    }
}
