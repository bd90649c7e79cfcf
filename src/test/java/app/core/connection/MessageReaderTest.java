package app.core.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class MessageReaderTest {

    @Test
    void handsEachLineToTheListenerInOrderAndEndsWithTheStream() throws Exception {
        String wire = "{\"type\":\"ping\"}\r\n{\"deviceName\":\"Pixel \u00e9\u00df\"}\n{\"type\":\"close\"}\n";
        List<String> received = Collections.synchronizedList(new ArrayList<>());

        MessageReader reader = new MessageReader(
                new ByteArrayInputStream(wire.getBytes(StandardCharsets.UTF_8)), received::add);
        reader.start();
        reader.join(5000);

        assertFalse(reader.isAlive());
        assertEquals(List.of("{\"type\":\"ping\"}", "{\"deviceName\":\"Pixel \u00e9\u00df\"}", "{\"type\":\"close\"}"),
                received);
    }
}
