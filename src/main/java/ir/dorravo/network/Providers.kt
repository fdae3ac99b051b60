/*
 * Lazily builds the one NetworkCourier from the user info holder, authentication and Moshi
 * providers, and returns that instance on every later get.
 */
package ir.dorravo.network

import ir.dorravo.Authentication_Provider
import ir.dorravo.UserInfoHolder_Provider
import ir.dorravo.di.MetrixMoshi_Provider
import ir.dorravo.internal.utils.common.di.Provider

internal object NetworkCourier_Provider : Provider<NetworkCourier> {
    private var instance: NetworkCourier? = null
    override fun get(): NetworkCourier {
        if (instance == null) {
            instance = NetworkCourier(UserInfoHolder_Provider.get(), Authentication_Provider.get(), MetrixMoshi_Provider.get())
        }
        return instance!!
    }
}
