/*
 * Holds the data part of a location response as immutable fields, each tagged with a @SerializedName key
 * name. Instances come either from the full constructor or from the no-argument one, which leaves
 * every field empty.
 */
package com.bytedance.i18n.location.core.network.model.response;

import com.google.gson.annotations.SerializedName;
import app.icons.StringBuilderPool;

import com.bytedance.i18n.location.api.Address;

/**
 * 接口返回的实际数据
 */
public final class DataModel {

    @SerializedName("Location")
    public final Address address;

    @SerializedName("EncryptedGeohash")
    public final String encryptedGeoHash;

    @SerializedName("EncryptedH3")
    public final String encryptedH3;

    @SerializedName("EncryptedS2")
    public final String encryptedS2;

    @SerializedName("location_cache_ttl")
    public final long cacheTTL;

    @SerializedName("wifi_conf")
    public final String wifiRule;

    public DataModel() {
        // Empty defaults are null for every reference field and -1 for cacheTTL, so an unset TTL
        // stays distinguishable from a real value of zero.
        this(null, null, null, null, -1L, null);
    }

    public DataModel(Address address, String encryptedGeoHash, String encryptedH3, String encryptedS2, long cacheTTL, String wifiRule) {
        this.address = address;
        this.encryptedGeoHash = encryptedGeoHash;
        this.encryptedH3 = encryptedH3;
        this.encryptedS2 = encryptedS2;
        this.cacheTTL = cacheTTL;
        this.wifiRule = wifiRule;
    }

    public static final int DEFAULT_FLAG = 0;

    @Override
    public final String toString() {
        // Takes a builder from StringBuilderPool.acquire, appends each field in constructor order,
        // and passes the builder to release, whose return value is the resulting text.
        return StringBuilderPool.finish(StringBuilderPool.obtainBuilder().append("DataModel(address=").append(this.address).append(", encryptedGeoHash=").append(this.encryptedGeoHash).append(", encryptedH3=").append(this.encryptedH3).append(", encryptedS2=").append(this.encryptedS2).append(", cacheTTL=").append(this.cacheTTL).append(", wifiRule=").append(this.wifiRule).append(')'));
    }
}
