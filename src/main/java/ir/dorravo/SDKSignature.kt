/*
 * A Moshi-serialized record of one Int and four Long values.
 */
package ir.dorravo

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal class SDKSignature(
    val secretId: Int,
    val info1: Long,
    val info2: Long,
    val info3: Long,
    val info4: Long
)
