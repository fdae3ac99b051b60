package ir.dorravo

import android.util.Log
import ir.dorravo.di.MetrixComponent
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.cpuExecutor
import ir.dorravo.messaging.RevenueCurrency
import ir.dorravo.session.SessionIdListener
import ir.dorravo.session.SessionNumberListener

/**
 * Public interface to communicate with Metrix.
 */
object MetrixApi {
    /**
     * @param errorMessage this message will be displayed as an error with exception if Metrix is not ready.
     *                     Use `null` value to mute the error log.
     */
    internal fun getMetrixOrFail(errorMessage: String?): MetrixComponent? {
        val component = MetrixInternals.getComponent(MetrixComponent::class.java)
        // Logs only when the component is missing, developer mode is off and a message is given; a
        // null or empty message keeps the failure silent.
        if (component == null && !MetrixInternals.developerMode && !errorMessage.isNullOrEmpty()) {
            Log.e(
                "Metrix", errorMessage,
                MetrixException("Unable to obtain the Metrix component. This probably means Metrix initialization has failed.")
            )
        }
        // Returns null instead of throwing, so every public call below, chained with `?.`, does
        // nothing when Metrix is not ready.
        return component
    }

    /**
     * Add arbitrary global user attributes to be sent with all events.
     *
     * @param userAttrs Map of arbitrary string key-values to be sent to server.
     */
    fun addUserAttributes(userAttrs: Map<String, String>) = cpuExecutor {
        // Runs through `getMetrixOrFail`, so when the component or courier is null the attributes
        // are dropped, not queued.
        getMetrixOrFail("Unable to add user attributes")?.eventCourier()?.setGlobalUserAttributes(userAttrs)
    }

    /**
     * Records a new custom-event.
     *
     * @param slug Slug for new event. Event types are recognized and aggregated based on their slugs.
     * @param userAttrs An arbitrary string to string map for customizing your events at runtime.
     */
    fun newEvent(slug: String, userAttrs: Map<String, String>?) = cpuExecutor {
        getMetrixOrFail("Unable to send new event")?.eventCourier()?.newCustomEvent(slug, userAttrs)
    }

    /**
     * Records new revenue event.
     *
     * @param slug Unique slug for new revenue event.
     * @param revenueAmount Value of revenue to be sent as up to two decimal digit number.
     * @param currency Currency of money at the time of payment.
     * @param orderId An ID used to identify a revenue event uniquely.
     */
    fun newRevenue(slug: String, revenueAmount: Double, currency: RevenueCurrency, orderId: String?) = cpuExecutor {
        getMetrixOrFail("Unable to send new revenue")?.eventCourier()?.newRevenue(slug, revenueAmount, currency, orderId)
    }

    /**
     * @param secretId Secret id provided by Metrix.
     * @param info1 Info1 provided by Metrix.
     * @param info2 Info2 provided by Metrix.
     * @param info3 Info3 provided by Metrix.
     * @param info4 Info4 provided by Metrix.
     * These four values are necessary to verify app is registered through Metrix dashboard.
     */
    fun setAppSecret(secretId: Int, info1: Long, info2: Long, info3: Long, info4: Long) = cpuExecutor {
        getMetrixOrFail("Setting app secret failed")?.authenticationHelper()?.setSDKSignature(secretId, info1, info2, info3, info4)
    }

    /**
     * Accepts a default tracker value, that would be put into any event tracked by the SDK.
     * @param trackerToken Your default tracker's token.
     */
    fun setDefaultTracker(trackerToken: String) = cpuExecutor {
        // With the safe-call chain, the whole assignment is skipped when either the component or
        // `userConfiguration()` is null.
        getMetrixOrFail("Unable to set default tracker")?.userConfiguration()?.trackerToken = trackerToken
    }

    /**
     * If you have marked your users in your system, the SDK can catch the unique ID of the signed in user for you.
     *
     * @param listener Listener for receiving the user id after it's ready.
     */
    fun setUserIdListener(listener: UserIdListener?) = cpuExecutor {
        getMetrixOrFail("Setting userId listener failed")?.userIdHolder()?.setUserIdListener(listener)
    }

    /**
     * Sets user's PushToken to track events of them which triggered by Push Notifications.
     *
     * @param pushToken user's PushToken
     */
    fun setPushToken(pushToken: String?) = cpuExecutor {
        getMetrixOrFail("Unable to set push token")?.eventCourier()?.pushTokenReceived(pushToken)
    }

    /**
     * Use [signature] to receive information related to app attribution. [signature] is a Base64-ciphered form of
     * the four required values. \*\*\*Do not use / construct secret-ID and info
     * elsewhere in your app's code or be vulnerable to alarming problems regarding secure access and service.\*\*\*
     * @param signature Given through Metrix dashboard.
     */
    fun setAppSecret(signature: String) = cpuExecutor {
        getMetrixOrFail("Setting app secret failed")?.authenticationHelper()?.setSDKSignature(signature)
    }

    /**
     * Sets [attributionChangeListener] to listen whenever user's attribution gets changed.
     *
     * @param attributionChangeListener Listener to attach.
     */
    fun setOnAttributionChangedListener(attributionChangeListener: OnAttributionChangeListener?) = cpuExecutor {
        getMetrixOrFail("Setting attribution change listener failed")?.attributionManager()?.setAttributionListenerCallback(attributionChangeListener)
    }

    /**
     * If you want to be notified if Metrix launches a deeplink, you can do that by setting a listener on deeplink-response.
     * @param deeplinkResponseListener Deeplink response listener to attach.
     */
    fun setOnDeeplinkResponseListener(deeplinkResponseListener: OnDeeplinkResponseListener?) = cpuExecutor {
        getMetrixOrFail("Setting deeplink response listener failed")?.deeplinkLauncher()?.setDeepLinkResponseListener(deeplinkResponseListener)
    }

    /**
     * Set session id listener to obtain current id of session.
     * Every session has a unique identifier throughout application life cycle.
     * Listener will be informed immediately if id is already in cache or informed
     * whenever id is available.
     *
     * @param listener a listener which is informed with a non-null session id
     */
    fun setSessionIdListener(listener: SessionIdListener) {
        // Block body, so this returns Unit rather than whatever `cpuExecutor` returns, unlike the
        // expression-bodied calls above.
        cpuExecutor {
            getMetrixOrFail("Unable to set session id listener")?.sessionIdProvider()?.setSessionIdListener(listener)
        }
    }

    /**
     * Whenever session starts in Metrix an incremental number will be generated as Session Number.
     * You can capture whenever a moment is new session and its session number by letting your
     * device to be listened by [listener].
     *
     * @param listener a listener which is informed whenever new session starts with its session number
     */
    fun setSessionNumberListener(listener: SessionNumberListener) {
        // Same as above: block body, so the result of `cpuExecutor` is discarded.
        cpuExecutor {
            getMetrixOrFail("Unable to set session number listener")?.sessionIdProvider()?.setSessionNumberListener(listener)
        }
    }

    /**
     * If app is published in different markets, you can pass a [store] name to be distinguished.
     */
    fun setStore(store: String) = cpuExecutor {
        getMetrixOrFail("Unable to set store")?.userConfiguration()?.storeName = store
    }
}
