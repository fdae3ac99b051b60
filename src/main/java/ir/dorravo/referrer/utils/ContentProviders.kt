package ir.dorravo.referrer.utils

import android.content.Context

/**
 * Whether a content provider with this authority is installed.
 */
internal fun Context.resolveContentProvider(authority: String): Boolean =
    packageManager.resolveContentProvider(authority, 0) != null
