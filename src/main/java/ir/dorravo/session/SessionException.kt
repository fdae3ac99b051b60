/*
 * An error that carries extra key-value pairs in data, for context beside the message.
 */
package ir.dorravo.session

import ir.dorravo.internal.MetrixException

internal class SessionException(message: String, vararg val data: Pair<String, Any?>) : MetrixException(message)
