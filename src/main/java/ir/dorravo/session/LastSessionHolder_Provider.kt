/*
 * Builds one LastSessionHolder on the first get() and returns that same instance on every later
 * call.
 */
package ir.dorravo.session

import ir.dorravo.di.MetrixStorage_Provider
import ir.dorravo.internal.utils.common.di.Provider

internal object LastSessionHolder_Provider : Provider<LastSessionHolder> {
    private var instance: LastSessionHolder? = null
    override fun get(): LastSessionHolder {
        // The holder is created with the storage from MetrixStorage_Provider.
        if (instance == null) instance = LastSessionHolder(MetrixStorage_Provider.get())
        return instance!!
    }
}
