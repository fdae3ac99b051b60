package ir.dorravo.internal

import com.squareup.moshi.FromJson
import com.squareup.moshi.Moshi
import com.squareup.moshi.ToJson
import ir.dorravo.internal.utils.common.Time
import java.util.concurrent.TimeUnit

/**
 * The Moshi that serves storage and Retrofit. Additions collected by [enhance] are applied when it
 * is first used.
 */
class MetrixMoshi {
    private val enhancements = mutableListOf<(Moshi.Builder) -> Unit>()

    internal val moshi: Moshi by lazy {
        // TimeAdapter is added before every enhancement, and Moshi consults adapters in the order
        // added. So it takes precedence for Time.
        Moshi.Builder().add(TimeAdapter).also { builder -> enhancements.forEach { it(builder) } }.build()
    }

    fun enhance(enhancement: (Moshi.Builder) -> Unit) {
        // An enhancement added after the first read of moshi is kept but never applied.
        enhancements.add(enhancement)
    }

    /**
     * [Time] is written as its value in milliseconds.
     */
    private object TimeAdapter {
        @ToJson
        fun toJson(time: Time): Long = time.toMillis()

        @FromJson
        fun fromJson(millis: Long): Time = Time(millis, TimeUnit.MILLISECONDS)
    }
}
