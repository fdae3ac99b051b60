/*
 * Base type for the SDK's exceptions; it is open so that others can extend it.
 */
package ir.dorravo.internal

open class MetrixException(message: String) : Exception(message)
