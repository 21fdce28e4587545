/*
 * Reads an Address from its JSON text, as the server sends it and the cache stores it.
 */
package app.icons;

import com.bytedance.i18n.location.api.Address;
import com.bytedance.i18n.location.api.internal.GsonHelper;

public final class AddressParser {
    private AddressParser() {
    }

    /** Null for empty text; malformed text throws, and callers catch it. */
    public static Address parse(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        return GsonHelper.gson.fromJson(json, Address.class);
    }
}
