/*
 * Fetches a tracker's deferred deeplink and opens it. launchDeferredDeeplink enqueues the request,
 * and the callback reads the Location header. openDeeplink then moves to the main thread, asks the
 * listener and starts a view activity.
 */
package ir.dorravo

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.uiExecutor
import ir.dorravo.network.NetworkCourier
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Opens the deferred deeplink of an attribution's tracker: the tracker answers with a redirect
 * whose Location is the deeplink.
 */
internal class DeeplinkLauncher(
    private val networkCourier: NetworkCourier,
    private val context: Context
) {
    /**
     * Null means every deeplink is opened without asking. The setter replaces any earlier
     * listener.
     */
    private var deeplinkResponseListener: OnDeeplinkResponseListener? = null

    fun setDeepLinkResponseListener(listener: OnDeeplinkResponseListener?) {
        deeplinkResponseListener = listener
    }

    fun launchDeferredDeeplink(trackerToken: String?) {
        // A null or empty token sends no request, so nothing is opened.
        if (trackerToken.isNullOrEmpty()) return
        networkCourier.getDeeplink(trackerToken).enqueue(object : Callback<Void> {
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                response.headers()["Location"]?.let { openDeeplink(Uri.parse(it)) }
                    ?: Mlog.debug("Deeplink", "Tracker gave no deeplink", "Code" to response.code())
            }

            override fun onFailure(call: Call<Void>, t: Throwable) {
                Mlog.error("Deeplink", "Failed to retrieve the deferred deeplink", t)
            }
        })
    }

    /**
     * With no listener the deeplink is opened; a listener that returns false keeps it closed.
     */
    private fun openDeeplink(deeplink: Uri) = uiExecutor {
        // With no listener the call yields null, which is not false, so the link opens. Only an
        // explicit false stops it.
        if (deeplinkResponseListener?.onDeeplinkResponse(deeplink) != false) {
            try {
                // The context may not be an activity, and Android requires NEW_TASK to start an
                // activity from outside one.
                context.startActivity(Intent(Intent.ACTION_VIEW, deeplink).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            } catch (e: ActivityNotFoundException) {
                Mlog.error("Deeplink", "No activity opens the deeplink", e, "Deeplink" to deeplink)
            }
        }
    }
}
