/*
 * Reads an optional integer business code: a missing or JSON-null key gives null, an Integer value
 * is returned, and any other type, such as the string "5", throws IllegalArgumentException.
 */
package app.icons;

import org.json.JSONException;
import org.json.JSONObject;

public final class BusinessCodeParser {
    public static Integer parseBusinessCode(String str, JSONObject jSONObject) throws JSONException {
        if (!jSONObject.has(str) || jSONObject.isNull(str)) {
            return null;
        }
        Object obj = jSONObject.get(str);
        if (obj instanceof Integer) {
            return (Integer) obj;
        }
        throw new IllegalArgumentException("Invalid business code");
    }
}
