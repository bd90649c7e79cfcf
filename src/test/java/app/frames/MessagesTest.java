package app.frames;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Checks the Messages lookup over the shipped "messages" bundle.
 */
class MessagesTest {

    @Test
    void knownKeyGivesItsText() {
        assertEquals("Cancel", Messages.get("General_cancel"));
        assertEquals("Apply", Messages.getString("General.apply"));
    }

    @Test
    void unknownKeyGivesTheKeyBack() {
        assertEquals("No.such_key", Messages.getString("No.such_key"));
        assertEquals("No.such_key", Messages.format("No.such_key", "x"));
    }

    @Test
    void argumentsAreFormattedIntoTheText() {
        assertEquals("Icon pack: Basic", Messages.getString("ShowIconPack.Title", "Basic"));
        assertEquals("3 device(s) connected, 1 connecting",
                Messages.format("MultiConnection.label_amount_connected_devices_and_partial", "3", "1"));
    }
}
