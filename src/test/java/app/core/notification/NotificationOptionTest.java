package app.core.notification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * A notification option is stored with its notification as JSON and read back when the
 * notification centre loads; the "allow this device" option must keep what NotificationView's
 * case 60 reads (code in param 0, device name in param 1).
 */
class NotificationOptionTest {

    @Test
    void secureCodeOptionSurvivesJsonRoundTrip() {
        NotificationOption built = new PluginHub().withId("1").withLabel("Allow")
                .withTimeout(60).withSecureCode("AB12", "Phone").build();

        NotificationOption read = NotificationOption.fromJson(new JSONObject(built.toJson().toString()));

        assertEquals("1", read.getId());
        assertEquals("Allow", read.getLabel());
        assertEquals(60, read.getActionType());
        assertEquals("AB12", read.getParams().get(0));
        assertEquals("Phone", read.getParams().get(1));
        assertTrue(read.shouldMarkAsRead());
    }

    @Test
    void pluginNamesSetTheSameFields() {
        NotificationOption opt = new PluginHub().setId("x").setTitle("Go").setStyle(99).build();

        NotificationOption read = NotificationOption.fromJson(opt.toJson());

        assertEquals("x", read.getId());
        assertEquals("Go", read.getLabel());
        assertEquals(99, read.getActionType());
    }
}
