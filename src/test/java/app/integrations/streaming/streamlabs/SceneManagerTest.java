package app.integrations.streaming.streamlabs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.core.action.ActionParser;
import app.core.model3.StringStore;
import app.events2.VariableResolver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * SceneManager as MainJavaFXApp starts it, against a fake Streamlabs Desktop API on its loopback
 * port 28194: a scene switch from a button and the collection-switched event.
 */
class SceneManagerTest {
    private static ServerSocket server;
    private static volatile OutputStream toProgram;
    private static final LinkedBlockingQueue<JSONObject> calls = new LinkedBlockingQueue<>();

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("app.data.dir", Files.createTempDirectory("r6-sl").toString());
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), 28194));
        Thread accept = new Thread(SceneManagerTest::serve);
        accept.setDaemon(true);
        accept.start();
        SceneManager.getInstance();
        await(() -> SceneManager.getInstance().getSceneNames().size() == 2);
    }

    @AfterAll
    static void stop() throws IOException {
        server.close();
    }

    @Test
    void sceneButtonSwitchesTheSceneAndTheSwitchShowsInTheValue() throws Exception {
        // the plain-name form of a saved action: the id comes from the scenes Streamlabs listed
        ActionParser.parse("{\"KEY_TYPE\":\"NORNETIX_SCENE_SELECTION_ACTION\",\"KEY_SCENE_VALUE\":\"Be Right Back\"}").execute(new StringStore());
        JSONObject call = next("makeSceneActive");
        assertEquals("ScenesService", call.getJSONObject("params").getString("resource"));
        assertEquals("scene_brb", call.getJSONObject("params").getJSONArray("args").getString(0));
        await(() -> "Be Right Back".equals(VariableResolver.getInstance().get("STATE_ID_ON_NORNETIX_SCENE_CHANGED")));
    }

    @Test
    void collectionSwitchedEventSetsTheValueAndReloads() throws Exception {
        calls.clear();
        event("SceneCollectionsService.collectionSwitched", new JSONObject().put("id", "coll_b").put("name", "Backup"));
        await(() -> "Backup".equals(VariableResolver.getInstance().get("STATE_ID_ON_NORNETIX_SCENE_COLLECTION_CHANGED")));
        assertEquals(SceneManager.SCENES_REQUEST_ID, next("getScenes").getInt("id"));
    }

    private static JSONObject next(String method) throws InterruptedException {
        for (JSONObject call = calls.poll(5, TimeUnit.SECONDS); call != null; call = calls.poll(5, TimeUnit.SECONDS)) {
            if (method.equals(call.getString("method"))) {
                return call;
            }
        }
        throw new AssertionError("no " + method + " call");
    }

    private static void event(String name, Object data) throws IOException {
        write(new JSONObject().put("jsonrpc", "2.0").put("id", JSONObject.NULL)
                .put("result", new JSONObject().put("_type", "EVENT").put("resourceId", name).put("data", data)));
    }

    private static synchronized void write(JSONObject line) throws IOException {
        toProgram.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        toProgram.flush();
    }

    /** Answers the calls the program makes from a small state; a scene switch is also sent as its event. */
    private static void serve() {
        try (Socket socket = server.accept()) {
            toProgram = socket.getOutputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                JSONObject call = new JSONObject(line);
                String method = call.getString("method");
                Object result = Boolean.TRUE;
                switch (method) {
                    case "getScenes":
                        result = new JSONArray().put(scene("scene_live", "Live")).put(scene("scene_brb", "Be Right Back"));
                        break;
                    case "collections":
                        result = new JSONArray().put(new JSONObject().put("id", "coll_a").put("name", "Main"));
                        break;
                    case "getSources":
                        result = new JSONArray();
                        break;
                    case "getModel":
                        result = new JSONObject().put("streamingStatus", "offline").put("recordingStatus", "offline");
                        break;
                    case "activeScene":
                        result = scene("scene_live", "Live").put("_type", "HELPER");
                        break;
                    default:
                        if (method.endsWith("Switched") || method.endsWith("Change") || method.startsWith("item")
                                || method.startsWith("scene") || method.startsWith("collection")) {
                            result = new JSONObject().put("_type", "SUBSCRIPTION").put("resourceId",
                                    call.getJSONObject("params").getString("resource") + "." + method);
                        }
                        break;
                }
                write(new JSONObject().put("jsonrpc", "2.0").put("id", call.get("id")).put("result", result));
                calls.add(call);
                if (method.equals("makeSceneActive")) {
                    event("ScenesService.sceneSwitched", scene("scene_brb", "Be Right Back"));
                }
            }
        } catch (IOException closed) {
            // the test is over
        }
    }

    private static JSONObject scene(String id, String name) {
        return new JSONObject().put("resourceId", "Scene[\"" + id + "\"]").put("id", id).put("name", name).put("nodes", new JSONArray());
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(20);
        }
    }
}
