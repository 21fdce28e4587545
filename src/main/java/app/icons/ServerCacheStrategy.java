/*
 * Applies a server location response to the local location cache and persists what changed. On
 * construction it loads the last known country id from preferences, falling back to 0 on any read
 * failure. Each resolve copies the response's cache lifetime, address and encrypted cell fields
 * into the cache and the request's location, and persists the address while the cache is enabled.
 * When the country changes it triggers a region refresh. It then stores a match rule built from
 * the country, admin-area and city ids.
 */
package app.icons;

import common.PlatformHooks;
import common.LocationLog;

import com.bytedance.i18n.location.api.Address;
import com.bytedance.i18n.location.api.AreaModel;
import com.bytedance.i18n.location.api.LocationData;
import com.bytedance.i18n.location.api.internal.GsonHelper;
import com.bytedance.i18n.location.core.network.model.response.DataModel;
import com.bytedance.mt.protector.impl.GsonProtectorUtils;
import com.google.gson.Gson;

public final class ServerCacheStrategy implements LocationStrategy {
    public final LocationCache cacheManager;
    /**
     * Last country id seen, loaded from the "country_id" preference and rewritten by resolve when
     * the server reports a different country; compared against each new response.
     */
    public long cachedCountryId;

    public ServerCacheStrategy(LocationCache cache) {
        this.cacheManager = cache;

        // Falls back to 0 when the stored country id can't be read.
        Object result;
        // The preference read is wrapped so that any throw becomes a failure value rather than
        // escaping the constructor.
        try {
            result = Long.valueOf(this.cacheManager.getPrefs().getLong("country_id", 0L));
            ResultCompat.of(result);
        } catch (Throwable e) {
            result = new ResultFailure(e);
            ResultCompat.of(result);
        }

        Throwable ex = ResultCompat.exceptionOrNull(result);
        result = ex == null ? result : 0L;
        this.cachedCountryId = ((Number) result).longValue();
    }

    @Override
    public final String name() {
        return "server_cache";
    }

    @Override
    public final int getPriority() {
        return 1;
    }

    /**
     * Accepts every request; resolve itself does nothing but return success when the request
     * carries no server data.
     */
    @Override
    public final boolean accepts(LocationContext request) {
        return true;
    }

    @Override
    public final StrategyResult execute(LocationContext request) {
        DataModel testResult = request.dataModel;
        if (testResult != null) {
            long ttlSeconds = testResult.cacheTTL;
            // The server lifetime is in seconds and is applied only when positive, e.g. 300
            // becomes 300000 ms on the cache; zero or negative leaves the current cache time
            // untouched.
            if (ttlSeconds > 0L) {
                long ttl = ttlSeconds * 1000;
                LocationCache cache = this.cacheManager;
                LocationLog.i("CacheManage", StringBuilderPool.finish(StringBuilderPool.obtainBuilder()
                        .append("setCacheTimeMills: ").append(ttl)));
                cache.cacheExpiryMs = ttl;
            }

            Address address = testResult.address;
            if (address != null) {
                // The three encrypted cell values are copied onto the address first so that the
                // address stored in the cache and preferences carries them too.
                String geoHash = testResult.encryptedGeoHash;
                address.encryptedGeoHash = geoHash;
                String h3 = testResult.encryptedH3;
                address.encryptedH3 = h3;
                String s2 = testResult.encryptedS2;
                address.encryptedS2 = s2;

                LocationData locationData = request.locationData;
                // The request's location is updated even when caching is disabled, since this
                // happens outside the enabled check below.
                if (locationData != null) {
                    locationData.encryptedGeoHash = geoHash;
                    locationData.encryptedH3 = h3;
                    locationData.encryptedS2 = s2;
                    locationData.address = address;
                }

                LocationCache cache = this.cacheManager;
                LocationLog.w("CacheManage", StringBuilderPool.finish(StringBuilderPool.obtainBuilder()
                        .append("setAddress: ").append(address)), (Throwable) null);
                // Address updates to the cache fields and preferences happen under the cache lock
                // and only while caching is enabled; the current and last locations, if present,
                // share the same address object.
                synchronized (cache.lock) {
                    if (cache.config.enabled) {
                        cache.address = address;
                        LocationData currentLocation = cache.fineLocation;
                        if (currentLocation != null) {
                            currentLocation.address = address;
                        }
                        LocationData lastLocation = cache.coarseLocation;
                        if (lastLocation != null) {
                            lastLocation.address = address;
                        }
                        // The address is serialized to JSON with the shared Gson instance and
                        // passed through StringCodec before being stored under "server_geo".
                        cache.getPrefs().edit()
                                .putString("server_geo",
                                StringCodec.encode(2, GsonProtectorUtils.toJson((Gson) GsonHelper.gsonLazy.getValue(), address)))
                                .apply();
                    }
                }

                AreaModel countryArea = address.country;
                if (countryArea != null) {
                    Long geoNameId = countryArea.geoNameId;
                    // Country handling needs a country geo-name id; without one, neither the
                    // country id nor the match rule is updated.
                    if (geoNameId != null) {
                        long countryId = geoNameId;

                        LocationLog.w("ServerResultStrategy", StringBuilderPool.finish(StringBuilderPool.obtainBuilder()
                                .append("lastCountryId=").append(this.cachedCountryId)
                                .append(", currentCountryId=").append(countryId)), (Throwable) null);

                        // Example: stored id 0 (first run or failed read) and the server reports
                        // 123, so 123 is saved and a region refresh fires; a later response with
                        // 123 again skips both.
                        if (this.cachedCountryId != countryId) {
                            this.cachedCountryId = countryId;
                            this.cacheManager.getPrefs().edit().putLong("country_id", countryId).apply();
                            LocationLog.i("ServerResultStrategy", "trigger region update due to country updated");
                            LocationServiceHolder.updater.refresh();
                        }

                        AreaModel adminArea = address.adminArea;
                        // Admin area and city ids default to 0 when the area or its geo-name id is
                        // absent; the geoNameId local is reused for these lookups.
                        long adminId = adminArea != null && (geoNameId = adminArea.geoNameId) != null
                                ? geoNameId.longValue()
                                : 0L;

                        AreaModel cityArea = address.city;
                        long cityId = cityArea != null && (geoNameId = cityArea.geoNameId) != null
                                ? geoNameId.longValue()
                                : 0L;

                        // The match rule is rebuilt and saved on every response that has a country
                        // id, even when the country did not change.
                        MatchRule matchRule = new MatchRule(countryId, adminId, cityId, "0");
                        String matchRuleInfo = PlatformHooks.jsonToString(matchRule.toJson());
                        cacheManager.getPrefs().edit().putString("match_rule_info", matchRuleInfo).apply();
                    }
                }
            }
        }

        return StrategyResultFactory.success(request);
    }
}
