/*
 * Returns a cached location only if it is valid, matches the requested precision, is young enough
 * and has coordinates that could be encrypted. loadLocation first validates the manager's coarse
 * or fine in-memory entry through CacheValidator. If that entry is missing or rejected, it asks
 * the handler from requestHandlerProvider for its last location and checks that with
 * validateCache. encryptCoordinates is applied to the object returned by copy$default, not to the
 * cached entry itself. The last-known path reports attempt, hit and miss events to monitoring when
 * the options set a positive cache time.
 */
package app.icons;

import android.os.SystemClock;

import com.bytedance.bpea.basics.Cert;
import com.bytedance.i18n.location.api.LocationData;

import kotlin.Pair;
import kotlin.jvm.functions.Function0;

public final class LocationCacheReader {
    public static final int DEFAULT_CACHE_TYPE = 0;
    public final CacheConfig config;
    public final LocationEngine locationManager;
    public final CoordinateEncryptor encryptor;
    public final Function0<LocationRequestHandler> requestHandlerProvider;

    public LocationCacheReader(CacheConfig config, LocationEngine locationManager, CoordinateEncryptor encryptor, Function0<? extends LocationRequestHandler> requestHandlerProvider) {
        this.config = config;
        this.locationManager = locationManager;
        this.encryptor = encryptor;
        this.requestHandlerProvider = (Function0<LocationRequestHandler>) requestHandlerProvider;
    }

    /**
     * Writes the encrypted coordinate fields of the given location in place and returns true. If
     * the encryptor returns null, both fields become empty strings and the method returns false,
     * which loadLocation treats as rejecting the location.
     */
    public final boolean encryptCoordinates(Cert cert, LocationData locationData) {
        Pair pair;
        CoordinateEncryptor coordinateEncryptor = this.encryptor;
        double latitude = locationData.latitude;
        double longitude = locationData.longitude;
        pair = coordinateEncryptor.encrypt(latitude, longitude, cert);
        if (pair == null) {
            locationData.encryptedLatitude = "";
            locationData.encryptedLongitude = "";
            return false;
        }
        locationData.encryptedLatitude = (String) pair.component1();
        locationData.encryptedLongitude = (String) pair.component2();
        return true;
    }

    /**
     * Reports the uptime elapsed since startUptime under the fixed tag cache_priority_last_known.
     * It uses the location's error code and message, or 0 and null when there is no location.
     */
    public static void reportCacheEvent(LocationOptions locationOptions, String event, LocationData locationData, long startUptime) {
        SdkMonitor.reportLocationStatus(locationData != null ? locationData.errCode : 0, SystemClock.uptimeMillis() - startUptime, "cache_priority_last_known", locationOptions != null ? locationOptions.scene : null, event, locationData != null ? locationData.errMsg : null, true, false);
    }

    public final LocationData validateCache(LocationData locationData, LocationOptions locationOptions, boolean useConfiguredTtl, Long maxAgeMs) {
        long ttlMs;
        if (locationData == null) {
            return null;
        }
        // When the cache config is enabled, the manager cache's expiry overrides the per-request
        // cacheTimeMs. Null options give a TTL of 0, so only a location aged exactly 0 ms passes a
        // strict check.
        if (this.config.enabled) {
            ttlMs = this.locationManager.locationCache.cacheExpiryMs;
        } else {
            ttlMs = locationOptions != null ? locationOptions.cacheTimeMs : 0L;
        }
        long ageMs = System.currentTimeMillis() - locationData.timestamp;
        // A timestamp of 0 or less, or one in the future (negative age), fails any age limit but
        // passes when no limit applies.
        boolean hasValidAge = locationData.timestamp > 0 && ageMs >= 0;

        // without an explicit limit any age is accepted
        boolean withinTtl = true;
        // For example, with useConfiguredTtl true and ttlMs 60000, a location stamped 30000 ms ago
        // passes and one stamped 90000 ms ago fails. In that mode maxAgeMs is ignored.
        if (useConfiguredTtl) {
            // strict check: TTL valid if age <= cache expiry
            withinTtl = hasValidAge && ageMs <= ttlMs;
        } else if (maxAgeMs != null) {
            // allow if within the explicitly provided max age
            withinTtl = hasValidAge && ageMs <= maxAgeMs.longValue();
        }

        LocationPrecision locationPrecision = locationOptions != null ? locationOptions.accuracyLevel : null;
        // A null options object or a null accuracy level is checked as LocationPrecision.None.
        boolean precisionMatches = PrecisionValidator.isValid(locationData, locationPrecision != null ? locationPrecision : LocationPrecision.None);
        return (locationData.isValid() && precisionMatches && withinTtl) ? locationData : null;
    }

