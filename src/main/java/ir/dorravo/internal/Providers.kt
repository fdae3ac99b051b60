/*
 * Single instances of the lifecycle gate and the legacy preferences reader, each built on its
 * first get.
 */
package ir.dorravo.internal

import ir.dorravo.di.Context_Provider
import ir.dorravo.internal.utils.common.di.Provider

internal object MetrixLifecycle_Provider : Provider<MetrixLifecycle> {
    private var instance: MetrixLifecycle? = null
    override fun get(): MetrixLifecycle {
        // Every caller shares one gate, so a single userIdCaptured call releases all the waiters.
        if (instance == null) instance = MetrixLifecycle()
        return instance!!
    }
}

internal object LegacySupportPatch_Provider : Provider<LegacySupportPatch> {
    private var instance: LegacySupportPatch? = null
    override fun get(): LegacySupportPatch {
        // Context_Provider must be set before the first get.
        if (instance == null) instance = LegacySupportPatch(Context_Provider.get())
        return instance!!
    }
}
