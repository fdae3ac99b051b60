/*
 * Keeps the user id persisted in MetrixStorage and recovers it from LegacySupportPatch when none
 * is stored. Each captured id is reported to MetrixLifecycle and to an optional listener on the UI
 * thread. A newly set listener is called at once if an id already exists.
 */
package ir.dorravo

import ir.dorravo.internal.LegacySupportPatch
import ir.dorravo.internal.MetrixLifecycle
import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.uiExecutor

internal class UserInfoHolder(
    private val metrixLifecycle: MetrixLifecycle,
    private val legacySupport: LegacySupportPatch,
    metrixStorage: MetrixStorage
) {

    var userId: String by metrixStorage.storedString("metrix_user_id", "")
        private set

    private var userIdListener: UserIdListener? = null

    private fun callUserIdListener() {
        userIdListener?.let { listener -> uiExecutor { listener.onUserIdReceived(userId) } }
    }

    fun checkUserIdStatus() {
        if (userId.isEmpty()) {
            // Only an empty stored id triggers the legacy lookup, and a found id goes through
            // updateUserId, so the listener fires too.
            legacySupport.getLegacyUserId()?.let { id ->
                Mlog.info("UserApi", "Legacy userId was found for current user", "id" to id)
                updateUserId(id)
            }
        }
        if (userId.isNotEmpty()) {
            metrixLifecycle.userIdCaptured()
        }
    }

    fun setUserIdListener(listener: UserIdListener?) {
        userIdListener = listener
        if (userId.isNotEmpty()) callUserIdListener()
    }

    fun updateUserId(newId: String? = null) {
        // A null id, the default, changes nothing.
        if (newId != null) {
            Mlog.debug("Event", "Updating userId", "New id" to newId)
            userId = newId
            metrixLifecycle.userIdCaptured()
            callUserIdListener()
        }
    }
}
