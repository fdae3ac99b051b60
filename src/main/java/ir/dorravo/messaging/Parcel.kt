/*
 * Models the body posted for events: a list of events plus the stamps that make up its metaData.
 * It is written only through Adapter, which feeds the event adapter and each stamp's own toJson
 * into one writer.
 */
package ir.dorravo.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import ir.dorravo.messaging.stamp.ParcelStamp

internal abstract class Parcel {
    abstract val events: List<ParcelEvent>
    abstract val stamps: List<ParcelStamp>

    /**
     * Writes `{"events": [...], "metaData": {stampName: stamp, ...}}`; each stamp writes itself.
     * Parcels are only sent, never read.
     */
    class Adapter(private val moshi: Moshi) : JsonAdapter<Parcel>() {
        override fun toJson(writer: JsonWriter, value: Parcel?) {
            // A null parcel writes nothing, not even a JSON null.
            value ?: return
            // Each event's shape comes from the ParcelEvent adapter that Moshi resolves.
            val eventAdapter = moshi.adapter(ParcelEvent::class.java)
            writer.beginObject()
            writer.name("events").beginArray()
            value.events.forEach { eventAdapter.toJson(writer, it) }
            writer.endArray()
            writer.name("metaData").beginObject()
            value.stamps.forEach {
                writer.name(it.type.stampName)
                it.toJson(moshi, writer)
            }
            writer.endObject()
            writer.endObject()
        }

        override fun fromJson(reader: JsonReader): Parcel = throw UnsupportedOperationException("Parcels are not read")
    }
}

/**
 * The concrete parcel that EventCourier builds from its event snapshot and parcelStamps.
 */
internal class StampedParcel(
    override val events: List<ParcelEvent>,
    override val stamps: List<ParcelStamp>
) : Parcel()
