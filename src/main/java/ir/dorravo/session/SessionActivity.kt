package ir.dorravo.session

import com.squareup.moshi.JsonClass
import ir.dorravo.internal.utils.common.Time

/**
 * An activity of the session flow; [duration] is its visible time in milliseconds.
 */
@JsonClass(generateAdapter = true)
internal class SessionActivity(
    val name: String,
    var startTime: Time,
    val originalStartTime: Time,
    var duration: Long
) {
    /**
     * For example, an activity named Main that was visible for 1500 ms prints as "Main (1500 ms)".
     */
    override fun toString() = "$name ($duration ms)"
}
