/*
 * Tells whether a location holds what a precision level needs: an address down to that level, a
 * geohash for Grid and coordinates for Precise.
 */
package app.icons

import com.bytedance.i18n.location.api.LocationData

object PrecisionValidator {
    @JvmStatic
    fun isValid(data: LocationData?, level: LocationPrecision): Boolean {
        if (data == null) return false
        val address = data.address
        return when (level) {
            LocationPrecision.None -> true
            LocationPrecision.Country -> address?.country != null
            LocationPrecision.Province -> address?.adminArea != null
            LocationPrecision.District -> address?.district != null
            LocationPrecision.Grid -> !data.geoHash.isNullOrEmpty()
            LocationPrecision.Precise -> data.latitude != 0.0 || data.longitude != 0.0
        }
    }
}