    /**
     * locationKind 1 selects the coarse cache entry and 2 the fine one. Any other value passes
     * null to the validator. The returned location is null when no candidate survives validation
     * and encryption.
     */
    public final LocationData loadLocation(LocationOptions locationOptions, int locationKind, boolean useConfiguredTtl, Long maxAgeMs) {
        BpeaData bpeaData;
        BpeaData bpeaData2;
        BpeaData bpeaData3;
        LocationCache cache = this.locationManager.locationCache;
        CacheValidator cacheValidator = new CacheValidator(useConfiguredTtl, this, locationOptions, maxAgeMs);
        LocationData cachedLocation = (locationKind == 1) ? (LocationData) cacheValidator.invoke(cache.coarseLocation) : (locationKind == 2) ? (LocationData) cacheValidator.invoke(cache.fineLocation) : (LocationData) cacheValidator.invoke(null);
        if (cachedLocation != null) {
            LocationData cachedCopy = LocationData.copy(cachedLocation, 0.0d, null, 524287);
            // A cache entry whose encryption fails is not returned; the method moves on to the
            // last-known path instead.
            if (encryptCoordinates((locationOptions == null || (bpeaData3 = locationOptions.bpeaData) == null) ? null : bpeaData3.cert, cachedCopy)) {
                return cachedCopy;
            }
        }
        // Monitoring events are sent only when the options set a positive cache time, so a call
        // with null options never reports.
        boolean shouldReport = (locationOptions != null ? locationOptions.cacheTimeMs : 0L) > 0L;
        long startUptime = SystemClock.uptimeMillis();
        if (shouldReport) {
            reportCacheEvent(locationOptions, "attempt", null, startUptime);
        }
        // The handler is obtained from the provider on every call rather than being stored in a
        // field.
        LocationRequestHandler requestHandler = this.requestHandlerProvider.invoke();
        LocationData lastLocation = requestHandler.getLastLocation((locationOptions == null || (bpeaData2 = locationOptions.bpeaData) == null) ? null : bpeaData2.cert);
        // Both branches match the TTL mode used for the in-memory entry. With useConfiguredTtl
        // true, the explicit maxAgeMs is dropped.
        LocationData validLocation = useConfiguredTtl ? validateCache(lastLocation, locationOptions, true, null) : validateCache(lastLocation, locationOptions, false, maxAgeMs);
        if (shouldReport) {
            // Hit or miss reflects validation only. A hit can still end in null if encryption
            // fails below.
            reportCacheEvent(locationOptions, validLocation != null ? "hit" : "miss", lastLocation, startUptime);
        }
        if (validLocation == null) {
            return null;
        }
        LocationData resultCopy = LocationData.copy(validLocation, 0.0d, null, 524287);
        if (!encryptCoordinates((locationOptions == null || (bpeaData = locationOptions.bpeaData) == null) ? null : bpeaData.cert, resultCopy)) {
            return null;
        }
        // These two cache fields are set only on last-known results. The in-memory path returns
        // its result without setting them here.
        resultCopy.isCache = true;
        resultCopy.cacheType = 2;
        return resultCopy;
    }
}
