/*
 * One location result: coordinates and their encrypted forms, address, cache flags, and the error
 * code and message when it is not a fix. The shared error and placeholder results are here too.
 */
package com.bytedance.i18n.location.api;

import kotlin.Lazy;
import kotlin.LazyKt;

public class LocationData {
    public int errCode;
    public String errMsg;
    public double latitude;
    public double longitude;
    public double accuracy;
    public String provider;
    public long timestamp;
    public Address address;
    public boolean isCache;
    public int cacheType;
    public int fuzzType;
    public String encryptedLatitude;
    public String encryptedLongitude;
    public String encryptedGeoHash;
    public String encryptedH3;
    public String encryptedS2;
    public String geoHash;
    public String geoHashCity;
    public String geoHashDistrict;
    /** The device's own reverse geocoding of the fix, when it made one. */
    public ReversedGeo reversedGeo;
    public String areaName;
    public String coordinateSystem = "wgs84";
    /** How the fix was made, such as the provider's name. */
    public String locateType;

    /** Area names that the device's geocoder gives for a fix. */
    public static class ReversedGeo {
        public String countryName;
        public String adminArea;
        public String cityName;
        public String districtName;
    }

    public LocationData() {
    }

    public LocationData(int errCode, String errMsg) {
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    public boolean isSuccess() {
        return errCode == 0;
    }

    /** A success that carries a fix time. */
    public boolean isValid() {
        return isSuccess() && timestamp > 0;
    }

    public LocationData copy() {
        return copy(this, accuracy, address, 3);
    }

    /**
     * Copies data; bit 0 of mask keeps its accuracy instead of the given one, bit 1 its address
     * instead of the given one.
     */
    public static LocationData copy(LocationData data, double accuracy, Address address, int mask) {
        LocationData c = new LocationData(data.errCode, data.errMsg);
        c.latitude = data.latitude;
        c.longitude = data.longitude;
        c.accuracy = (mask & 1) != 0 ? data.accuracy : accuracy;
        c.provider = data.provider;
        c.timestamp = data.timestamp;
        c.address = (mask & 2) != 0 ? data.address : address;
        c.isCache = data.isCache;
        c.cacheType = data.cacheType;
        c.fuzzType = data.fuzzType;
        c.encryptedLatitude = data.encryptedLatitude;
        c.encryptedLongitude = data.encryptedLongitude;
        c.encryptedGeoHash = data.encryptedGeoHash;
        c.encryptedH3 = data.encryptedH3;
        c.encryptedS2 = data.encryptedS2;
        c.geoHash = data.geoHash;
        c.geoHashCity = data.geoHashCity;
        c.geoHashDistrict = data.geoHashDistrict;
        c.reversedGeo = data.reversedGeo;
        c.areaName = data.areaName;
        c.coordinateSystem = data.coordinateSystem;
        c.locateType = data.locateType;
        return c;
    }

    private static Lazy<LocationData> error(int code, String msg) {
        return LazyKt.lazy(() -> new LocationData(code, msg));
    }

    public static final LocationData EMPTY = new LocationData(-1, "empty");
    public static final LocationData NOT_FOUND = new LocationData(-3, "not_found");
    public static final LocationData placeholderLocation = new LocationData(-4, "placeholder");
    public static final Lazy<LocationData> ERROR = error(-2, "error");
    public static final Lazy<LocationData> UNAVAILABLE = error(-5, "unavailable");
    public static final Lazy<LocationData> RELEASED = error(-6, "released");
    public static final Lazy<LocationData> BLOCKED = error(-7, "bpea_blocked");
    public static final Lazy<LocationData> UNEXPECTED_ERROR = error(-999, "unexpected_error");
    public static final Lazy<LocationData> noPermissionLocation = error(-4001, "no_permission");
    public static final Lazy<LocationData> timeoutError = error(-1001, "timeout");
    public static final Lazy<LocationData> configError = error(-2001, "cert_invalid");
    public static final Lazy<LocationData> cacheError = error(-2002, "cache_error");
    public static final Lazy<LocationData> serviceError = error(-2003, "service_error");
    public static final Lazy<LocationData> networkError = error(-2004, "network_error");
    public static final Lazy<LocationData> errorLocation10001 = error(-10001, "not_initialized");
    public static final Lazy<LocationData> errorLocation10002 = error(-10002, "age_restricted");
    public static final Lazy<LocationData> errorLocation10003 = error(-10003, "disabled");
    public static final Lazy<LocationData> errorLocation10004 = error(-10004, "blocked");
    public static final Lazy<LocationData> pendingValue = error(-10005, "eligibility_pending");
    public static final Lazy<LocationData> UNDER_18 = error(-10002, "under_18");
    public static final Lazy<LocationData> unknownError = error(-1, "unknown_error");
}
