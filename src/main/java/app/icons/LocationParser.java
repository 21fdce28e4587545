/*
 * Makes LocationData from stored JSON or from a system fix, and the empty result used when no
 * session-bound result applies.
 */
package app.icons;

import common.LocationLog;

import android.location.Location;

import com.bytedance.i18n.location.api.LocationData;
import com.bytedance.i18n.location.api.internal.GsonHelper;

public final class LocationParser {
    private LocationParser() {
    }

    /** Null for text that is not a stored location. */
    public static LocationData parse(String json) {
        try {
            return GsonHelper.gson.fromJson(json, LocationData.class);
        } catch (RuntimeException e) {
            LocationLog.e("LocationParser", "parse failed", e);
            return null;
        }
    }

    /** A fix from the system at a permission level: 1 marks it coarse. No fix gives NOT_FOUND. */
    public static LocationData parse(Location location, int sourceType) {
        if (location == null) {
            return LocationData.NOT_FOUND.copy();
        }
        LocationData data = new LocationData();
        data.latitude = location.getLatitude();
        data.longitude = location.getLongitude();
        data.accuracy = location.getAccuracy();
        data.provider = location.getProvider();
        data.locateType = data.provider;
        data.timestamp = location.getTime();
        data.fuzzType = sourceType == 1 ? 1 : 0;
        return data;
    }

    public static LocationData empty() {
        return LocationData.EMPTY.copy();
    }
}
