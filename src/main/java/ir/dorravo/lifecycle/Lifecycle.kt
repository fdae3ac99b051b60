/*
 * The initializer registers this with the Application, and AppState subscribes to its relays to
 * track the foreground.
 */
package ir.dorravo.lifecycle

import android.app.Activity
import ir.dorravo.internal.utils.common.rx.Relay

/**
 * Relays the class name of each activity that resumes or pauses.
 */
internal class Lifecycle : ActivityLifecycleCallback() {
    private val resumed = Relay<String>()
    private val paused = Relay<String>()

    /**
     * Uses the fully qualified class name. Subscribers get it synchronously, on the thread that
     * runs the activity callback.
     */
    override fun onActivityResumed(activity: Activity) = resumed.accept(activity.javaClass.name)

    override fun onActivityPaused(activity: Activity) = paused.accept(activity.javaClass.name)

    fun onActivityResumed(): Relay<String> = resumed

    fun onActivityPaused(): Relay<String> = paused
}
