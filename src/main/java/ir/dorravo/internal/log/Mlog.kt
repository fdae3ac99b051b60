/*
 * Writes every message to Android's log under the one tag Metrix, with no level filtering; the
 * methods differ only in log level.
 */
package ir.dorravo.internal.log

import android.util.Log

internal object Mlog {
    private const val TAG = "Metrix"

    /**
     * Example: tag Deeplink, message "Tracker gave no deeplink" and data Code to 204 give
     * "[Deeplink] Tracker gave no deeplink" followed by a line "  Code: 204".
     */
    private fun format(tag: String, message: String, data: Array<out Pair<String, Any?>>) =
        "[$tag] $message" + data.joinToString("") { "\n  ${it.first}: ${it.second}" }

    fun trace(tag: String, message: String, vararg data: Pair<String, Any?>) {
        Log.v(TAG, format(tag, message, data))
    }

    fun debug(tag: String, message: String, vararg data: Pair<String, Any?>) {
        Log.d(TAG, format(tag, message, data))
    }

    fun info(tag: String, message: String, vararg data: Pair<String, Any?>) {
        Log.i(TAG, format(tag, message, data))
    }

    fun warn(tag: String, message: String, vararg data: Pair<String, Any?>) {
        Log.w(TAG, format(tag, message, data))
    }

    fun error(tag: String, message: String, vararg data: Pair<String, Any?>) {
        Log.e(TAG, format(tag, message, data))
    }

    /**
     * Kotlin picks this overload over the vararg one when the third argument is a Throwable, and
     * Log.e appends its stack trace.
     */
    fun error(tag: String, message: String, throwable: Throwable?, vararg data: Pair<String, Any?>) {
        Log.e(TAG, format(tag, message, data), throwable)
    }
}
