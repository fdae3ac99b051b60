/*
 * Reports the current user ID from the component's user ID holder, throwing MetrixException when
 * the component cannot be found.
 */
package ir.dorravo.messaging.stamp

import ir.dorravo.di.MetrixComponent
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals

internal object UserInfoStamp : DynamicStamp() {
    override val type = ParcelStampType.USER_INFO_STAMP
    private lateinit var metrix: MetrixComponent

    override fun collectStampData(): Map<String, Any?> {
        metrix = MetrixInternals.getComponent(MetrixComponent::class.java)
                ?: throw MetrixException("Error trying to retrieve Metrix instance in stamp data provider")
        return metrix.run {
            // An empty ID becomes null, so the map holds null rather than an empty string.
            val userId = userIdHolder().userId.takeIf { it.isNotEmpty() }
            mapOf(
                    "userId" to userId
            )
        }
    }
}
