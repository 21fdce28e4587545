/*
 * Reads an optional integer business code: a missing or JSON-null key gives null, an Integer value
 * is returned, and any other type, such as the string "5", throws IllegalArgumentException.
 */
package app.icons;

import org.json.JSONException;
import org.json.JSONObject;

public final class BusinessCodeParser {
    public static Integer parseBusinessCode(String key, JSONObject json) throws JSONException {
        if (!json.has(key) || json.isNull(key)) {
            return null;
        }
        Object value = json.get(key);
        if (value instanceof Integer) {
            return (Integer) value;
        }
        throw new IllegalArgumentException("Invalid business code");
    }
}
