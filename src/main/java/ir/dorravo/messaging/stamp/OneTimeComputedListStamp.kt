package ir.dorravo.messaging.stamp

import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import ir.dorravo.utils.listWriter

/**
 * List counterpart of OneTimeComputedStamp: the list is computed once and never refreshed.
 */
internal abstract class OneTimeComputedListStamp : ListStamp() {
    // Collected once, on first use, and reused for every later serialization
    private val parcelData by lazy { collectStampData() }

    override fun toJson(moshi: Moshi, writer: JsonWriter) {
        listWriter<String, Any>(moshi, writer, parcelData)
    }
}
