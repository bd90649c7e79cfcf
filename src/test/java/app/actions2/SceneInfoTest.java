package app.actions2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class SceneInfoTest {

    /** A scene from XSplit's TP950 list, saved by an action and read back, keeps its sources. */
    @Test
    void savedSceneKeepsItsSources() {
        JSONObject fromXSplit = new JSONObject("{\"id\":\"s1\",\"name\":\"Main\",\"sources\":["
                + "{\"id\":\"{A-1}\",\"name\":\"Camera\"},{\"id\":\"{B-2}\",\"name\":\"Game \\\"HD\\\"\"}]}");
        String saved = SceneInfo.fromJson(fromXSplit).toJson();

        SceneInfo loaded = new SceneInfo("");
        loaded.updateFromJson(saved);

        assertEquals("s1", loaded.getId());
        assertEquals("Main", loaded.getName());
        assertEquals(2, loaded.getSources().size());
        assertEquals("{B-2}", loaded.getSources().get(1).getId());
        assertEquals("Game \"HD\"", loaded.getSources().get(1).getName());

        SourceItem camera = loaded.findSource("{A-1}");
        assertNotNull(camera);
        assertEquals("Camera", camera.getName());
    }
}
