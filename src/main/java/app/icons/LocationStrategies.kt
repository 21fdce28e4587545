/*
 * The strategies of the engine's stages. before_loc checks the request and may answer it from
 * the GPS or system cache; after_loc completes a fix (address, fuzz type, cache, encrypted
 * coordinates); before_upload may answer from the cached server address, and after_upload keeps
 * the uploaded location in the cache.
 */
package app.icons

import android.content.Context
import android.location.Geocoder
import com.bytedance.i18n.location.api.LocationData
import common.LocationLog

/** A strategy that answers from a cache; a request that wants a live fix skips these. */
interface CacheRequestMarker

/** A strategy that reads or writes server data. */
interface NetworkRequestMarker

abstract class BaseLocationStrategy(private val name: String, private val priority: Int = 0) : LocationStrategy {
    override fun name(): String = name

    override fun getPriority(): Int = priority

    override fun accepts(context: LocationContext): Boolean = true
}

/** Fails with -4001 while the app has no location permission; names the source after the component. */
class BeforeLocationStrategy(private val manager: LocationEngine, private val componentSupplier: () -> String?) :
    BaseLocationStrategy("before_location") {
    override fun execute(context: LocationContext): StrategyResult {
        componentSupplier()?.let { if (context.source == null) context.source = it }
        if (manager.locationStatus == 0) return StrategyResultFactory.failure(context, -4001, "no_permission")
        return StrategyResultFactory.success(context)
    }
}

/**
 * The consent controller's say: a restricted controller (code 2) fails the request with -2001, and
 * without in-app precise consent the request is masked to district at most.
 */
class BridgeLocationStrategy(private val enabled: Boolean, private val bridge: BaseBridge?) : BaseLocationStrategy("bridge") {
    override fun accepts(context: LocationContext): Boolean = enabled && bridge != null

    override fun execute(context: LocationContext): StrategyResult {
        val bridge = bridge ?: return StrategyResultFactory.success(context)
        if (bridge.code == 2) return StrategyResultFactory.failure(context, -2001, "bridge_restricted")
        val options = context.options
        if (options != null && bridge.getPermissionLevel() != 1 && options.accuracyLevel > LocationPrecision.District) {
            options.accuracyLevel = LocationPrecision.District
        }
        return StrategyResultFactory.success(context)
    }
}

/** The last fresh GPS fix of the process, which later requests may reuse a few times. */
class GpsCache(private val config: CacheConfig) {
    /** The fix when it is younger than maxAgeMs and the reuse streak allows another reuse. */
    fun reuse(maxAgeMs: Long): LocationData? {
        val fix = lastFix ?: return null
        if (System.currentTimeMillis() - fix.timestamp > maxAgeMs) return null
        synchronized(StreakManager.lock) {
            if (StreakManager.store.hits >= MAX_REUSE) return null
            StreakManager.store.hits++
            StreakManager.lastTime = System.currentTimeMillis()
        }
        return fix.copy().also { it.isCache = true; it.cacheType = 1 }
    }

    fun put(data: LocationData) {
        if (!config.gpsReuse.enabled || !data.isSuccess() || data.isCache) return
        lastFix = data.copy()
        synchronized(StreakManager.lock) { StreakManager.store.reset() }
    }

    companion object {
        const val MAX_REUSE = 3

        @JvmStatic
        @Volatile
        var lastFix: LocationData? = null
    }
}

/** Keeps a fresh fix in the GPS cache. */
class GpsCacheWriter(private val cache: GpsCache) : (LocationData) -> Unit {
    override fun invoke(data: LocationData) = cache.put(data)
}

/** How often the cached GPS fix was reused since the last fresh one. */
class ReuseStreak {
    @JvmField var hits = 0

    fun reset() {
        hits = 0
    }
}

object StreakManager {
    @JvmField val lock = Any()
    @JvmField val store = ReuseStreak()
    @JvmField var count = 0
    @JvmField var lastTime = -1L
}

object LastUpdateHolder {
    /** elapsedRealtime of the last fresh successful fix, -1 after a reset. */
    @JvmField @Volatile var lastSuccessTime = -1L
}

object CacheResetter : Runnable {
    override fun run() {
        GpsCache.lastFix = null
    }
}

