package ir.dorravo

import android.util.Base64
import com.squareup.moshi.Moshi
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixGlobals
import ir.dorravo.internal.log.Mlog
import ir.dorravo.messaging.stamp.ParcelStampType
import ir.dorravo.utils.Encipher
import ir.dorravo.utils.mod
import ir.dorravo.utils.sha256

class Authentication {

    private var sdkSignature: SDKSignature? = null

    /**
     * Deciphers the given signature with the app id, decodes it from the base64 url-safe
     * format and parses it into an [SDKSignature] object
     */
    private fun decodeSignature(encodedSignatureString: String): SDKSignature {
        // Deciphering happens before base64 decoding and depends on the app id, so an empty app id
        // gives a different result.
        val decipheredBytes = Base64.decode(Encipher.decipherText(encodedSignatureString, MetrixGlobals.appId), Base64.URL_SAFE)
        val decipheredString = String(decipheredBytes, Charsets.UTF_8)

        // Any parse failure, or a JSON null, is turned into the same MetrixException so callers
        // see one error type.
        return try {
            Moshi.Builder().build().adapter(SDKSignature::class.java).fromJson(decipheredString)
                ?: throw MetrixException("Invalid SDK signature was provided")
        } catch (e: Exception) {
            throw MetrixException("Invalid SDK signature was provided")
        }
    }

    /**
     * Generates authentication key
     * @return SHA256 hash of the timestamp, [signature.info1-4] and the values of five
     * keys of [dataMap]. The keys are picked from the sorted key list by the indexes
     * timestamp, info1, info2, info3 and info4, each taken modulo the number of keys.
     */
    private fun getHeaderSignature(signature: SDKSignature, dataMap: Map<String, Any?>, timestamp: Long): String {
        // Keys are sorted so the index choice is independent of map iteration order. An empty map
        // makes every mod below use zero as the divisor.
        val keysList = dataMap.keys.toList().sorted()
        val keysCount = keysList.size
        // For example, with 7 keys, timestamp 100 and info1 10 give indexes 2 and 3, and those
        // sorted keys' values are appended.
        val endPointSecrets = listOf(
            timestamp.mod(keysCount),
            signature.info1.mod(keysCount),
            signature.info2.mod(keysCount),
            signature.info3.mod(keysCount),
            signature.info4.mod(keysCount)
        )
        // A missing or null value contributes the text "null" to the hashed string.
        return "${timestamp}${signature.info1}${signature.info2}${signature.info3}${signature.info4}${endPointSecrets.joinToString("") { dataMap[keysList[it]].toString() }}".sha256()
    }

    /**
     * Builds the authentication header value, or returns null when no signature is set.
     * The generated header pattern is
     * `Signature secret_id="$secretId", signature="$headerSignature", algorithm="SHA-256", headers="timestamp app_secret metaData.$deviceInfoStampName"`
     */
    fun getAuthenticationValue(deviceInfo: Map<String, Any?>, timestamp: Long): String? {
        // With no signature set, null is returned and no header is built.
        return sdkSignature.let { signature ->
            if (signature == null) null
            else {
                Mlog.debug("Authentication", "SDK is signed. generating the key...")
                val headerSignature = getHeaderSignature(signature, deviceInfo, timestamp)
                "Signature secret_id=\"${signature.secretId}\", signature=\"$headerSignature\", algorithm=\"SHA-256\", headers=\"timestamp app_secret metaData.${ParcelStampType.DEVICE_INFO_STAMP.stampName}\""
            }
        }
    }

    /**
     * Sets the SDK signature from its encoded string form.
     */
    fun setSDKSignature(encodedSignature: String) {
        sdkSignature = decodeSignature(encodedSignature)
    }

    /**
     * Sets the SDK signature from its separate parts.
     * Throws a [MetrixException] if any part is invalid.
     */
    fun setSDKSignature(
        secretId: Int,
        info1: Long,
        info2: Long,
        info3: Long,
        info4: Long
    ) {
        sdkSignature =
            if (secretId > 0 && info1 >= 0 && info2 >= 0 && info3 >= 0 && info4 >= 0)
                SDKSignature(secretId, info1, info2, info3, info4)
            else throw MetrixException("Invalid SDK signature was provided")
    }

    companion object {
        private const val SHA256 = "SHA-256"
    }
}
