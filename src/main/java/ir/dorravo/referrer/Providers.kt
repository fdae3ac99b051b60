/*
 * Lazily builds the one ReferrerStore over the shared storage, so every caller reads and writes
 * the same referrer list.
 */
package ir.dorravo.referrer

import ir.dorravo.di.MetrixStorage_Provider
import ir.dorravo.internal.utils.common.di.Provider

internal object ReferrerStore_Provider : Provider<ReferrerStore> {
    private var instance: ReferrerStore? = null
    override fun get(): ReferrerStore {
        if (instance == null) instance = ReferrerStore(MetrixStorage_Provider.get())
        return instance!!
    }
}
