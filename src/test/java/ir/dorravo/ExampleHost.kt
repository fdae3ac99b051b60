package ir.dorravo

import ir.dorravo.messaging.RevenueCurrency
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.Duration

/**
 * A host app's part, run by Robolectric against the stand-in back end:
 * `mvn -B test -Dtest=ExampleHost -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHost : SdkHarness() {

    @Test
    fun run() {
        var attribution: AttributionData? = null
        startSdk(AppManifest.MANIFEST_KEY_APP_ID to "example-app", AppManifest.MANIFEST_KEY_TRACKER_TOKEN to "example-tracker")
        val activity = resume(MainActivity::class.java)
        MetrixApi.newEvent("purchase", mapOf("item" to "book"))
        MetrixApi.newRevenue("order", 120000.0, RevenueCurrency.IRR, "order-1")
        MetrixApi.setOnAttributionChangedListener { attribution = it }
        activity.pause()
        passTime(Duration.ofSeconds(31))
        waitUntil { eventsOfType("sessionStop").isNotEmpty() && attribution != null }

        backend.events.forEach { event ->
            println("event ${event["type"]}: " + event.filterKeys { it !in setOf("type", "id", "sessionId", "time") })
        }
        println("user id given: ${backend.givenUserIds}")
        println("attribution answered: ${backend.attributionAnswers}")
        println("listener got: $attribution")
    }
}
