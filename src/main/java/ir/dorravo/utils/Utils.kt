package ir.dorravo.utils

import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.security.MessageDigest

/**
 * The remainder that is never negative, as an index.
 */
internal fun Long.mod(other: Int): Int = Math.floorMod(this, other.toLong()).toInt()

/**
 * Lowercase hex of the UTF-8 bytes, always 64 characters.
 */
internal fun String.sha256(): String =
    MessageDigest.getInstance("SHA-256").digest(toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }

/**
 * A new map, and the keys keep their order.
 */
internal fun removeNullValues(map: Map<String, Any?>): Map<String, Any?> = map.filterValues { it != null }

/**
 * Writes [data] through Moshi, each value by the adapter of its own class. A null value is left
 * out.
 */
internal fun <K, V> mapWriter(moshi: Moshi, writer: JsonWriter, data: Map<String, V?>) {
    // Any is the value type, so Moshi picks each value's adapter from its runtime class.
    moshi.adapter<Map<String, V?>>(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java))
        .toJson(writer, data)
}

internal fun <K, V> listWriter(moshi: Moshi, writer: JsonWriter, data: List<Map<String, V?>>) {
    // Every map in the list is written the same way as in mapWriter.
    moshi.adapter<List<Map<String, V?>>>(
        Types.newParameterizedType(List::class.java, Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java))
    ).toJson(writer, data)
}
