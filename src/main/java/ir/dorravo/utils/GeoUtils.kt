/*
 * Builds a LocationInfo from the device's last known location and, where a geocoder is present,
 * the first address found for it. AddressInfo flattens that address into map keys.
 */
package ir.dorravo.utils

import android.annotation.SuppressLint
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.LocationManager

/**
 * Fields missing from the address become null values in the map.
 */
internal class AddressInfo(private val address: Address) {
    fun toMap(): Map<String, Any?> = mapOf(
        "country" to address.countryName,
        "countryCode" to address.countryCode,
        "adminArea" to address.adminArea,
        "locality" to address.locality,
        "postalCode" to address.postalCode
    )
}

internal class LocationInfo(val latitude: Double, val longitude: Double, val addressInfo: AddressInfo?)

internal class GeoUtils(private val context: Context) {

    /**
     * The last known location of any provider, with its address where a geocoder finds one; null
     * without a location or the permission.
     */
    @SuppressLint("MissingPermission")
    @Suppress("DEPRECATION")
    fun getLocationInfo(): LocationInfo? {
        // No location service means no info.
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
        // Enabled providers are tried in the order given, and the first one with a last known
        // location wins; without the location permission the call throws and orNull gives null.
        val location = orNull { locationManager.getProviders(true).firstNotNullOfOrNull { locationManager.getLastKnownLocation(it) } }
            ?: return null
        val address = orNull {
            // Asks for one result; no geocoder, no match or a failed lookup leaves the address
            // null, but the coordinates are still returned.
            if (Geocoder.isPresent()) Geocoder(context).getFromLocation(location.latitude, location.longitude, 1)?.firstOrNull() else null
        }
        return LocationInfo(location.latitude, location.longitude, address?.let(::AddressInfo))
    }
}
