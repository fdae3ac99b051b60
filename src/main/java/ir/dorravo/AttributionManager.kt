/*
 * Tracks this install's attribution and requests it from the network until the server returns a
 * non-pending status. On a fresh install with nothing captured, a request is made once the user id
 * is available. A failure or a NOT_ATTRIBUTED_YET reply schedules a retry with exponential
 * backoff. A result is persisted, launches any deferred deeplink and reaches the listener on the
 * UI executor.
 */
package ir.dorravo

import android.app.Activity
import android.net.Uri
import ir.dorravo.internal.MetrixLifecycle
import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.cpuExecutor
import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.uiExecutor
import ir.dorravo.internal.utils.common.ApplicationInfoHelper
import ir.dorravo.internal.utils.common.callBy
import ir.dorravo.internal.utils.common.secondsExponentialBackoff
import ir.dorravo.messaging.EventCourier
import ir.dorravo.network.NetworkCourier
import ir.dorravo.session.MetrixAppLifecycleListener

@InternalMetrixApi
class AttributionManager internal constructor(
    private val metrixLifecycle: MetrixLifecycle,
    private val networkCourier: NetworkCourier,
    private val eventCourier: EventCourier,
    private val applicationInfoHelper: ApplicationInfoHelper,
    private val appLifecycleListener: MetrixAppLifecycleListener,
    private val deeplinkLauncher: DeeplinkLauncher,
    metrixStorage: MetrixStorage
) {

    private var attributionListener: OnAttributionChangeListener? = null

    /**
     * Persisted flag. While it is true, checkAttributionState makes no request and a newly set
     * listener gets data immediately.
     */
    private var attributionRetrieved by metrixStorage.storedBoolean("attribution_captured", false)

    /**
     * In-memory counter that is never reset. Each retry increments it before the delay is
     * computed, so the first retry uses retries = 1.
     */
    private var requestRetryCount = 0

    var attributionData by metrixStorage.storedObject("attribution_data", AttributionData())
        private set

    private fun attributionInfoReceived(data: AttributionData) {
        // A pending status only schedules another request, leaving the stored data and the
        // captured flag unchanged.
        if (data.attributionStatus == AttributionStatus.NOT_ATTRIBUTED_YET)
            retryDataCapture()
        else {
            attributionRetrieved = true
            attributionData = data
            deeplinkLauncher.launchDeferredDeeplink(data.trackerToken)
        }

        // This runs in both branches, so after a pending reply the listener receives the
        // previously stored attributionData.
        callAttributionListener()
    }

    private fun callAttributionListener() {
        attributionListener?.let { callback ->
            uiExecutor {
                callback.onAttributionChanged(attributionData)
            }
        }
    }

    /**
     * Extracting metrix token from deeplinks
     */
    private fun checkForReAttribution(uri: Uri?) {
        uri?.let {
            Mlog.trace("Attribution", "Extracting metrix token and calling for re-attribution", "uri" to uri.toString())
            // Opaque URIs such as mailto:x cannot be queried, because getQueryParameter throws on
            // them, so they are skipped.
            if (uri.isOpaque) return
            uri.getQueryParameter(Constants.METRIX_TOKEN_KEY)?.let {
                eventCourier.callForReAttribution(it)
                // Clearing the flag lets a later checkAttributionState on a fresh install request
                // attribution again.
                attributionRetrieved = false
            }
        }
    }

    private fun getActivityIntentData(activity: Activity): Uri? {
        val action = activity.intent.action
        var uri: Uri? = null
        // Only VIEW intents count as deeplinks. Any other action, or a VIEW intent without data,
        // yields null.
        if (action != null && action == "android.intent.action.VIEW") {
            Mlog.debug("Session", "activity launched by a deeplink", "action" to action, "data" to "${activity.intent.data}")
            activity.intent.data?.let {
                uri = it
            } ?: run {
                Mlog.debug("Session", "deeplink intent data was null")
            }
        } else {
            Mlog.debug("Session", "activity launched normally")
        }
        return uri
    }

    private fun requestForAttributionInfo() {
        Mlog.debug("Attribution", "Requesting for attribution info", "Retry count" to requestRetryCount)
        networkCourier.getAttributionInfo().callBy(
            success = {
                Mlog.debug("Attribution", "User attribution info retrieved", "Attribution Info" to it)
                attributionInfoReceived(it)
            },
            failure = {
                Mlog.error("Attribution", "Failed to retrieve attribution info. Scheduling a retry", it, "Retry count" to requestRetryCount)
                retryDataCapture()
            }
        )
    }

    private fun retryDataCapture() {
        // The delay comes from secondsExponentialBackoff with base 10 and the incremented count,
        // and the request then runs on the CPU executor.
        cpuExecutor(
            secondsExponentialBackoff(
                base = ATTRIBUTION_REQUEST_BACKOFF_BASE,
                retries = ++requestRetryCount
            )
        ) {
            requestForAttributionInfo()
        }
    }

    fun checkAttributionState() {
        if (attributionRetrieved.not()) {
            // Installs that are not fresh never request attribution here, even if nothing was
            // captured.
            if (applicationInfoHelper.isFreshInstall) {
                // Attribution is requested only once the user id is available
                metrixLifecycle.waitForUserId { requestForAttributionInfo() }
            } else {
                Mlog.debug("Attribution", "This is not considered as a fresh installation. No request for attribution will be made.")
            }
        }
    }

    /**
     * Called by [ActivityLifecycle] when an activity is created
     */
    @InternalMetrixApi
    fun doOnActivityCreated(activity: Activity) {
        getActivityIntentData(activity)?.let {
            Mlog.trace("Attribution", "Triggering re-attribution due to deeplink launch.", "uri" to it.toString())
            checkForReAttribution(it)
        }
    }

    @InternalMetrixApi
    fun setAttributionListenerCallback(listener: OnAttributionChangeListener?) {
        attributionListener = listener
        // A listener set after capture gets the stored data right away instead of waiting for
        // another response.
        if (attributionRetrieved) {
            callAttributionListener()
        }
    }

    companion object {
        private const val ATTRIBUTION_REQUEST_BACKOFF_BASE = 10
    }
}
