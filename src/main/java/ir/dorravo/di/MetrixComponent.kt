/*
 * The initializer registers one instance of this class under its type, and other code reaches the
 * SDK's parts through it. The first ten methods delegate to providers, and those that are shown
 * keep one instance. The last six build a new helper on every call, so two calls never return the
 * same object.
 */
package ir.dorravo.di

import ir.dorravo.AttributionManager_Provider
import ir.dorravo.Authentication_Provider
import ir.dorravo.DeeplinkLauncher_Provider
import ir.dorravo.UserConfiguration_Provider
import ir.dorravo.UserInfoHolder_Provider
import ir.dorravo.messaging.EventCourier_Provider
import ir.dorravo.referrer.ReferrerStore_Provider
import ir.dorravo.session.SessionIdProvider_Provider
import ir.dorravo.utils.DeviceIdHelper
import ir.dorravo.utils.DeviceInfoHelper
import ir.dorravo.utils.DeviceInfoProvider
import ir.dorravo.utils.GeoUtils
import ir.dorravo.utils.NetworkInfoHelper
import ir.dorravo.utils.SimInfoHelper

/**
 * What MetrixApi and the stamps reach. The device helpers keep no state, so each call builds one.
 */
internal class MetrixComponent {
    fun eventCourier() = EventCourier_Provider.get()
    fun authenticationHelper() = Authentication_Provider.get()
    fun userConfiguration() = UserConfiguration_Provider.get()
    fun userIdHolder() = UserInfoHolder_Provider.get()
    fun attributionManager() = AttributionManager_Provider.get()
    fun deeplinkLauncher() = DeeplinkLauncher_Provider.get()
    fun sessionIdProvider() = SessionIdProvider_Provider.get()
    fun applicationInfoHelper() = ApplicationInfoHelper_Provider.get()
    fun referrer() = ReferrerStore_Provider.get()
    /**
     * Needs Context_Provider set before the call; the result is not shared with other callers.
     */
    fun networkInfoHelper() = NetworkInfoHelper(Context_Provider.get())
    fun deviceInfoProvider() = DeviceInfoProvider(Context_Provider.get())
    /**
     * Takes no Context, so unlike its neighbours it does not depend on the start having run.
     */
    fun deviceInfoHelper() = DeviceInfoHelper()
    fun deviceIdHelper() = DeviceIdHelper(Context_Provider.get())
    fun geoUtils() = GeoUtils(Context_Provider.get())
    fun simInfoHelper() = SimInfoHelper(Context_Provider.get())
}
