package ir.dorravo

// Holds how user configured Metrix in Application
internal class UserConfiguration {
    // trackerToken and storeName are set by `MetrixApi`
    var trackerToken: String = ""
    var storeName: String = ""
    var deviceIdCollectionEnabled: Boolean = true
    /**
     * Attributes only accumulate here; nothing in this class removes them.
     */
    var userGlobalAttributes: MutableMap<String, String> = mutableMapOf<String, String>()

    /**
     * `putAll` overwrites the value for any key that is already present.
     */
    fun addUserGlobalAttributes(attributes: Map<String, String>) {
        userGlobalAttributes.putAll(attributes)
    }

    /**
     * `f` runs only when collection is enabled. When it is disabled the result is null and `f` has
     * no side effects.
     */
    inline fun <T> ifDeviceIdCollectionEnabled(f: () -> T?): T? =
        if (deviceIdCollectionEnabled) f() else null
}
