package app.integrations.streaming.streamlabs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class StreamlabsMessageTest {

    @Test
    void commandsAreOneJsonRpcLine() {
        String line = new StreamlabsCommand("setVisibility", "SceneItem[\"s\",\"i\",\"src\"]", new Boolean[] {true}).toString();
        assertTrue(line.endsWith("\n"));
        JSONObject call = new JSONObject(line.trim());
        assertEquals("2.0", call.getString("jsonrpc"));
        assertEquals("setVisibility", call.getString("method"));
        assertEquals("SceneItem[\"s\",\"i\",\"src\"]", call.getJSONObject("params").getString("resource"));
        assertTrue(call.getJSONObject("params").getJSONArray("args").getBoolean(0));
        int id = call.getInt("id");
        // 2, 5 and 7 are SceneManager's fixed ids for the scene, source and collection lists
        assertTrue(id != 2 && id != 5 && id != 7);
        assertEquals(2, new JSONObject(new StreamlabsCommand(2, "getScenes", "ScenesService").toString()).getInt("id"));
    }

    @Test
    void repliesAndEventsAreSorted() {
        StreamlabsMessage switched = new StreamlabsMessage("{\"jsonrpc\":\"2.0\",\"id\":null,\"result\":{\"_type\":\"EVENT\","
                + "\"resourceId\":\"ScenesService.sceneSwitched\",\"data\":{\"name\":\"Live\",\"id\":\"scene_1\"}}}");
        assertEquals("EVENT", switched.getType());
        assertEquals("ScenesService.sceneSwitched", switched.getEventName());
        assertEquals("Live", switched.getEventDataString("name"));
        assertEquals(-1, switched.getId());

        StreamlabsMessage status = new StreamlabsMessage("{\"jsonrpc\":\"2.0\",\"id\":null,\"result\":{\"_type\":\"EVENT\","
                + "\"resourceId\":\"StreamingService.streamingStatusChange\",\"data\":\"live\"}}");
        assertEquals("live", status.getEventDataString(null));

        StreamlabsMessage model = new StreamlabsMessage("{\"jsonrpc\":\"2.0\",\"id\":120,\"result\":{\"streamingStatus\":\"offline\",\"recordingStatus\":\"recording\"}}");
        assertEquals("TYPE_RESULT_STREAMING_SERVICE_STATE", model.getType());
        assertEquals("recording", model.getResultString("recordingStatus"));

        StreamlabsMessage scenes = new StreamlabsMessage("{\"jsonrpc\":\"2.0\",\"id\":2,\"result\":[{\"name\":\"Live\",\"id\":\"scene_1\"}]}");
        assertFalse(scenes.getType().equalsIgnoreCase("RESULT"));
        assertEquals(2, scenes.getId());

        StreamlabsMessage failed = new StreamlabsMessage("{\"jsonrpc\":\"2.0\",\"id\":121,\"error\":{\"code\":-32600,\"message\":\"bad\"}}");
        assertEquals("RESULT", failed.getType());
        assertFalse(failed.isSuccessful());
        assertTrue(new StreamlabsMessage("{\"jsonrpc\":\"2.0\",\"id\":122,\"result\":true}").isSuccessful());
    }
}
