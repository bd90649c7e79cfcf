package app.integrations.obs.protocol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class ObsPacketTest {

    @Test
    void requestsAndBatchesUseTheV5Frames() {
        JSONObject data = new JSONObject().put("sceneName", "Main");
        ObsPacket request = new ObsPacket("SetCurrentProgramScene", data);
        JSONObject sent = new JSONObject(request.toString());
        assertEquals(6, sent.getInt("op"));
        assertEquals("SetCurrentProgramScene", sent.getJSONObject("d").getString("requestType"));
        assertEquals("Main", sent.getJSONObject("d").getJSONObject("requestData").getString("sceneName"));
        assertFalse(request.getRequestId().isEmpty());

        ObsMessageV5 batch = new ObsMessageV5();
        batch.add(request);
        batch.add(new ObsPacket("GetSourceFilterList", new JSONObject().put("sourceName", "Main"), "Main"));
        batch.finalize();
        JSONObject frame = new JSONObject(batch.toString());
        assertEquals(8, frame.getInt("op"));
        JSONArray requests = frame.getJSONObject("d").getJSONArray("requests");
        assertEquals(2, requests.length());
        assertEquals(request.getRequestId(), requests.getJSONObject(0).getString("requestId"));
        assertEquals("Main", requests.getJSONObject(1).getString("requestId"));
    }

    @Test
    void sceneItemReplyGivesItemsThatAskForTheirVisibility() {
        ObsPacket reply = new ObsPacket("{\"op\":7,\"d\":{\"requestType\":\"GetSceneItemList\",\"requestId\":\"x\","
                + "\"requestStatus\":{\"result\":true,\"code\":100},\"responseData\":{\"sceneItems\":["
                + "{\"sourceName\":\"Cam\",\"sceneItemId\":3,\"isGroup\":null},"
                + "{\"sourceName\":\"Group 1\",\"sceneItemId\":4,\"isGroup\":true}]}}}");
        assertTrue(reply.isOk());
        assertEquals("GetSceneItemList", reply.getRequestType());
        ArrayList<ObsSource> items = reply.getSceneItemsFor("Main");
        assertEquals("Cam", items.get(0).getName());
        assertFalse(items.get(0).isGroup());
        assertTrue(items.get(1).isGroup());

        JSONObject ask = new JSONObject(items.get(0).getRequest().toString()).getJSONObject("d");
        assertEquals("GetSceneItemEnabled", ask.getString("requestType"));
        assertEquals("reqVisibility-3-Main", ask.getString("requestId"));
        assertEquals(3, ask.getJSONObject("requestData").getInt("sceneItemId"));
    }

    @Test
    void failuresAndEventsAreRead() {
        ObsPacket failed = new ObsPacket("{\"op\":7,\"d\":{\"requestType\":\"SetCurrentProgramScene\",\"requestId\":\"y\","
                + "\"requestStatus\":{\"result\":false,\"code\":600,\"comment\":\"No source was found\"}}}");
        assertFalse(failed.isOk());
        assertEquals("No source was found", failed.getErrorText());

        ObsPacket event = new ObsPacket("{\"op\":5,\"d\":{\"eventType\":\"SceneItemEnableStateChanged\",\"eventIntent\":128,"
                + "\"eventData\":{\"sceneName\":\"Main\",\"sceneItemId\":3,\"sceneItemEnabled\":true}}}");
        assertTrue(event.isEvent("SceneItemEnableStateChanged"));
        assertEquals("", event.getRequestType());
        assertEquals("Main", event.getSceneName());
        assertEquals(3, event.getIntValue("sceneItemId"));
        assertTrue(event.getBoolValue("sceneItemEnabled"));
    }

    @Test
    void authenticationHashIsBase64OfSha256() {
        assertEquals("ungWv48Bz+pBQUDeXa4iI7ADYaOWF3qctBD/YfIAFa0=", ObsSocketV5.hashString("abc"));
    }
}
