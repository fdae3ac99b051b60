/*
 * Defines the events the SDK records and how Moshi tells them apart in JSON. Each concrete event
 * is a class with a generated adapter under the sealed Event, which extends ParcelEvent. Both
 * adapter factories share one label map and write the label in a "type" field, so JSON written
 * through one base type reads back through the other.
 */
package ir.dorravo.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory
import ir.dorravo.internal.utils.common.Time
import ir.dorravo.session.SessionActivity

/**
 * What each event of a parcel carries. Its type is the label that the adapter factories write.
 */
internal abstract class ParcelEvent {
    /**
     * Every event has these fields, so parcel code can read them without knowing the subtype.
     */
    abstract val id: String
    abstract val sessionId: String
    abstract val sessionNum: Int
    abstract val time: Time
}

/**
 * Because Event is sealed, its direct subclasses must be declared in this package and module.
 */
internal sealed class Event : ParcelEvent()

@JsonClass(generateAdapter = true)
internal class SessionStartEvent(
    override val id: String,
    override val sessionId: String,
    override val sessionNum: Int,
    override val time: Time,
    val firstSession: Boolean
) : Event()

/**
 * [time] is the session's end: the last pause.
 */
@JsonClass(generateAdapter = true)
internal class SessionStopEvent(
    override val id: String,
    override val sessionId: String,
    override val sessionNum: Int,
    override val time: Time,
    val flow: List<SessionActivity>
) : Event()

@JsonClass(generateAdapter = true)
internal class CustomEvent(
    override val id: String,
    override val sessionId: String,
    override val sessionNum: Int,
    override val time: Time,
    val name: String,
    val attributes: Map<String, String>
) : Event()

@JsonClass(generateAdapter = true)
internal class RevenueEvent(
    override val id: String,
    override val sessionId: String,
    override val sessionNum: Int,
    override val time: Time,
    val name: String,
    val revenue: Double,
    val currency: RevenueCurrency,
    val orderId: String?
) : Event()

/**
 * The SDK's own messages, such as a push token or a call for re-attribution.
 */
@JsonClass(generateAdapter = true)
internal class SystemEvent(
    override val id: String,
    override val sessionId: String,
    override val sessionNum: Int,
    override val time: Time,
    val name: String,
    val data: Map<String, String?>
) : Event()

/**
 * Maps each label to its class. A new Event subclass needs an entry here, or the adapters refuse
 * to write it.
 */
private val eventTypes = mapOf(
    "sessionStart" to SessionStartEvent::class.java,
    "sessionStop" to SessionStopEvent::class.java,
    "custom" to CustomEvent::class.java,
    "revenue" to RevenueEvent::class.java,
    "metrixMessage" to SystemEvent::class.java
)

/**
 * Folds over the map starting from this factory. Each withSubtype returns a new factory that knows
 * one more label, so after the five entries it knows all five.
 */
private fun <T> PolymorphicJsonAdapterFactory<T>.withEventTypes(types: Map<String, Class<out T>>) =
    types.entries.fold(this) { factory, (label, type) -> factory.withSubtype(type, label) }

/**
 * Stored events, labelled by their type.
 */
internal object EventAdapterFactory {
    /**
     * Applies where the declared type is Event. Reading JSON whose label is not in the map fails.
     */
    fun build(): JsonAdapter.Factory =
        PolymorphicJsonAdapterFactory.of(Event::class.java, "type").withEventTypes(eventTypes)
}

/**
 * A parcel's events, labelled as stored.
 */
internal object ParcelEventAdapterFactory {
    /**
     * Registers the same labels under ParcelEvent, for values declared as that type.
     */
    fun build(): JsonAdapter.Factory =
        PolymorphicJsonAdapterFactory.of(ParcelEvent::class.java, "type").withEventTypes(eventTypes)
}
