package ir.dorravo

import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.ProviderInfo
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import com.android.installreferrer.api.ReferrerDetails
import ir.dorravo.referrer.GooglePlayReferrerCapturer
import ir.dorravo.referrer.ReferrerStore_Provider
import ir.dorravo.referrer.internal.ReferrerLifecycle_Provider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A store's referrer provider: one row of referrer, click seconds and install-begin seconds. */
class StoreReferrerProvider : ContentProvider() {
    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?) =
        MatrixCursor(arrayOf("referrer", "click", "install")).apply { addRow(arrayOf("from=${uri.authority}", "1700000100", "1700000200")) }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class ReferrerTest : SdkHarness() {
    private val appId = AppManifest.MANIFEST_KEY_APP_ID to "app-r"
    private val huawei = "com.huawei.appmarket.commondata"
    private val cafeBazaar = "com.farsitel.bazaar.referrer"

    private fun installStoreProviders(vararg authorities: String) {
        shadowOf(app.packageManager).addOrUpdateProvider(ProviderInfo().apply {
            authority = authorities.joinToString(";")
            packageName = app.packageName
            name = StoreReferrerProvider::class.java.name
        })
        authorities.forEach { Robolectric.setupContentProvider(StoreReferrerProvider::class.java, it) }
    }

    private fun sentReferrers(parcel: Int) =
        (backend.parcels[parcel].stamp("referrers") as List<*>).associateBy { (it as Map<*, *>)["store"] }

    @Test
    fun storeProvidersAnswersAreSentWithTheirTimes() {
        installStoreProviders(huawei, cafeBazaar)
        startSdk(appId)
        MetrixApi.newEvent("install", null)
        waitUntil { backend.parcels.isNotEmpty() }

        val referrers = sentReferrers(0)
        for ((store, authority) in listOf("HUAWEI" to huawei, "CAFEBAZAAR" to cafeBazaar)) {
            assertEquals(
                mapOf("available" to true, "store" to store, "ibt" to 1700000200000.0, "referralTime" to 1700000100000.0, "referrer" to "from=$authority"),
                referrers[store]
            )
        }
        assertEquals(mapOf("available" to false, "store" to "GOOGLE_PLAY"), referrers["GOOGLE_PLAY"])
        assertEquals(mapOf("available" to false), backend.parcels[0].stamp("referrer"))
    }

    @Test
    fun withoutProvidersEveryStoreIsUnavailableAndNotAskedAgainAfterARestart() {
        startSdk(appId)
        MetrixApi.newEvent("install", null)
        waitUntil { backend.parcels.isNotEmpty() }
        installStoreProviders(huawei)
        restartSdk(appId)
        MetrixApi.newEvent("restarted", null)
        waitUntil { backend.parcels.size == 2 }

        for (parcel in 0..1) {
            assertEquals(setOf("GOOGLE_PLAY", "CAFEBAZAAR", "HUAWEI"), sentReferrers(parcel).keys)
            assertEquals(listOf(false, false, false), sentReferrers(parcel).values.map { (it as Map<*, *>)["available"] })
        }
    }

    @Test
    fun googlePlayDetailsReachTheReferrerStamp() {
        startSdk(appId)
        val details = Bundle().apply {
            putString("install_referrer", "utm_source=play")
            putLong("referrer_click_timestamp_seconds", 1700000300)
            putLong("install_begin_timestamp_seconds", 1700000400)
        }
        GooglePlayReferrerCapturer(ReferrerStore_Provider.get(), ReferrerLifecycle_Provider.get(), app)
            .onReferrerDataRetrieved(ReferrerDetails(details))
        MetrixApi.newEvent("install", null)
        waitUntil { backend.parcels.isNotEmpty() }

        assertEquals(
            mapOf("available" to true, "ibt" to 1700000400000.0, "referralTime" to 1700000300000.0, "referrer" to "utm_source=play"),
            backend.parcels[0].stamp("referrer")
        )
    }
}
