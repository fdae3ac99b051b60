/*
 * Holds single, process-wide instances of the user, authentication and deeplink objects. Each
 * object's get builds its instance on the first call and returns that same instance afterwards.
 */
package ir.dorravo

import ir.dorravo.di.Context_Provider
import ir.dorravo.internal.LegacySupportPatch_Provider
import ir.dorravo.internal.MetrixLifecycle_Provider
import ir.dorravo.di.MetrixStorage_Provider
import ir.dorravo.internal.utils.common.di.Provider
import ir.dorravo.network.NetworkCourier_Provider

internal object UserConfiguration_Provider : Provider<UserConfiguration> {
    private var instance: UserConfiguration? = null
    override fun get(): UserConfiguration {
        if (instance == null) instance = UserConfiguration()
        return instance!!
    }
}

internal object Authentication_Provider : Provider<Authentication> {
    private var instance: Authentication? = null
    override fun get(): Authentication {
        if (instance == null) instance = Authentication()
        return instance!!
    }
}

internal object UserInfoHolder_Provider : Provider<UserInfoHolder> {
    private var instance: UserInfoHolder? = null
    override fun get(): UserInfoHolder {
        if (instance == null) {
            // The first build also pulls in the shared lifecycle, the legacy patch and storage, so
            // storage's Context and Moshi must be ready by then.
            instance = UserInfoHolder(MetrixLifecycle_Provider.get(), LegacySupportPatch_Provider.get(), MetrixStorage_Provider.get())
        }
        return instance!!
    }
}

internal object DeeplinkLauncher_Provider : Provider<DeeplinkLauncher> {
    private var instance: DeeplinkLauncher? = null
    override fun get(): DeeplinkLauncher {
        // Context_Provider must be set first; otherwise reading its lateinit context throws.
        if (instance == null) instance = DeeplinkLauncher(NetworkCourier_Provider.get(), Context_Provider.get())
        return instance!!
    }
}
