/*
 * The app's location permissions and the device's location service, from Android itself.
 */
package permissions

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager

object LocationPermissions {
    @JvmStatic
    fun hasFineLocation(context: Context?): Boolean = granted(context, Manifest.permission.ACCESS_FINE_LOCATION)

    @JvmStatic
    fun hasCoarseLocation(context: Context?): Boolean = granted(context, Manifest.permission.ACCESS_COARSE_LOCATION)

    @JvmStatic
    fun isLocationEnabled(context: Context?): Boolean {
        // A null context, or a service that is not a LocationManager, reads as location off rather
        // than throwing.
        val manager = context?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
        // Reads the device-wide location switch, not any single provider.
        return manager.isLocationEnabled
    }

    /**
     * A null context counts as not granted. Otherwise only PERMISSION_GRANTED from the app's own
     * check passes.
     */
    private fun granted(context: Context?, permission: String): Boolean =
        context != null && context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
}
