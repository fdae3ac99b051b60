/*
 * Lazily builds the single SessionIdProvider and SessionProvider. SessionProvider takes its
 * SessionIdProvider from SessionIdProvider_Provider, and so does EventCourier_Provider, so both
 * end up with the same instance.
 */
package ir.dorravo.session

import ir.dorravo.di.Context_Provider
import ir.dorravo.di.MetrixStorage_Provider
import ir.dorravo.di.ServerConfig_Provider
import ir.dorravo.internal.utils.common.di.Provider
import ir.dorravo.messaging.EventCourier_Provider

internal object SessionIdProvider_Provider : Provider<SessionIdProvider> {
    private var instance: SessionIdProvider? = null
    override fun get(): SessionIdProvider {
        // Built over the shared storage only.
        if (instance == null) instance = SessionIdProvider(MetrixStorage_Provider.get())
        return instance!!
    }
}

internal object SessionProvider_Provider : Provider<SessionProvider> {
    private var instance: SessionProvider? = null
    override fun get(): SessionProvider {
        if (instance == null) {
            // Building it first builds the event courier and that courier's dependencies, if they
            // were not built already.
            instance = SessionProvider(
                eventCourier = EventCourier_Provider.get(),
                serverConfig = ServerConfig_Provider.get(),
                appLifecycleListener = MetrixAppLifecycleListener_Provider.get(),
                sessionIdProvider = SessionIdProvider_Provider.get(),
                context = Context_Provider.get(),
                lastSessionHolder = LastSessionHolder_Provider.get(),
                metrixStorage = MetrixStorage_Provider.get(),
            )
        }
        return instance!!
    }
}
