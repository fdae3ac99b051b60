// Stand-in for the SDK's back end, which can't be had here: the analytics host (parcels,
// attribution info) and the tracker host (deeplinks), as one MockWebServer Dispatcher. Every
// answer is computed from what it received. Shared by the tests and ExampleHost.
package ir.dorravo.backend

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class StandInBackend : Dispatcher() {

    /** A received parcel: its headers and its JSON body, as maps and lists. */
    class ReceivedParcel(val headers: Map<String, String>, val body: Map<String, Any?>) {
        @Suppress("UNCHECKED_CAST")
        val events get() = body["events"] as List<Map<String, Any?>>

        @Suppress("UNCHECKED_CAST")
        fun stamp(name: String) = (body["metaData"] as Map<String, Any?>)[name]
    }

    private val jsonAdapter = Moshi.Builder().build()
        .adapter<Map<String, Any?>>(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java))
    private val trackerTokens = ConcurrentHashMap<String, String>()
    private val deeplinks = ConcurrentHashMap<String, String>()

    val parcels = CopyOnWriteArrayList<ReceivedParcel>()
    val givenUserIds = CopyOnWriteArrayList<String>()
    val attributionAnswers = CopyOnWriteArrayList<String>()

    val events get() = parcels.flatMap { it.events }

    /** The deeplink that the host registered for a tracker. */
    fun registerDeeplink(trackerToken: String, deeplink: String) {
        deeplinks[trackerToken] = deeplink
    }

    override fun dispatch(request: RecordedRequest): MockResponse {
        val segments = request.requestUrl!!.pathSegments
        return when {
            request.method == "POST" && segments == listOf("v3", "engagement_event") -> receiveParcel(request)
            request.method == "GET" && segments.size == 5 && segments[0] == "apps" && segments[2] == "users" &&
                segments[4] == "attribution-info" -> attributionInfo(segments[3])
            request.method == "GET" && segments.size == 1 -> deeplinks[segments[0]]
                ?.let { MockResponse().setResponseCode(302).setHeader("Location", it) }
                ?: MockResponse().setResponseCode(404)
            else -> MockResponse().setResponseCode(404)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun receiveParcel(request: RecordedRequest): MockResponse {
        val parcel = ReceivedParcel(request.headers.toMap(), jsonAdapter.fromJson(request.body.readUtf8())!!)
        parcels.add(parcel)
        val userId = (parcel.stamp("user") as Map<String, Any?>?)?.get("userId") as String?
            ?: UUID.randomUUID().toString().also { givenUserIds.add(it) }
        ((parcel.stamp("systemAttributes") as Map<String, Any?>?)?.get("trackerToken") as String?)
            ?.let { trackerTokens[userId] = it }
        return json(mapOf("userId" to userId))
    }

    private fun attributionInfo(userId: String): MockResponse {
        val answer = trackerTokens[userId]
            ?.let { mapOf("attributionStatus" to "ATTRIBUTED", "trackerToken" to it) }
            ?: mapOf("attributionStatus" to "NOT_ATTRIBUTED_YET")
        return json(answer).also { attributionAnswers.add(answer["attributionStatus"] as String) }
    }

    private fun json(body: Map<String, Any?>) =
        MockResponse().setHeader("Content-Type", "application/json").setBody(jsonAdapter.toJson(body))
}
