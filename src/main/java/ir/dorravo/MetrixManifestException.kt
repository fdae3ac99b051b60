/*
 * Raised while the manifest is read; the initializer catches it and skips the start.
 */
package ir.dorravo

import ir.dorravo.internal.MetrixException

class MetrixManifestException(message: String) : MetrixException(message)
