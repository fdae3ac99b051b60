/*
 * Builds random alphanumeric ids from SecureRandom.
 */
package ir.dorravo.internal.utils.common

import java.security.SecureRandom

internal object IdGenerator {
    private const val ALPHANUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
    private val random = SecureRandom()

    /**
     * Each of the length characters is drawn uniformly from 62; a length of 0 gives an empty
     * string.
     */
    fun generateId(length: Int): String =
        String(CharArray(length) { ALPHANUMERIC[random.nextInt(ALPHANUMERIC.length)] })
}
