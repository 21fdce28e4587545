/*
 * The encoding of cached data and of the server's bodies, shared by both ends: the mode number,
 * a colon, then the text's UTF-8 bytes in Base64. decode gives null for null or foreign input.
 */
package app.icons;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class StringCodec {
    private StringCodec() {
    }

    public static String encode(int mode, String text) {
        if (text == null) {
            return null;
        }
        return mode + ":" + Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String decode(int mode, String encoded) {
        String prefix = mode + ":";
        if (encoded == null || !encoded.startsWith(prefix)) {
            return null;
        }
        try {
            return new String(Base64.getDecoder().decode(encoded.substring(prefix.length())), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
