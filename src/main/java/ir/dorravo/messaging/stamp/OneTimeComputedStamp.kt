package ir.dorravo.messaging.stamp

import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import ir.dorravo.utils.mapWriter

internal abstract class OneTimeComputedStamp : MapStamp() {
    // Collected once, on first use, and reused for every later serialization
    val parcelData by lazy { collectStampData() }
    override fun toJson(moshi: Moshi, writer: JsonWriter) {
        mapWriter<String, Any>(moshi, writer, parcelData)
    }
}
