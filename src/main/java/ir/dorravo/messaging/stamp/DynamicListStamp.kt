/*
 * List stamps that call collectStampData again on every toJson call and write the result with
 * listWriter; nothing is cached.
 */
package ir.dorravo.messaging.stamp

import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import ir.dorravo.utils.listWriter

internal abstract class DynamicListStamp : ListStamp() {
    override fun toJson(moshi: Moshi, writer: JsonWriter) {
        listWriter<String, Any>(moshi, writer, collectStampData())
    }
}
