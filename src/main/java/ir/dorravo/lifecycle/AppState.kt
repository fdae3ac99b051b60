package ir.dorravo.lifecycle

import ir.dorravo.internal.utils.common.rx.justDo

internal class AppState(lifecycle: Lifecycle) {
    /**
     * Whether an activity is in the foreground: the next activity resumes after the last one
     * pauses.
     */
    var isInForeground = false
        private set

    init {
        // The activity name is ignored. Only the order of resume and pause sets the flag.
        lifecycle.onActivityResumed().justDo { isInForeground = true }
        lifecycle.onActivityPaused().justDo { isInForeground = false }
    }
}
