/*
 * Checks one cache entry with the reader's rules for the given options and age limit.
 */
package app.icons

import com.bytedance.i18n.location.api.LocationData

class CacheValidator(
    private val useConfiguredTtl: Boolean,
    private val reader: LocationCacheReader,
    private val options: LocationOptions?,
    private val maxAgeMs: Long?,
) : (LocationData?) -> LocationData? {
    override fun invoke(data: LocationData?): LocationData? = reader.validateCache(data, options, useConfiguredTtl, maxAgeMs)
}
