/*
 * Keeps at most one stored referrer record per store, so a newer answer replaces the older one.
 */
package ir.dorravo.referrer

import ir.dorravo.internal.MetrixStorage

/**
 * Each store's stored answer.
 */
internal class ReferrerStore(metrixStorage: MetrixStorage) {
    private val referrers = metrixStorage.createStoredList("referrers", ReferrerData::class.java)

    /**
     * True once any record for the store exists, whether or not its referrer was available.
     */
    fun referrerRetrieved(source: DeviceStoreSourceType) = referrers.any { it.store == source.name }

    fun storeReferrerData(referrerData: ReferrerData) {
        // Dropping earlier records of the same store first keeps only the newest one.
        referrers.removeAll(referrers.filter { it.store == referrerData.store })
        referrers.add(referrerData)
    }

    /**
     * Google Play's record; unavailable until it answers.
     */
    fun getReferrerData(): ReferrerData =
        referrers.find { it.store == DeviceStoreSourceType.GOOGLE_PLAY.name }
            ?: ReferrerData(false, DeviceStoreSourceType.GOOGLE_PLAY.name, null, null, null)

    /**
     * A separate list, so the caller doesn't see later stores.
     */
    fun getAllReferrerData(): List<ReferrerData> = referrers.toList()
}
