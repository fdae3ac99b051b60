/*
 * Starts the SDK from a ContentProvider's onCreate, which Android runs on the main thread before
 * the Application's onCreate. The order is fixed. The Context and the Moshi additions come first,
 * because later providers read them. Next comes the manifest, and a failure there stops
 * everything. Then the component is registered, the lifecycle hooks are installed and the session
 * flow is set up, all on the main thread. Last, the user id, attribution and referrer work is
 * posted to the background thread.
 */
package ir.dorravo.internal

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import ir.dorravo.ActivityLifecycle_Provider
import ir.dorravo.AppManifest
import ir.dorravo.AttributionManager_Provider
import ir.dorravo.Authentication_Provider
import ir.dorravo.MetrixManifestException
import ir.dorravo.UserConfiguration_Provider
import ir.dorravo.UserInfoHolder_Provider
import ir.dorravo.di.AppState_Provider
import ir.dorravo.di.Context_Provider
import ir.dorravo.di.Lifecycle_Provider
import ir.dorravo.di.MetrixComponent
import ir.dorravo.di.MetrixMoshi_Provider
import ir.dorravo.extendMoshi
import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.utils.common.ManifestReader
import ir.dorravo.referrer.CafeBazaarReferrerCapturer
import ir.dorravo.referrer.GooglePlayReferrerCapturer
import ir.dorravo.referrer.HuaweiReferrerCapturer
import ir.dorravo.referrer.ReferrerStore_Provider
import ir.dorravo.referrer.internal.ReferrerLifecycle_Provider
import ir.dorravo.session.MetrixAppLifecycleListener_Provider
import ir.dorravo.session.SessionProvider_Provider

/**
 * Android creates this provider, declared in the SDK's manifest, when the app starts; it starts
 * the SDK. It serves no data.
 */
class MetrixInitializer : ContentProvider() {

    override fun onCreate(): Boolean {
        // Android has set the provider's context by the time onCreate runs.
        val application = context!!.applicationContext as Application
        // This must come first, because every provider that needs a Context reads it from here.
        Context_Provider.context = application
        // This runs before anything asks MetrixMoshi for its Moshi, because additions made after
        // that first use are not applied.
        extendMoshi(MetrixMoshi_Provider.get())
        try {
            AppManifest(ManifestReader(application), UserConfiguration_Provider.get(), Authentication_Provider.get())
                .extractManifestData()
        } catch (e: MetrixManifestException) {
            Mlog.error("Initialization", "Metrix was not started", e)
            // Returning true keeps the provider loaded. However, no component is registered and no
            // lifecycle or background work starts, so component lookups return null.
            return true
        }
        // Later lookups by the MetrixComponent class find this instance.
        MetrixInternals.registerComponent(MetrixComponent::class.java, MetrixComponent())

        application.registerActivityLifecycleCallbacks(Lifecycle_Provider.get())
        application.registerActivityLifecycleCallbacks(ActivityLifecycle_Provider.get())
        // Called only to build the listener; the returned value is not used here.
        MetrixAppLifecycleListener_Provider.get()
        // Built now so that its subscriptions to the Lifecycle relays exist before the first
        // activity resumes.
        AppState_Provider.get()
        SessionProvider_Provider.get().initializeSessionFlow()

        // Runs on the single background thread in this order: the user id check, then the
        // attribution check, then a referrer capture for each of the three stores.
        cpuExecutor {
            UserInfoHolder_Provider.get().checkUserIdStatus()
            AttributionManager_Provider.get().checkAttributionState()
            val referrerStore = ReferrerStore_Provider.get()
            val referrerLifecycle = ReferrerLifecycle_Provider.get()
            listOf(
                GooglePlayReferrerCapturer(referrerStore, referrerLifecycle, application),
                CafeBazaarReferrerCapturer(referrerStore, referrerLifecycle, application),
                HuaweiReferrerCapturer(referrerStore, referrerLifecycle, application)
            ).forEach { it.capture() }
        }
        return true
    }

    /**
     * The provider serves no data: queries and getType return null, and writes report zero rows.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0
}
