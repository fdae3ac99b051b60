/*
 * Lazily builds the one ReferrerLifecycle, so the capturers and EventCourier share the same record
 * of answered stores.
 */
package ir.dorravo.referrer.internal

import ir.dorravo.internal.utils.common.di.Provider

internal object ReferrerLifecycle_Provider : Provider<ReferrerLifecycle> {
    private var instance: ReferrerLifecycle? = null
    override fun get(): ReferrerLifecycle {
        if (instance == null) instance = ReferrerLifecycle()
        return instance!!
    }
}
