package ir.dorravo.utils

/**
 * A keyed shift over the base64 url-safe alphabet: each character of the text is shifted back by
 * the code of the key's character at the same place, the key repeated. Other characters stay.
 */
internal object Encipher {
    private const val ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_"

    fun decipherText(text: String, key: String): String {
        // An empty key returns the text unchanged. This also keeps the modulo below from dividing
        // by zero.
        if (key.isEmpty()) return text
        return text.mapIndexed { index, char ->
            val position = ALPHABET.indexOf(char)
            // For example, with the key "A" (code 65), the character 'B' at position 1 becomes
            // floorMod(1 - 65, 64) = 0, which is 'A'.
            if (position < 0) char
            else ALPHABET[Math.floorMod(position - key[index % key.length].code, ALPHABET.length)]
        }.joinToString("")
    }
}
