/*
 * Forwards each activity-creation event to the attribution manager, so activities opened by
 * deeplinks can trigger re-attribution.
 */
package ir.dorravo

import android.app.Activity
import android.os.Bundle
import ir.dorravo.lifecycle.ActivityLifecycleCallback

@InternalMetrixApi
class ActivityLifecycle(
    private val attributionManager: AttributionManager,
) : ActivityLifecycleCallback() {

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) =
        attributionManager.doOnActivityCreated(activity)
}
