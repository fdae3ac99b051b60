package ir.dorravo

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest : SdkHarness() {

    @Test
    fun startedSdkReportsTheSessionStartWithAllStamps() {
        startSdk(AppManifest.MANIFEST_KEY_APP_ID to "app-id-1")
        resume(MainActivity::class.java)
        waitUntil { backend.parcels.isNotEmpty() }

        val request = server.takeRequest()
        assertEquals("POST", request.method)
        assertEquals("/v3/engagement_event", request.path)
        assertEquals("app-id-1", request.getHeader("X-Application-Id"))
        val parcel = backend.parcels.first()
        assertEquals(listOf("sessionStart"), parcel.events.map { it["type"] })
        assertEquals(
            setOf("acquisition", "app", "config", "connection", "device", "location", "referrer", "referrers", "sim", "systemAttributes", "user"),
            (parcel.body["metaData"] as Map<*, *>).keys
        )
    }

    @Test
    fun withoutAppIdNothingIsRegisteredOrSent() {
        startSdk()
        resume(MainActivity::class.java)
        MetrixApi.newEvent("purchase", null)
        settle()
        Thread.sleep(200)
        settle()

        assertTrue(server.requestCount == 0)
        assertEquals(null, MetrixApi.getMetrixOrFail(null))
    }
}
