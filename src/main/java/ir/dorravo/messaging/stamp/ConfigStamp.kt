/*
 * Stamps the current time in milliseconds, read afresh on each serialization, so every output
 * carries a new timestamp.
 */
package ir.dorravo.messaging.stamp

import ir.dorravo.internal.utils.common.nowMillis

internal object ConfigStamp : DynamicStamp() {
    override val type = ParcelStampType.CONFIG_STAMP

    override fun collectStampData(): Map<String, Any?> {
        return mapOf(
            "timestamp" to nowMillis()
        )
    }
}
