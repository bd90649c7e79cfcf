package app.events2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class StringCodecTest {

    private static final String VALUES = "{\"name\":\"root\",\"children\":[{\"id\":\"v1\","
            + "\"prettyName\":\"Grüße – 日本語 🎛\",\"value\":\"line1\\nline2 \\\"q\\\"\"}]}";

    @Test
    void valuesTextRoundTrips() {
        String encoded = StringCodec.encode(VALUES);

        assertNotEquals(VALUES, encoded);
        assertTrue(encoded.chars().allMatch(c -> c < 128));
        assertEquals(VALUES, StringCodec.decode(encoded));
        // a file saved with a trailing newline still decodes
        assertEquals(VALUES, StringCodec.decode(encoded + System.lineSeparator()));
    }

    @Test
    void jsonObjectEncodesAsItsText() {
        JSONObject json = new JSONObject(VALUES);

        assertEquals(json.toString(), StringCodec.decode(StringCodec.encode(json)));
    }

    @Test
    void plainJsonIsNotDecoded() {
        assertThrows(IllegalArgumentException.class, () -> StringCodec.decode(VALUES));
    }
}
