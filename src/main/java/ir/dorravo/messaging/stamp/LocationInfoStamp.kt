/*
 * Reports latitude, longitude and address as a map. It is collected on first serialization and
 * reused, so later moves are not reflected.
 */
package ir.dorravo.messaging.stamp

import ir.dorravo.di.MetrixComponent
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals

internal object LocationInfoStamp : OneTimeComputedStamp() {
    override val type = ParcelStampType.LOCATION_INFO_STAMP
    private lateinit var metrix: MetrixComponent

    override fun collectStampData(): Map<String, Any?> {
        metrix = MetrixInternals.getComponent()
            ?: throw MetrixException(
                "Error trying to retrieve Metrix instance in stamp data provider"
            )

        // May be null, and then lat, lon and address are all null. address is also null when only
        // addressInfo is missing.
        val locationInfo = metrix.geoUtils().getLocationInfo()
        return mapOf(
            "lat" to locationInfo?.latitude,
            "lon" to locationInfo?.longitude,
            "address" to locationInfo?.addressInfo?.toMap()
        )
    }
}
