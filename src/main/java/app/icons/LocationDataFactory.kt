/*
 * The results that are built rather than located: the one of an age-restricted user, and the
 * generic failures of a strategy and of a request that cannot reach the engine.
 */
package app.icons

import com.bytedance.i18n.location.api.LocationData

object LocationDataFactory {
    @JvmStatic
    fun restricted(info: String?): LocationData = LocationData(-10002, info ?: "user_under_18")

    @JvmStatic
    fun createStrategyError(): LocationData = LocationData(-10000, "not_initialized")

    @JvmStatic
    fun failure(): LocationData = LocationData(-1, "location_failed")
}
