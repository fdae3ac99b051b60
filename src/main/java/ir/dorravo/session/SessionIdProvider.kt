/*
 * Issues a session id generated with length SESSION_ID_LENGTH and a stored session number, and
 * reports both to listeners on the UI executor. renewSessionInfo creates a new session only while
 * dirtySessionInfo is true, then clears the flag, so something else must set it again before the
 * next renewal.
 */
package ir.dorravo.session

import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.uiExecutor
import ir.dorravo.internal.utils.common.IdGenerator

internal class SessionIdProvider(metrixStorage: MetrixStorage) {

    companion object {
        const val SESSION_ID_LENGTH = 16
    }

    private var sessionIdListener: SessionIdListener? = null
    private var sessionNumberListener: SessionNumberListener? = null

    /**
     * Reads -1 when nothing is stored, so the first renewal gives 0, which isFirstSession still
     * counts as the first session.
     */
    var sessionNumber: Int by metrixStorage.storedInt("user_session_number", defaultValue = -1)
        private set

    /**
     * Stays true until the first renewal, so listeners registered before then are not called with
     * the empty id.
     */
    var dirtySessionInfo: Boolean = true

    var sessionId = ""
        private set

    private fun callSessionIdListener() {
        sessionIdListener?.let {
            uiExecutor { it.onSessionIdChanged(sessionId) }
        }
    }

    private fun callSessionListeners() {
        callSessionIdListener()
        callSessionNumberListener()
    }

    private fun callSessionNumberListener() {
        sessionNumberListener?.let {
            uiExecutor { it.onSessionNumberChanged(sessionNumber) }
        }
    }

    fun isFirstSession(): Boolean = sessionNumber <= 0

    fun renewSessionInfo() {
        if (dirtySessionInfo) {
            sessionId = IdGenerator.generateId(SESSION_ID_LENGTH)
            // The incremented number is written back through the storage delegate.
            sessionNumber++
            dirtySessionInfo = false
            callSessionListeners()
        }
    }

    fun setCurrentSessionNum(sessionNum: Int) {
        // This does not notify the number listener.
        sessionNumber = sessionNum
    }

    // Setting listener caller
    fun setSessionIdListener(sessionIdListener: SessionIdListener?) {
        this.sessionIdListener = sessionIdListener
        // Registering after a renewal delivers the current id at once; before one, the listener
        // waits for renewSessionInfo.
        if (!dirtySessionInfo) this.callSessionIdListener()
    }

    fun setSessionNumberListener(sessionNumberListener: SessionNumberListener?) {
        this.sessionNumberListener = sessionNumberListener
        if (!dirtySessionInfo) this.callSessionNumberListener()
    }
}
