/*
 * Cache settings of the init parameters: whether cache writes go to the background, the random
 * cache lifetime range in seconds, the server cache ttl, and the precise and GPS-reuse switches.
 */
package app.icons

class CacheConfig(
    @JvmField val enabled: Boolean = false,
    @JvmField val minSeconds: Long = 60L,
    @JvmField val maxSeconds: Long = 120L,
    @JvmField val ttl: Long = 0L,
    @JvmField val preciseEnabled: Boolean = false,
    @JvmField val gpsReuse: GpsReuse = GpsReuse(),
) {
    class GpsReuse(@JvmField val enabled: Boolean = false)
}
