/*
 * Turns an unpacked JSON string from the server into a DataModel, and returns null instead of
 * throwing when parsing fails. Keys that are missing fall back to the defaults of optString and
 * optLong, so they do not by themselves cause a failure.
 */
package app.icons;

import common.LocationLog;

import com.bytedance.i18n.location.api.Address;
import com.bytedance.i18n.location.api.AreaModel;
import com.bytedance.i18n.location.core.network.model.response.DataModel;

import java.util.List;

import org.json.JSONObject;

public final class DataModelParser {
    public static DataModel fromJsonString(String jsonString) {
        Object parsed = null;
        LocationLog.d("DataModel", "fromJsonString2: ", null);
        Object outcome;
        // Any Throwable, such as a malformed string or an error in AddressParser, is caught as a
        // ResultFailure, logged below, and gives null.
        try {
            JSONObject json = new JSONObject(jsonString);
            String geohash = json.optString("EncryptedGeohash");
            String h3 = json.optString("EncryptedH3");
            String s2 = json.optString("EncryptedS2");
            long cacheTtl = json.optLong("location_cache_ttl");
            String wifiConf = json.optString("wifi_conf");
            Address address = AddressParser.parse(json.optString("Location"));
            // The first subdivision, if there is one, becomes the address's admin area; a null or
            // empty list leaves it as parsed.
            if (address != null) {
                List subdivisions = address.subdivisions;
                if (subdivisions != null && !subdivisions.isEmpty()) {
                    address.adminArea = (AreaModel) subdivisions.get(0);
                }
            }
            outcome = new DataModel(address, geohash, h3, s2, cacheTtl, wifiConf);
            ResultCompat.of(outcome);
        } catch (Throwable th) {
            outcome = new ResultFailure(th);
            ResultCompat.of(outcome);
        }
        // No error means outcome holds the DataModel; otherwise parsed stays null.
        Throwable error = ResultCompat.exceptionOrNull(outcome);
        if (error == null) {
            parsed = outcome;
        } else {
            LocationLog.e("DataModel", "fromJsonString2: ", error);
        }
        return (DataModel) parsed;
    }
}
