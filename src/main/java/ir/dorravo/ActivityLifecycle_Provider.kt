/*
 * Lazily builds one ActivityLifecycle wired to the shared AttributionManager and caches it, so
 * later get calls return that instance.
 */
package ir.dorravo

import ir.dorravo.internal.utils.common.di.Provider

internal object ActivityLifecycle_Provider : Provider<ActivityLifecycle> {

    private var instance: ActivityLifecycle? = null

    override fun get(): ActivityLifecycle {
        if (instance == null) {
            instance = ActivityLifecycle(
                attributionManager = AttributionManager_Provider.get(),
            )
        }
        return instance!!
    }

}
