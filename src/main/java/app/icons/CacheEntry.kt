/*
 * Holds one pending cache write: slot name, optional location and generation number, printed as
 * CachePersistTask.
 */
package app.icons

import com.bytedance.i18n.location.api.LocationData

data class CacheEntry(
    val cacheType: String,
    val location: LocationData?,
    val generation: Long,
) {
    override fun toString(): String =
        "CachePersistTask(cacheType=$cacheType, location=$location, generation=$generation)"
}
