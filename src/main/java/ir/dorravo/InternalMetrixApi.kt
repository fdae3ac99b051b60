package ir.dorravo

/**
 * Marks what is public for the SDK's own packages, not for apps.
 */
@Retention(AnnotationRetention.BINARY)
annotation class InternalMetrixApi
