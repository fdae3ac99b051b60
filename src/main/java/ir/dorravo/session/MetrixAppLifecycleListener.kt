/*
 * Records the order in which activities are resumed, and asks ServerConfig to check its status
 * each time a different activity comes to the front.
 */
package ir.dorravo.session

import ir.dorravo.internal.ServerConfig
import ir.dorravo.internal.utils.common.rx.Relay
import ir.dorravo.internal.utils.common.rx.justDo
import ir.dorravo.lifecycle.Lifecycle

internal class MetrixAppLifecycleListener(
    private val lifecycle: Lifecycle,
    private val serverConfig: ServerConfig
) {
    var activityFunnel: MutableList<String> = mutableListOf()

    init {
        // Repeated resumes of the same activity are dropped: for resumes A, A, B, A the funnel
        // becomes [A, B, A] and checkConfigStatus runs three times.
        onActivityResumed()
            .filter { activityFunnel.isEmpty() || !isSameActivityAsLast(it) }
            .justDo {
                updateFunnel(it)
                serverConfig.checkConfigStatus()
            }
    }

    /**
     * Only reached when the funnel is non-empty, because last() throws on an empty list.
     */
    private fun isSameActivityAsLast(activity: String) =
        activityFunnel.last() == activity

    private fun updateFunnel(activity: String) {
        activityFunnel.add(activity)
    }

    fun onActivityPaused(): Relay<String> = lifecycle.onActivityPaused()

    fun onActivityResumed(): Relay<String> = lifecycle.onActivityResumed()
}
