package app.events2;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONObject;

/**
 * Encodes the text of values.tp, flows.dat/templates.dat and the stored camera list: Base64 of
 * the UTF-8 bytes. Text that is not Base64 (plain JSON, for example) does not decode; decode
 * throws IllegalArgumentException and the callers treat that as an unreadable file.
 */
public final class StringCodec {

    private StringCodec() {
    }

    public static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String encode(JSONObject json) {
        return encode(json.toString());
    }

    public static String decode(String encoded) {
        return new String(Base64.getDecoder().decode(encoded.trim()), StandardCharsets.UTF_8);
    }
}