/** Whether the app may have a precise location now. */
class PreciseCheckSupplier(private val manager: LocationEngine) : () -> Boolean {
    override fun invoke(): Boolean = manager.locationStatus == 2
}

/** Whether the pipeline's completing strategies may run: the client is started and the scene allowed. */
class PipelineHook(private val manager: LocationEngine) : () -> Boolean {
    override fun invoke(): Boolean = manager.client.isStarted.get() && manager.isSceneAllowed()
}

/** Answers a precise request from the reusable GPS fix, unless the battery saver says no. */
class PreciseLocationStrategy(
    private val config: CacheConfig,
    private val client: LocationEngine,
    private val cipher: CoordinateEncryptor,
    private val preferenceSupplier: () -> Boolean,
    private val batterySupplier: () -> Boolean,
    private val cacheWriter: GpsCacheWriter,
) : BaseLocationStrategy("precise_gps_cache"), CacheRequestMarker {
    override fun accepts(context: LocationContext): Boolean =
        config.gpsReuse.enabled && context.locationData == null && (context.options?.cacheTimeMs ?: 0L) > 0L

    override fun execute(context: LocationContext): StrategyResult {
        if (!preferenceSupplier() || batterySupplier()) return StrategyResultFactory.success(context)
        val fix = client.gpsCache.reuse(context.options?.cacheTimeMs ?: 0L) ?: return StrategyResultFactory.success(context)
        val pair = cipher.encrypt(fix.latitude, fix.longitude, context.options?.bpeaData?.cert)
        fix.encryptedLatitude = pair?.first ?: ""
        fix.encryptedLongitude = pair?.second ?: ""
        context.locationData = fix
        context.signal = GpsDecisionMode.REUSE_GPS.signalValue
        return StrategyResultFactory.success(context)
    }
}

/** Answers from the engine's cache or the system's last known location when it is young enough. */
class SensorRequestMarker(
    private val config: CacheConfig,
    private val client: LocationEngine,
    private val cipher: CoordinateEncryptor,
    private val preferenceSupplier: () -> LocationRequestHandler,
    private val batterySupplier: () -> Boolean,
    private val cacheTimeSupplier: Long,
) : BaseLocationStrategy("system_cache"), CacheRequestMarker {
    override fun accepts(context: LocationContext): Boolean =
        context.locationData == null && cacheTimeSupplier > 0L && !batterySupplier()

    override fun execute(context: LocationContext): StrategyResult {
        val reader = LocationCacheReader(config, client, cipher, preferenceSupplier)
        val data = reader.loadLocation(context.options, client.locationStatus, false, cacheTimeSupplier)
        if (data != null) context.locationData = data
        return StrategyResultFactory.success(context)
    }
}

/** Fills the area names of a fix from the device's geocoder when local reverse geocoding is on. */
class AfterLocationGate(private val context: Context, private val enabled: Boolean, private val enabledCheck: () -> Boolean) :
    BaseLocationStrategy("after_location_gate") {
    override fun accepts(context: LocationContext): Boolean =
        enabled && enabledCheck() && context.locationData?.isSuccess() == true && context.locationData?.reversedGeo == null

    override fun execute(context: LocationContext): StrategyResult {
        val data = context.locationData ?: return StrategyResultFactory.success(context)
        runCatching {
            @Suppress("DEPRECATION")
            Geocoder(this.context).getFromLocation(data.latitude, data.longitude, 1)?.firstOrNull()
        }.getOrNull()?.let { found ->
            data.reversedGeo = LocationData.ReversedGeo().also {
                it.countryName = found.countryName
                it.adminArea = found.adminArea
                it.cityName = found.locality
                it.districtName = found.subLocality
            }
        }
        return StrategyResultFactory.success(context)
    }
}

/** Keeps a fresh successful fix in the engine's cache, with the server's TTL when set. */
class CacheHitStrategy(private val fuzzMode: Int, private val cache: LocationCache, private val ttl: Long, private val enabledCheck: () -> Boolean) :
    BaseLocationStrategy("cache_hit") {
    override fun accepts(context: LocationContext): Boolean =
        enabledCheck() && context.locationData?.isSuccess() == true && context.locationData?.isCache == false

    override fun execute(context: LocationContext): StrategyResult {
        if (ttl > 0L && cache.cacheExpiryMs == 0L) cache.cacheExpiryMs = ttl * 1000
        context.locationData?.let { cache.setCache(it) }
        return StrategyResultFactory.success(context)
    }
}

