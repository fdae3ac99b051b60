package ir.dorravo

import android.net.Uri

fun interface OnAttributionChangeListener {
    fun onAttributionChanged(attributionData: AttributionData)
}

fun interface UserIdListener {
    fun onUserIdReceived(userId: String)
}

/**
 * Called on the main thread before the SDK opens a deferred deeplink.
 */
fun interface OnDeeplinkResponseListener {
    /**
     * @return true to let the SDK open [deeplink]
     */
    fun onDeeplinkResponse(deeplink: Uri): Boolean
}
