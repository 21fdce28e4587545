/*
 * Coordinates location requests for one configuration. The constructor builds a strategy pipeline
 * whose before_loc, before_upload and after_upload stages get cache, precision, block and
 * server-cache strategies. The public methods then serve, mask, deliver and report locations.
 * Cached reads pick coarse or fine data by the client's location state and attach encrypted
 * coordinates. Delivery masks data to the requested precision and, when a scene policy exists,
 * runs it through serverConfig checks before any consumer or observer gets it.
 */
package app.icons

import common.BpeaHandlerHolder
import common.PlatformHooks
import common.LocationLog

import com.bytedance.bpea.basics.Cert
import com.bytedance.bpea.basics.findCert
import com.bytedance.bpea.cert.token.TokenCert
import com.bytedance.i18n.location.api.Address
import com.bytedance.i18n.location.api.LocationData
import com.bytedance.i18n.location.core.LocationClientImpl
import java.util.Locale

class LocationEngine(
    @JvmField val config: LocationInitParams,
    val baseBridge: BaseBridge?,
    @JvmField val locationCache: LocationCache,
    @JvmField val client: LocationClientImpl
) {
    companion object {
        /** What a request asks the app's sensor client for. */
        const val SENSOR_CONFIG = "location_request"

        @JvmField val poiSensorCert: Cert

        /**
         * Runs once when the class is loaded, so the token auth happens before poiSensorCert is
         * set, and both happen before any instance exists.
         */
        init {
            TokenCert.with("bpea-common_decrypt_location_data").auth("mckd")
            poiSensorCert = findCert("bpea-poi_sensor_for_lbs", 1476415508)
        }

        // Maps a negative strategy result code to its error location; null when the result is not an error.
        @JvmStatic
        fun resolveStrategyError(result: StrategyResult): LocationData? {
            // Zero and positive codes skip the log and the mapping. For example, -2004 maps to
            // networkError, an unlisted code such as -5 maps to unknownError, and 0 returns null.
            if (result.errCode < 0) {
                LocationLog.w("LocationClient", StringBuilderPool.finish(
                    StringBuilderPool.obtainBuilder()
                        .append("Strategy error: code=")
                        .append(result.errCode)
                        .append(", msg=")
                        .append(result.errMsg)
                ), null)
                return when (result.errCode) {
                    -4001 -> LocationData.noPermissionLocation.value
                    -10000 -> LocationDataFactory.createStrategyError()
                    -10001 -> LocationData.errorLocation10001.value
                    -10002 -> LocationData.errorLocation10002.value
                    -10003 -> LocationData.errorLocation10003.value
                    -10004 -> LocationData.errorLocation10004.value
                    -10005 -> LocationData.pendingValue.value
                    -2001 -> LocationData.configError.value
                    -2002 -> LocationData.cacheError.value
                    -2003 -> LocationData.serviceError.value
                    -2004 -> LocationData.networkError.value
                    -1001 -> LocationData.timeoutError.value
                    else -> LocationData.unknownError.value
                }
            }
            return null
        }
    }

    /**
     * The host config serves as the cipher for both encrypting cached coordinates and decrypting
     * incoming ones.
     */
    val cipher = config.hostConfig
    /**
     * Null when there is no server config or no current scene. Many methods below treat null as
     * "no policy gating".
     */
    @JvmField val sceneConfig = config.serverConfig?.current
    @JvmField val uploadPipeline = StrategyManager(config.serverConfig, sceneConfig)
    @JvmField val telemetry = NetworkClient(config)
    val scheduler = SharedInstance.INSTANCE
    @JvmField val context = PlatformHooks.applicationContextOf(config.context)
    /**
     * Built lazily and read by getDecisionResult, which casts the value to LocationRequestHandler.
     */
    @JvmField val cachedValue = lazy(GmsStatusReporter(this))
    /**
     * LinkedHashMap keeps iteration in insertion order.
     */
    @JvmField val cachedLocations: MutableMap<String, LocationDispatcher> = LinkedHashMap()
    @JvmField val fallbackValue = lazy(StateFactory(this))
    @JvmField val gpsCache = GpsCache(config.cacheConfig)
    /** Matches requests to the GPS cache rules and records their outcome. */
    @JvmField val triggerMonitor = TriggerMonitor()

    init {
        // Each createPipeline call builds a new registrar. Before-location hooks are registered
        // before the before_loc strategies are added.
        createPipeline().registerBeforeLocation(uploadPipeline)

        // The precise strategy is added only when preciseEnabled, while the sensor request marker
        // below is added in every case. Both write into the same before_loc stage.
        if (config.cacheConfig.preciseEnabled) {
            uploadPipeline.addStrategy("before_loc", PreciseLocationStrategy(
                config = config.cacheConfig,
                client = this,
                cipher = cipher,
                preferenceSupplier = PreciseCheckSupplier(this),
                batterySupplier = AlwaysFalseClientCheck(this),
                cacheWriter = GpsCacheWriter(gpsCache)
            ))
        }

        uploadPipeline.addStrategy("before_loc", SensorRequestMarker(
            config = config.cacheConfig,
            client = this,
            cipher = cipher,
            preferenceSupplier = CacheProviderSupplier(this),
            batterySupplier = AlwaysFalseSupplier(this),
            cacheTimeSupplier = config.systemCacheTimeMillis
        ))

        createPipeline().registerAfterLocation(uploadPipeline)
        createPipeline()

        uploadPipeline.addStrategy("before_upload", BlockLocationStrategy(
            null
        ))

        uploadPipeline.addStrategy("before_upload", CacheLookupStrategy(
            locationCache = locationCache,
            sideChannelConfig = config.sideChannelConfig,
            callback = CacheLookupCallback(this)
        ))

        // A new registrar again, used only for its cacheManager, which backs the server cache
        // strategy.
        val pipelineConfig = createPipeline()
        uploadPipeline.addStrategy("after_upload", ServerCacheStrategy(pipelineConfig.cache))

        uploadPipeline.addStrategy("after_upload", CacheWriteStrategy(
            locationCache = locationCache,
            sideChannelConfig = config.sideChannelConfig,
            networkClient = telemetry,
            callback = CacheWriteCallback(this)
        ))
    }

    /**
     * Releases the pending system requests, posts a task that cancels all requests on the default
     * handler, and then clears the cache. The cancel task runs later on the handler, after clear
     * has returned.
     */
    fun stop() {
        getDecisionResult().release()
        PlatformHooks.post(BpeaHandlerHolder.handler, CancelAllRequestsTask(this))
        locationCache.clearCache()
    }

    /**
     * The three StreakManager updates share one lock so other holders of it see the reset store,
     * the bumped count and lastTime as one change. CacheResetter runs after the lock is released.
     */
    fun reset() {
        LastUpdateHolder.lastSuccessTime = -1
        synchronized(StreakManager.lock) {
            StreakManager.store.reset()
            StreakManager.count = StreakManager.count + 1
            StreakManager.lastTime = -1
        }
        CacheResetter.run()
    }

    val locationStatus: Int
        get() {
            var status = 0
            if (client.isStarted.get()) {
                val appContext = client.appContext
                if (appContext != null) {
                    status = client.getLocationPermissionLevel(appContext)
                }
            }
            return status
        }

    fun isSceneAllowed(): Boolean {
        // With no scene policy, every scene is allowed. With a policy, serverConfig must exist and
        // pass check, and the component supplier's id must equal the policy's id.
        val x = sceneConfig ?: return true
        val v = config.serverConfig
        if (v == null || !v.isActive(x)) return false
        return config.componentSupplier.invoke() == x.id
    }

    /** False for a user that the consent controller marks as age restricted (-10002). */
    fun isAgeEligible(): Boolean = baseBridge?.code != -10002

    fun isRestricted(): Boolean {
        // A bridge, when present, decides alone: only code 2 counts as restricted. Otherwise the
        // provider's locale is upper-cased with Locale.ROOT, so "us" becomes "US" whatever the
        // device locale, and then looked up in allowedDomains. A missing provider or a null locale
        // means not restricted.
        val bridge = baseBridge
        return if (bridge != null) {
            bridge.code == 2
        } else {
            val provider = config.upperLocaleProvider
            if (provider != null) {
                val locale = provider.invoke()
                if (locale != null) {
                    config.allowedDomains.contains(locale.uppercase(Locale.ROOT))
                } else {
                    false
                }
            } else {
                false
            }
        }
    }

    fun getDecisionResult(): LocationRequestHandler {
        val value = cachedValue.value as LocationRequestHandler
        val policy = sceneConfig
        val validator = config.serverConfig
        // Wraps the handler only when both a scene policy and a validator exist. Otherwise callers
        // get the raw lazy handler.
        return if (policy != null && validator != null) {
            PolicyGatedLocationSource(value, validator, policy)
        } else {
            value
        }
    }

    fun createPipeline(): StrategyHookRegistrar {
        return StrategyHookRegistrar(
            config, this, baseBridge, locationCache, cipher,
            PipelineHook(this)
        )
    }

    fun getCachedLocation(options: LocationOptions): LocationData {
        val loc = locationCache
        // State 1 reads the coarse entry and state 2 the fine one. Any other state, or a missing
        // or failed entry, yields unavailable.
        val result = when (locationStatus) {
            1 -> loc.coarseLocation
            2 -> loc.fineLocation
            else -> null
        }
        if (result == null || !result.isSuccess) {
            return LocationData.UNAVAILABLE.value
        }
        // Copy with every field left at its current value.
        val data = LocationData.copy(result, 0.0, null as Address?, (0x1 shl 19) - 1)
        data.isCache = true
        data.cacheType = 1
        // The cert comes from the options' bpeaData and stays null when that is absent.
        val bpea = options.bpeaData
        val cert = bpea?.cert
        val pair = cipher.encrypt(data.latitude, data.longitude, cert)
        // When encryption yields no pair, the caller gets permissionDenied instead of the cached
        // copy.
        if (pair != null) {
            data.encryptedLatitude = pair.first
            data.encryptedLongitude = pair.second
            return data
        } else {
            data.encryptedLatitude = ""
            data.encryptedLongitude = ""
            return LocationData.noPermissionLocation.value
        }
    }

    fun checkPermissionAndUploadStatus(delayMs: Long, reason: String) {
        LocationLog.i("LocationClient", StringBuilderPool.finish(
            StringBuilderPool.obtainBuilder()
                .append("checkPermissionAndUploadStatus ")
                .append(reason)
        ))
        // Logs right away, but the check itself runs only after delayMs, on the default handler.
        PlatformHooks.postDelayed(delayMs, BpeaHandlerHolder.handler, CheckPermissionUploadTask(this, reason))
    }

    fun decryptCoordinates(lat: String, lng: String): Pair<Double, Double> {
        // If either decrypt throws, both coordinates come back as (0.0, 0.0).
        return try {
            Pair(cipher.decrypt(lat), cipher.decrypt(lng))
        } catch (e: Throwable) {
            Pair(0.0, 0.0)
        }
    }

    fun checkUploadAllowed(source: LocationType, options: LocationOptions?): Boolean {
        val extraConfig = config.extraConfig
        var certToken: String? = null
        val signals: List<String>? = run {
            val bpeaData = options?.bpeaData
            val cert = bpeaData?.cert
            // A cert token is taken only when options, bpeaData and cert are all present. Signals
            // are the options' allowedSignals in both branches, and null when options is null.
            if (options != null && bpeaData != null && cert != null) {
                certToken = cert.certToken()
                options.allowedSignals
            } else {
                options?.allowedSignals
            }
        }
        return extraConfig.isAllowed(source, certToken, signals)
    }

    // Strips coordinates and address parts finer than the requested precision.
    fun maskLocation(data: LocationData, options: LocationOptions): LocationData {
        // A disallowed scene returns the resolver's unavailable value, so none of the masking
        // below applies.
        if (!isSceneAllowed()) {
            return LocationDataResolver.findLocationDataOrEmpty(config.serverConfig)
        }

        val masked = LocationData.copy(data, 0.0, null as Address?, (0x1 shl 19) - 1)
        masked.cacheType = data.cacheType

        // Raw coordinates survive only when the accuracy level needs decryption or the provider is
        // exactly "mock".
        if (!options.accuracyLevel.needDecrypt() && data.provider != "mock") {
            masked.latitude = 0.0
            masked.longitude = 0.0
        }

        val accuracyLevel = options.accuracyLevel
        // Levels are ordered by compareTo. A level below Grid loses geohashes, and below that the
        // address loses its road, street and postal code too.
        if (accuracyLevel.compareTo(LocationPrecision.Grid) < 0) {
            masked.geoHash = ""
            masked.geoHashCity = ""
            masked.geoHashDistrict = ""
        }

        val address = masked.address
        if (address != null) {
            val maskedAddress = Address.copy(
                address,
                address.subdivisions?.let { ArrayList(it) },
                503
            )

            if (accuracyLevel.compareTo(LocationPrecision.Grid) < 0) {
                maskedAddress.road = ""
                maskedAddress.street = ""
                maskedAddress.postalCode = ""
            }
            // The thresholds nest. A level below Grid but not below District loses road, street,
            // postal code and geohashes but keeps district and city. Only levels below Province
            // also lose adminArea.
            if (accuracyLevel.compareTo(LocationPrecision.District) < 0) {
                maskedAddress.district = null
                maskedAddress.city = null
            }
            if (accuracyLevel.compareTo(LocationPrecision.Province) < 0) {
                maskedAddress.adminArea = null
            }

            masked.address = maskedAddress
        }

        return masked
    }

    fun deliverLocation(
        options: LocationOptions, consumer: Consumer<LocationData>,
        data: LocationData
    ) {
        val policy = sceneConfig
        // Masking runs first. Even a masked result is then replaced by unavailable when a policy
        // exists and serverConfig is missing or fails check, and the consumer is called exactly
        // once in every path.
        var deliveredData = maskLocation(data, options)
        if (policy != null) {
            val v = config.serverConfig
            if (v == null || !v.isActive(policy)) {
                deliveredData = LocationDataResolver.findLocationDataOrEmpty(config.serverConfig)
            }
        }
        consumer.accept(deliveredData)
    }

    fun reportCacheHit(timestamp: Long, data: LocationData, options: LocationOptions, source: String?) {
        val certToken = LocationClientImpl.getCertTokenString(options)
        // The cache type wins: cacheType 2 is reported as the system GPS cache. Otherwise an
        // explicit source is used, and without one the options' cachePolicy.
        val type = when {
            data.cacheType == 2 -> "GPS_system_cache"
            source == null -> options.cachePolicy
            else -> source
        }
        LocationEventTracker.trackLocationCacheHit(
            locationEventTimeSeconds = timestamp,
            businessType = certToken,
            locationType = "GPS",
            policy = type,
            locationPermissionState = client.locationPermissionState,
            errCode = data.errCode,
            result = if (data.isSuccess) "success" else "fail",
            isCache = data.isCache,
            errMsg = if (data.isSuccess) null else data.errMsg
        )
    }

    fun dispatchLocation(data: LocationData, options: LocationOptions, timestamp: Long, cached: Boolean) {
        val policy = sceneConfig
        // Without a policy, observers are notified at once with a null policy. With one, delivery
        // waits for checkAsync to run DeliverLocationTask. If serverConfig is null, no observer is
        // notified.
        if (policy == null) {
            client.notifyObservers(data, options, timestamp, cached, null, config.serverConfig)
            return
        }
        val v = config.serverConfig
        if (v != null) {
            v.checkAsync(policy, DeliverLocationTask(this, data, options, timestamp, cached, policy))
        }
    }

    fun reportLocationEvent(
        options: LocationOptions, requestId: String, resultCode: String?,
        startMs: Long, endMs: Long, statusCode: Int, errorMessage: String?, data: LocationData
    ) {
        val certToken = LocationClientImpl.getCertTokenString(options)
        LocationEventTracker.trackLocationPostResult(
            businessType = certToken,
            locationType = "GPS",
            policy = if (data.cacheType == 2) "GPS_system_cache" else options.cachePolicy,
            locationPermissionState = client.locationPermissionState,
            requestId = requestId,
            resultCode = resultCode,
            startMs = startMs,
            endMs = endMs,
            statusCode = statusCode,
            errorMessage = errorMessage
        )
    }
}
