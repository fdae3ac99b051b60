/*
 * Reports the tracker token and store name from the user configuration, looking up the
 * MetrixComponent on every collection and throwing MetrixException when it is missing.
 */
package ir.dorravo.messaging.stamp

import ir.dorravo.di.MetrixComponent
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals

internal object SystemAttributesStamp : DynamicStamp() {
    override val type = ParcelStampType.SYSTEM_ATTRIBUTES_STAMP
    private lateinit var metrix: MetrixComponent

    override fun collectStampData(): Map<String, Any?> {
        metrix = MetrixInternals.getComponent(MetrixComponent::class.java)
                ?: throw MetrixException("Error trying to retrieve Metrix instance in stamp data provider")
        return metrix.run {
            val userConfig = userConfiguration()
            // An empty tracker token or store name is stored as null rather than an empty string;
            // for example storeName "" gives "store" to null.
            mapOf(
                    "trackerToken" to if (userConfig.trackerToken.isNotEmpty()) userConfig.trackerToken else null,
                    "store" to if (userConfig.storeName.isNotEmpty()) userConfig.storeName else null
            )
        }
    }
}
