/*
 * Keeps the latest fine and coarse location results in memory and in shared preferences, and loads
 * both plus a shared address at construction. Every write goes through createEntry, which runs
 * under lock, sets the in-memory field and bumps a version for that kind. The entry is then saved
 * inline, or, when config.enabled is true, by a CacheStoreTask on ExecutorHolder.handler.
 * clearCache bumps both versions, so any entry made earlier fails isEntryCurrent.
 */
package app.icons

import common.LocationLog
import common.PlatformHooks

import android.content.Context
import android.content.SharedPreferences
import android.os.SystemClock
import com.bytedance.i18n.location.api.Address
import com.bytedance.i18n.location.api.LocationData
import com.bytedance.i18n.location.api.internal.GsonHelper
import com.bytedance.mt.protector.impl.GsonProtectorUtils
import java.security.SecureRandom
import java.util.concurrent.Executor

/**
 * 定位结果的内存与 SP 缓存
 */
class LocationCache(
    val context: Context,
    @JvmField val config: CacheConfig,
    val validator: LocationValidator?,
    val policy: SessionInfo?,
) {
    /**
     * Monitor for createEntry, the version counters and clearCache; setCache and setCacheAsync
     * take it before building an entry.
     */
    @JvmField val lock = Any()
    /** The single thread that writes the cache to the preferences. */
    private val storeExecutor = ExecutorHolder()

    val sharedPreferences: SharedPreferences by lazy {
        context.applicationContext.getSharedPreferences("i18n_ug_cache_v2", Context.MODE_PRIVATE)
    }

    @JvmField var address: Address? = null
    @JvmField @Volatile var fineLocation: LocationData? = null
    @JvmField @Volatile var coarseLocation: LocationData? = null

    @JvmField var cacheExpiryMs: Long = 0
    var fineVersion = 0L
    var coarseVersion = 0L

    init {
        // 初始化：读取 SP 到内存
        resetCacheTime()
        // Inside apply, bare address is the LocationData property, so the cache's own field needs
        // this@LocationCache. The stored address is read at most once here: the coarse block
        // reuses it if the fine block already loaded it.
        fineLocation = readLocationFromPreferences("fine")?.apply {
            isCache = true
            cacheType = 1
            if (this@LocationCache.address == null) {
                this@LocationCache.address = readAddress()
            }
            address = this@LocationCache.address
        }
        coarseLocation = readLocationFromPreferences("coarse")?.apply {
            isCache = true
            cacheType = 1
            if (this@LocationCache.address == null) {
                this@LocationCache.address = readAddress()
            }
            address = this@LocationCache.address
        }
    }

    /** The preferences under the names that the callers use. */
    fun preferences(): SharedPreferences = sharedPreferences

    fun prefs(): SharedPreferences = sharedPreferences

    fun getPrefs(): SharedPreferences = sharedPreferences

    fun getPreferences(): SharedPreferences = sharedPreferences

    /** Logs the latency of a delivered location, with the trigger group of its request. */
    fun onDelivered(group: CallbackGroup?, data: LocationData, latencyMs: Long) {
        LocationLog.d("LocationCache", "delivered in ${latencyMs}ms, trigger=${group?.rule}, success=${data.isSuccess()}")
    }

    /** 没有策略时总是允许，否则需要校验器通过 */
    fun isAllowed(): Boolean = (policy == null || validator?.isActive(policy) == true)

    /**
     * When config.enabled is false, the entry is built and written on the calling thread under
     * lock; otherwise the write goes through setCacheAsync.
     */
    fun setCache(location: LocationData) {
        if (!config.enabled){
            LocationLog.d("CacheManage", "setCache: loc=$location", null)
            synchronized(lock) {
                if (isAllowed())
                    saveToPreferences(createEntry(location))
            }
            return
        }
        setCacheAsync(location)
    }

    fun clearCache() {
        LocationLog.i("CacheManage", "clearCache: ")
        synchronized(lock) {
            address = null
            // Bumping the versions makes entries already handed to a background store fail
            // isEntryCurrent. commit writes synchronously here, unlike the apply calls in
            // saveToPreferences.
            fineVersion++
            coarseVersion++
            fineLocation = null
            coarseLocation = null
            sharedPreferences.edit()
                .remove("fine")
                .remove("coarse")
                .remove("server_geo")
                .commit()
        }
    }

    private fun readLocationFromPreferences(key: String): LocationData? {
        val logPrefix = if (key == "fine") "readFineFromSp" else "readCoarseFromSp"
        val stringLoc = sharedPreferences.getString(key, null)
        LocationLog.d("CacheManage", "$logPrefix: $stringLoc", null)
        // A missing key or a failed decode gives null, so no cached location is returned.
        val locationString = StringCodec.decode(2, stringLoc)
        if (locationString != null) {
            LocationLog.d("CacheManage", "$logPrefix: $locationString", null)
            return LocationParser.parse(locationString)
        }
        return null
    }

    fun readAddress(): Address? {
        val stringAddress = sharedPreferences.getString("server_geo", null)
        LocationLog.d("CacheManage", "readAddress: $stringAddress", null)
        val address = StringCodec.decode(2, stringAddress)
        if (address != null) {
            LocationLog.d("CacheManage", "readAddress: $address", null)
            return AddressParser.parse(address)
        }
        return null
    }

    /**
     * Picks a random expiry in whole seconds, from minSeconds inclusive up to maxSeconds
     * exclusive, then converts it to milliseconds. For example, min 60 and max 120 give diff 60
     * and nextInt 0..59, so 60000 to 119000 ms. maxSeconds must exceed minSeconds, because nextInt
     * throws for a bound of zero or less.
     */
    fun resetCacheTime() {
        val min = config.minSeconds
        val max = config.maxSeconds
        val diff = max - min
        val obfuscatedDiff = SecureRandom().nextInt(diff.toInt())
        cacheExpiryMs = (obfuscatedDiff.toLong() + min) * 1000
        LocationLog.i("CacheManage", "resetCacheTime: $cacheExpiryMs")
    }

    /**
     * fuzzType 0 picks the fine slot and any other value the coarse one. The caller's object is
     * marked as a cache entry and stored in the field, and the entry carries copy() of it with the
     * new version; for example, fineVersion 2 becomes 3 and the entry holds 3. Callers hold lock
     * so the increment and the assignment stay paired.
     */
    fun createEntry(location: LocationData): CacheEntry {
        val isCoarse = location.fuzzType != 0
        val key = if (!isCoarse) "fine" else "coarse"
        val version = if (!isCoarse) ++fineVersion else ++coarseVersion
        val data = location.apply {
            this.isCache = true
            this.cacheType = 1
        }
        if (!isCoarse) fineLocation = data else coarseLocation = data
        val payload = if (!isCoarse) {
            fineLocation?.copy()
        } else {
            coarseLocation?.copy()
        }
        return CacheEntry(key, payload, version)
    }

    fun setCacheAsync(location: LocationData) {
        LocationLog.d("CacheManage", "setCacheAsync: loc=$location", null)
        var entry: CacheEntry? = null
        synchronized(lock) {
            if (!isAllowed()) return
            entry = createEntry(location)
        }
        // The return inside synchronized leaves entry null, so nothing is scheduled when isAllowed
        // fails.
        val e = entry ?: return
        val persistStartMs = SystemClock.uptimeMillis()
        PlatformHooks.launchCoroutine(storeExecutor.executor.value as Executor, CacheStoreTask(this, e, persistStartMs))
    }

    fun saveToPreferences(entry: CacheEntry) {
        SystemClock.uptimeMillis()
            // Any cacheType other than "fine" is written under the coarse key, and a null payload
            // is written as null under the same key.
            if (entry.cacheType == "fine") {
                val loc = entry.location
                LocationLog.d("CacheManage", "saveFineToSp: $loc", null)
                if (loc != null) {
                    val json = GsonProtectorUtils.toJson(GsonHelper.gsonLazy.value, loc)
                    sharedPreferences.edit().putString("fine", StringCodec.encode(2, json)).apply()
                } else {
                    sharedPreferences.edit().putString("fine", null).apply()
                }
            } else {
                val loc = entry.location
                LocationLog.d("CacheManage", "saveCoarseToSp: $loc", null)
                if (loc != null) {
                    val json = GsonProtectorUtils.toJson(GsonHelper.gsonLazy.value, loc)
                    sharedPreferences.edit().putString("coarse", StringCodec.encode(2, json)).apply()
                } else {
                    sharedPreferences.edit().putString("coarse", null).apply()
                }
            }
        SystemClock.uptimeMillis()
    }

    /**
     * Returns true only if no createEntry or clearCache has bumped that kind's version since the
     * entry was made. The versions are read without lock.
     */
    fun isEntryCurrent(entry: CacheEntry): Boolean {
        if (!isAllowed()) return false
        val expectedVersion = if (entry.cacheType == "fine") fineVersion else coarseVersion
        return expectedVersion == entry.generation
    }

    fun reportPersistStatus(
        entry: CacheEntry,
        result: String,
        reason: String?,
        dropDelayMs: Long,
        persistMs: Long,
    ) {
        val enabled = config.enabled
        val cacheType = entry.cacheType
        LocationLog.i(
            "SdkMonitorWrapper",
            "reportCachePersistStatus enabled=$enabled cacheType=$cacheType result=$result reason=$reason"
        )
        // The log line above is written even when the monitor is not initialized; only the report
        // task is skipped.
        if (!SdkMonitor.isInitialized()) {
            LocationLog.i("SdkMonitorWrapper", "reportCachePersistStatus: not initialized")
            return
        }
        PlatformHooks.launchCoroutine(
            SdkMonitor.executor,
            CachePersistReportTask(cacheType, result, reason, enabled, dropDelayMs, persistMs)
        )
    }
}
