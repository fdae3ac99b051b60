/*
 * Holds one mutable app id that any code in the module can read and write.
 */
package ir.dorravo.internal

internal object MetrixGlobals {
    var appId = ""
}
