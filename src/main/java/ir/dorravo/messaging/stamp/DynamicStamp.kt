/*
 * Map stamps that call collectStampData afresh on every toJson call and write the map with
 * mapWriter; nothing is cached.
 */
package ir.dorravo.messaging.stamp

import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import ir.dorravo.utils.mapWriter

internal abstract class DynamicStamp : MapStamp() {
    override fun toJson(moshi: Moshi, writer: JsonWriter) {
        mapWriter<String, Any>(moshi, writer, collectStampData())
    }
}
