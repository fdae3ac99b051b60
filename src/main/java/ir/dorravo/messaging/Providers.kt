/*
 * Lazily builds the single EventCourier, taking each dependency from its own provider on the first
 * get and returning that same instance afterwards.
 */
package ir.dorravo.messaging

import ir.dorravo.UserConfiguration_Provider
import ir.dorravo.UserInfoHolder_Provider
import ir.dorravo.di.MetrixStorage_Provider
import ir.dorravo.internal.utils.common.di.Provider
import ir.dorravo.network.NetworkCourier_Provider
import ir.dorravo.referrer.internal.ReferrerLifecycle_Provider
import ir.dorravo.session.SessionIdProvider_Provider

internal object EventCourier_Provider : Provider<EventCourier> {
    private var instance: EventCourier? = null
    override fun get(): EventCourier {
        if (instance == null) {
            // Building it calls the other providers, so any of their instances not built yet are
            // created at this point.
            instance = EventCourier(
                sessionIdProvider = SessionIdProvider_Provider.get(),
                userConfiguration = UserConfiguration_Provider.get(),
                networkCourier = NetworkCourier_Provider.get(),
                userInfoHolder = UserInfoHolder_Provider.get(),
                referrerLifecycle = ReferrerLifecycle_Provider.get(),
                metrixStorage = MetrixStorage_Provider.get(),
            )
        }
        // Non-null here, because the branch above assigned it when it was missing.
        return instance!!
    }
}
