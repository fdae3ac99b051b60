/*
 * Fun interfaces, so callers can pass a lambda for a session id change or a session number change.
 */
package ir.dorravo.session

fun interface SessionIdListener {
    fun onSessionIdChanged(sessionId: String)
}

fun interface SessionNumberListener {
    fun onSessionNumberChanged(sessionNumber: Int)
}
