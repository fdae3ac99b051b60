package ir.dorravo.internal

import android.content.Context

internal class LegacySupportPatch(private val context: Context) {

    /**
     * The user id that an older install of the SDK left in its own preferences, or null.
     */
    fun getLegacyUserId(): String? =
        context.getSharedPreferences(LEGACY_PREFERENCES, Context.MODE_PRIVATE).getString(LEGACY_USER_ID_KEY, null)

    private companion object {
        // These names must match what the older SDK wrote, or its user id is not found.
        const val LEGACY_PREFERENCES = "metrix_preferences"
        const val LEGACY_USER_ID_KEY = "metrix_user_id"
    }
}
