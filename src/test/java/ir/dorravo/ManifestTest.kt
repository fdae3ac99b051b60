package ir.dorravo

import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ManifestTest : SdkHarness() {
    private val appId = AppManifest.MANIFEST_KEY_APP_ID to "app-m"

    private fun stamp(parcel: Int, name: String) = backend.parcels[parcel].stamp(name) as Map<*, *>

    @Test
    fun blankAppIdStartsNothing() {
        startSdk(AppManifest.MANIFEST_KEY_APP_ID to "  ")
        resume(MainActivity::class.java)
        MetrixApi.newEvent("ignored", null)
        settle()

        assertNull(MetrixApi.getMetrixOrFail(null))
        assertEquals(0, server.requestCount)
        assertTrue(ShadowLog.getLogs().any { it.msg == "Invalid appId provided in application manifest" })
    }

    @Test
    fun manifestTrackerAndStoreAreSentAndSetStoreChangesIt() {
        startSdk(appId, AppManifest.MANIFEST_KEY_TRACKER_TOKEN to "tracker-m", AppManifest.MANIFEST_KEY_STORE to "bazaar")
        MetrixApi.newEvent("first", null)
        waitUntil { backend.parcels.isNotEmpty() }
        MetrixApi.setStore("myket")
        MetrixApi.newEvent("second", null)
        waitUntil { backend.parcels.size == 2 }

        assertEquals(mapOf("trackerToken" to "tracker-m", "store" to "bazaar"), stamp(0, "systemAttributes"))
        assertEquals(mapOf("trackerToken" to "tracker-m", "store" to "myket"), stamp(1, "systemAttributes"))
    }

    @Test
    fun deviceIdsAreLeftOutOnlyWhenCollectionIsDisabled() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "android-9")
        startSdk(appId, AppManifest.MANIFEST_KEY_DEVICE_ID_COLLECTION_ENABLED to false)
        MetrixApi.newEvent("off", null)
        waitUntil { backend.parcels.isNotEmpty() }
        restartSdk(appId)
        MetrixApi.newEvent("default", null)
        waitUntil { backend.parcels.size == 2 }

        assertFalse("androidId" in stamp(0, "device"))
        assertEquals("android-9", stamp(1, "device")["androidId"])
        assertEquals(listOf("android", 35.0), listOf(stamp(1, "device")["os"], stamp(1, "device")["osVersion"]))
        assertEquals(app.packageName, stamp(1, "app")["packageName"])
        assertTrue("connectionType" in stamp(1, "connection") && "timestamp" in stamp(1, "config"))
    }
}
