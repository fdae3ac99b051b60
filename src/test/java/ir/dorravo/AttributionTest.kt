/*
 * Drives the SDK end to end under Robolectric against the harness's backend, covering user id
 * delivery, attribution retries and caching, deferred deeplinks, and re-attribution from view
 * intents. Each test starts the SDK with an app id and acts through MetrixApi. It then waits on
 * the backend's recorded parcels and answers, and passTime advances the clock to trigger retries.
 */
package ir.dorravo

import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AttributionTest : SdkHarness() {
    /**
     * The manifest entry every test starts the SDK with.
     */
    private val appId = AppManifest.MANIFEST_KEY_APP_ID to "app-3"

    /**
     * Reads userId from the user stamp of the given parcel, counting from zero.
     */
    private fun userStamp(parcel: Int) = (backend.parcels[parcel].stamp("user") as Map<*, *>)["userId"]

    @Test
    fun userIdReachesTheListenerAndLaterParcelsAlsoAfterARestart() {
        val received = mutableListOf<String>()
        startSdk(appId)
        MetrixApi.setUserIdListener { received.add(it) }
        MetrixApi.newEvent("first", null)
        waitUntil { received.isNotEmpty() }
        val userId = backend.givenUserIds.single()
        assertEquals(listOf(userId), received)
        // The first parcel went out before any user id existed, so its stamp has none.
        assertNull(userStamp(0))
        MetrixApi.newEvent("second", null)
        waitUntil { backend.parcels.size == 2 }
        // Later parcels carry the id that the backend returned.
        assertEquals(userId, userStamp(1))

        // After a restart, the id comes from storage: the new listener still hears it, and the
        // backend never issues a second one.
        restartSdk(appId)
        var late: String? = null
        MetrixApi.setUserIdListener { late = it }
        MetrixApi.newEvent("third", null)
        waitUntil { backend.parcels.size == 3 && late != null }
        assertEquals(userId, late)
        assertEquals(userId, userStamp(2))
        assertEquals(1, backend.givenUserIds.size)
    }

    @Test
    fun attributionIsRetriedWithBackoffUntilAttributedAndThenKept() {
        val received = mutableListOf<AttributionData>()
        startSdk(appId)
        MetrixApi.setOnAttributionChangedListener { received.add(it) }
        MetrixApi.newEvent("install", null)
        // The first answer is not attributed yet, and the listener gets an empty AttributionData.
        waitUntil { backend.attributionAnswers.size == 1 && received.size == 1 }
        assertEquals(AttributionData(), received[0])
        // A second attribution request follows after ten seconds.
        passTime(Duration.ofSeconds(10))
        waitUntil { backend.attributionAnswers.size == 2 }

        MetrixApi.setDefaultTracker("tracker-5")
        MetrixApi.newEvent("tracked", null)
        waitUntil { backend.parcels.size == 2 }
        // The next request falls 20 seconds after the second, so at 19 seconds there are still two
        // answers, and one more second brings the third.
        passTime(Duration.ofSeconds(19))
        assertEquals(2, backend.attributionAnswers.size)
        passTime(Duration.ofSeconds(1))
        waitUntil { received.size == 3 }
        assertEquals(listOf("NOT_ATTRIBUTED_YET", "NOT_ATTRIBUTED_YET", "ATTRIBUTED"), backend.attributionAnswers)
        assertEquals(AttributionData(trackerToken = "tracker-5", attributionStatus = AttributionStatus.ATTRIBUTED), received[2])
        MetrixApi.newEvent("attributed", null)
        waitUntil { backend.parcels.size == 3 }
        // Once attributed, the tracker token appears in later parcels' acquisition stamp.
        assertEquals("tracker-5", (backend.parcels[2].stamp("acquisition") as Map<*, *>)["trackerToken"])

        restartSdk(appId)
        var late: AttributionData? = null
        MetrixApi.setOnAttributionChangedListener { late = it }
        MetrixApi.newEvent("restarted", null)
        waitUntil { backend.parcels.size == 4 && late != null }
        // After the restart, the stored attributed result reaches the listener, and a minute
        // passes with no new attribution request.
        passTime(Duration.ofSeconds(60))
        assertEquals(3, backend.attributionAnswers.size)
        assertEquals(AttributionStatus.ATTRIBUTED, late!!.attributionStatus)
    }

    /** The deeplink that the listener was offered, and the activity that was started. */
    private fun deferredDeeplink(accept: Boolean): Pair<Uri?, Intent?> {
        // The backend maps this tracker to a deeplink, and the manifest gives the SDK the same
        // tracker.
        backend.registerDeeplink("tracker-d", "shop://product/9")
        startSdk(appId, AppManifest.MANIFEST_KEY_TRACKER_TOKEN to "tracker-d")
        var offered: Uri? = null
        // The listener's return value decides whether the SDK opens the link.
        MetrixApi.setOnDeeplinkResponseListener { offered = it; accept }
        MetrixApi.newEvent("install", null)
        waitUntil { offered != null }
        // nextStartedActivity is null when nothing was started.
        return offered to shadowOf(app).nextStartedActivity
    }

    @Test
    fun deferredDeeplinkIsOpenedWhenTheListenerAccepts() {
        val (offered, opened) = deferredDeeplink(accept = true)
        assertEquals(Uri.parse("shop://product/9"), offered)
        assertEquals(Intent.ACTION_VIEW, opened!!.action)
        assertEquals(offered, opened.data)
    }

    @Test
    fun declinedDeferredDeeplinkIsNotOpened() {
        // Declining leaves no started activity.
        assertNull(deferredDeeplink(accept = false).second)
    }

    @Test
    fun viewDeeplinkWithMetrixTokenCallsForReAttribution() {
        startSdk(appId)
        // Only this intent counts: it is a VIEW intent with a metrix_token. The next one has no
        // token, and the one after is not VIEW.
        Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("shop://open?metrix_token=T1"))).setup()
        Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("mailto:someone"))).setup()
        Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN, Uri.parse("shop://open?metrix_token=T2"))).setup()
        MetrixApi.newEvent("after", null)
        // Waiting for the later custom event's parcel gives the earlier system events time to
        // reach the backend.
        waitUntil { eventsOfType("custom").isNotEmpty() }

        val messages = eventsOfType("metrixMessage")
        // Exactly one re-attribution message arrived, carrying token T1.
        assertEquals(listOf(mapOf("metrixToken" to "T1")), messages.map { it["data"] })
        assertTrue(messages.all { it["name"] == "reAttribution" })
    }
}
