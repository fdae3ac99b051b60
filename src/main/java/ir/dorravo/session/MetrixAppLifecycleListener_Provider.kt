/*
 * Creates one MetrixAppLifecycleListener on the first get() and reuses it afterwards.
 */
package ir.dorravo.session

import ir.dorravo.di.Lifecycle_Provider
import ir.dorravo.di.ServerConfig_Provider
import ir.dorravo.internal.utils.common.di.Provider

internal object MetrixAppLifecycleListener_Provider : Provider<MetrixAppLifecycleListener> {
    private var instance: MetrixAppLifecycleListener? = null
    override fun get(): MetrixAppLifecycleListener {
        if (instance == null) {
            // The listener's init subscribes to activity resumes, so funnel tracking begins only
            // once this line runs.
            instance = MetrixAppLifecycleListener(Lifecycle_Provider.get(), ServerConfig_Provider.get())
        }
        return instance!!
    }
}
