package ir.dorravo

import ir.dorravo.session.SessionIdProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SessionTest : SdkHarness() {
    private val appId = AppManifest.MANIFEST_KEY_APP_ID to "app"

    @Test
    fun sessionStartsFlowsEndsAndTheNextOneIsNumbered() {
        val sessionIds = mutableListOf<String>()
        val sessionNumbers = mutableListOf<Int>()
        startSdk(appId)
        MetrixApi.setSessionIdListener { sessionIds.add(it) }
        MetrixApi.setSessionNumberListener { sessionNumbers.add(it) }
        settle()
        resume(MainActivity::class.java).pause()
        resume(ProductActivity::class.java).pause()
        passTime(Duration.ofSeconds(31))
        waitUntil { eventsOfType("sessionStop").isNotEmpty() }

        val start = eventsOfType("sessionStart").single()
        val stop = eventsOfType("sessionStop").single()
        assertEquals(true, start["firstSession"])
        assertEquals(start["sessionId"], stop["sessionId"])
        val flow = stop["flow"] as List<*>
        assertEquals(listOf(MainActivity::class.java.name, ProductActivity::class.java.name), flow.map { (it as Map<*, *>)["name"] })
        assertTrue(flow.all { ((it as Map<*, *>)["duration"] as Double) >= 0 })

        resume(MainActivity::class.java)
        waitUntil { eventsOfType("sessionStart").size == 2 }
        val next = eventsOfType("sessionStart")[1]
        assertEquals(1.0, next["sessionNum"])
        assertEquals(false, next["firstSession"])
        assertNotEquals(start["sessionId"], next["sessionId"])
        assertEquals(SessionIdProvider.SESSION_ID_LENGTH, (next["sessionId"] as String).length)
        assertEquals(listOf(start["sessionId"], next["sessionId"]), sessionIds)
        assertEquals(listOf(0, 1), sessionNumbers)
    }

    @Test
    fun resumeBeforeTheThresholdKeepsTheSession() {
        startSdk(appId)
        resume(MainActivity::class.java).pause()
        passTime(Duration.ofSeconds(20))
        resume(ProductActivity::class.java).pause()
        passTime(Duration.ofSeconds(20))
        waitUntil { backend.events.isNotEmpty() }

        assertEquals(listOf("sessionStart"), backend.events.map { it["type"] })
        passTime(Duration.ofSeconds(11))
        waitUntil { eventsOfType("sessionStop").isNotEmpty() }
    }

    @Test
    fun firstSessionFlagIsKeptAcrossARestartAndLateListenersAreToldAtOnce() {
        startSdk(appId)
        resume(MainActivity::class.java).pause()
        passTime(Duration.ofSeconds(31))
        restartSdk(appId)
        resume(MainActivity::class.java)
        var number = -1
        MetrixApi.setSessionNumberListener { number = it }
        waitUntil { eventsOfType("sessionStart").size == 2 && number == 1 }

        assertEquals(listOf(true, false), eventsOfType("sessionStart").map { it["firstSession"] })
    }
}