/** Marks a fix coarse (fuzz type 1, or the configured mode) when the app has only coarse permission. */
class FuzzAfterStrategy(private val fuzzMode: Int, private val manager: LocationEngine) : BaseLocationStrategy("fuzz") {
    override fun execute(context: LocationContext): StrategyResult {
        val data = context.locationData
        if (data != null && manager.locationStatus == 1 && data.fuzzType == 0) {
            data.fuzzType = if (fuzzMode != 0) fuzzMode else 1
        }
        return StrategyResultFactory.success(context)
    }
}

/** Adds the encrypted coordinates that the server and the app's components read. */
class ComponentAfterStrategy(private val componentConfig: String?, private val encryptor: CoordinateEncryptor, private val enabledCheck: () -> Boolean) :
    BaseLocationStrategy("component") {
    override fun accepts(context: LocationContext): Boolean = enabledCheck() && context.locationData?.isSuccess() == true

    override fun execute(context: LocationContext): StrategyResult {
        val data = context.locationData ?: return StrategyResultFactory.success(context)
        encryptor.encrypt(data.latitude, data.longitude, context.options?.bpeaData?.cert)?.let {
            data.encryptedLatitude = it.first
            data.encryptedLongitude = it.second
        }
        return StrategyResultFactory.success(context)
    }
}

/** Whether the cached server address may stand in for an upload, and may be written back. */
class SideChannelConfig(@JvmField val enabled: Boolean = true)

/** Answers an upload from the cached server address while the cache is valid, with no network call. */
class CacheLookupStrategy(
    private val locationCache: LocationCache,
    private val sideChannelConfig: SideChannelConfig?,
    private val callback: (LocationData) -> Unit,
) : BaseLocationStrategy("cache_lookup"), CacheRequestMarker {
    override fun accepts(context: LocationContext): Boolean =
        sideChannelConfig?.enabled == true && locationCache.config.enabled && locationCache.isAllowed() && context.dataModel == null

    override fun execute(context: LocationContext): StrategyResult {
        val data = context.locationData ?: return StrategyResultFactory.success(context)
        val address = locationCache.address ?: return StrategyResultFactory.success(context)
        val cached = if (data.fuzzType != 0) locationCache.coarseLocation else locationCache.fineLocation
        if (cached == null || System.currentTimeMillis() - cached.timestamp > locationCache.cacheExpiryMs) {
            return StrategyResultFactory.success(context)
        }
        data.address = address
        callback(data)
        return StrategyResultFactory.success(context)
    }
}

/** Keeps the uploaded location with the server's address in the engine's cache. */
class CacheWriteStrategy(
    private val locationCache: LocationCache,
    private val sideChannelConfig: SideChannelConfig?,
    private val networkClient: NetworkClient,
    private val callback: (LocationData) -> Unit,
) : BaseLocationStrategy("cache_write"), NetworkRequestMarker {
    override fun accepts(context: LocationContext): Boolean =
        context.dataModel != null && context.locationData?.isSuccess() == true && sideChannelConfig?.enabled != false

    override fun execute(context: LocationContext): StrategyResult {
        val data = context.locationData ?: return StrategyResultFactory.success(context)
        if (!networkClient.isLocationCacheValid()) return StrategyResultFactory.success(context)
        locationCache.setCache(data)
        callback(data)
        return StrategyResultFactory.success(context)
    }
}

/** Reports that an upload was answered from the cache. */
class CacheLookupCallback(private val manager: LocationEngine) : (LocationData) -> Unit {
    override fun invoke(data: LocationData) {
        LocationLog.i("LocationClient", "upload answered from cache, permission=${manager.locationStatus}")
    }
}

/** Keeps a written location as the engine's fresh GPS fix too. */
class CacheWriteCallback(private val manager: LocationEngine) : (LocationData) -> Unit {
    override fun invoke(data: LocationData) = manager.gpsCache.put(data)
}
