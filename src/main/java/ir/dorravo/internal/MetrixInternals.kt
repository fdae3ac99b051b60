package ir.dorravo.internal

/**
 * Holds the components that the start registers, looked up by their class.
 */
internal object MetrixInternals {
    var developerMode = false
    private val components = mutableMapOf<Class<*>, Any>()

    fun <T : Any> registerComponent(type: Class<T>, component: T) {
        components[type] = component
    }

    /**
     * Null when nothing was registered for the type, as after a start stopped by the manifest.
     */
    fun <T> getComponent(type: Class<T>): T? = type.cast(components[type])

    inline fun <reified T> getComponent(): T? = getComponent(T::class.java)
}
