/*
 * Describes the network connection once per process. connectionType always holds the variant's
 * name, and further keys depend on the variant. Mobile adds radio type, generation, operator codes
 * and cell ids; Wifi adds the router BSSID; any other variant leaves just the name. The map is
 * reused afterwards, so a later network change is not reflected.
 */
package ir.dorravo.messaging.stamp

import ir.dorravo.di.MetrixComponent
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.utils.NetworkType

internal object ConnectionInfoStamp : OneTimeComputedStamp() {
    override val type = ParcelStampType.CONNECTION_INFO_STAMP
    private lateinit var metrix: MetrixComponent

    override fun collectStampData(): Map<String, Any?> {
        metrix = MetrixInternals.getComponent()
            ?: throw MetrixException(
                "Error trying to retrieve Metrix instance in stamp data provider"
            )
        val networkType = metrix.networkInfoHelper().getNetworkType()
        // A mutable HashMap, so the branch below can add variant-specific keys after creation.
        val data = hashMapOf<String, Any?>("connectionType" to networkType.name)
        when (networkType) {
            is NetworkType.Mobile -> {
                data["networkType"] = networkType.dataNetwork
                data["dataAvailability"] = true
                data["networkGeneration"] = networkType.generation
                data["mnc"] = networkType.mnc
                data["mcc"] = networkType.mcc
                data["gsmCid"] = networkType.cid
                data["gsmLac"] = networkType.lac
            }
            is NetworkType.Wifi -> {
                data["wifiRouterBSSId"] = networkType.bssid
            }
            else -> { /* Do Nothing */
            }
        }
        return data
    }
}
