package ir.dorravo.internal.utils.common

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle

/**
 * Reads the application's meta-data from its manifest.
 */
internal class ManifestReader(private val context: Context) {
    private val metaData: Bundle? by lazy {
        // Fetched once, on first read. It is null when the application declares no meta-data.
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
    }

    /**
     * A number in the manifest is read as its text.
     */
    @Suppress("DEPRECATION")
    fun readString(key: String): String? = metaData?.get(key)?.toString()

    fun readNonEmptyString(key: String): String? = readString(key)?.takeIf { it.isNotEmpty() }

    /**
     * A value stored under key that is not a boolean reads as default.
     */
    fun readBoolean(key: String, default: Boolean): Boolean = metaData?.getBoolean(key, default) ?: default
}
