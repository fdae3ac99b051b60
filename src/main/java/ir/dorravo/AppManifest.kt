/*
 * Reads the SDK settings from the application manifest and stores them in global state, the user
 * configuration and authentication. The app id is mandatory. Tracker token, store name and
 * signature are applied only when present and non-empty. Device-id collection defaults to true.
 */
package ir.dorravo

import android.util.Log
import ir.dorravo.internal.MetrixGlobals
import ir.dorravo.internal.utils.common.ManifestReader

internal class AppManifest(
    private val manifestReader: ManifestReader,
    private val userConfiguration: UserConfiguration,
    private val authentication: Authentication,
) {

    fun extractManifestData() {
        // A missing key and a blank value such as "  " both throw MetrixManifestException, but
        // each has its own log and exception message.
        manifestReader.readString(MANIFEST_KEY_APP_ID)?.let {
            if (it.isBlank()) {
                Log.w("Metrix", "Invalid appId provided in application manifest")
                throw MetrixManifestException("Invalid appId provided in application manifest")
            } else MetrixGlobals.appId = it
        } ?: run {
            Log.w("Metrix", "Unable to find appId in application manifest")
            throw MetrixManifestException("Unable to find appId in application manifest")
        }

        manifestReader.readNonEmptyString(MANIFEST_KEY_TRACKER_TOKEN)
            ?.let {
                userConfiguration.trackerToken = it
            }

        manifestReader.readNonEmptyString(MANIFEST_KEY_STORE)
            ?.let {
                userConfiguration.storeName = it
            }

        // setSDKSignature deciphers the value with MetrixGlobals.appId, so the app id above must
        // be stored first. An undecodable signature throws MetrixException.
        manifestReader.readNonEmptyString(MANIFEST_KEY_SIGNATURE)
            ?.let {
                authentication.setSDKSignature(it)
            }
        userConfiguration.deviceIdCollectionEnabled = manifestReader.readBoolean(MANIFEST_KEY_DEVICE_ID_COLLECTION_ENABLED, true)
    }

    companion object {
        const val MANIFEST_KEY_APP_ID = "metrix_appId"
        const val MANIFEST_KEY_TRACKER_TOKEN = "metrix_trackerToken"
        const val MANIFEST_KEY_STORE = "metrix_storeName"
        const val MANIFEST_KEY_SIGNATURE = "metrix_signature"
        const val MANIFEST_KEY_DEVICE_ID_COLLECTION_ENABLED = "metrix_deviceId_collection_enabled"
    }
}
