package app.obs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.core.action.ActionParser;
import app.core.action.BaseAction;
import app.core.model3.StringStore;
import app.core.utilities.Pref;
import app.events2.EventBus2;
import app.events2.VariableResolver;
import app.integrations.obs.protocol.ObsPacket;
import app.integrations.obs.protocol.ObsSocketV5;
import app.plugins.obs.ObsKeys;
import app.plugins.obs.messages.ObsAuthFailedMsg;
import app.plugins.obs.messages.ObsCustomRequestTrigger;

import com.google.common.eventbus.Subscribe;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.scene.control.Hyperlink;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The OBS connection as MainJavaFXApp starts it, against a fake obs-websocket v5 peer on
 * loopback: v4 first, switch on the v5 Hello, Identify with the password hash, initialisation,
 * then a button's action and OBS's event; and a wrong password.
 */
class ObsConnectionV5Test {
    private static final String PASSWORD = "s3cret";
    private static FakeObs obs;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("app.data.dir", Files.createTempDirectory("r6-obs").toString());
        javafx.application.Platform.startup(() -> { }); // some actions build their controls in field initialisers
        obs = new FakeObs(PASSWORD);
        Pref.getInstance().putString("obs.host", "127.0.0.1");
        Pref.getInstance().putString("obs.port", String.valueOf(obs.port()));
        Pref.getInstance().setObsPassword(PASSWORD);
    }

    @AfterAll
    static void stop() throws IOException {
        obs.close();
    }

    @Test
    void identifiesThenSetsTheSceneAndFollowsTheSceneEvent() throws Exception {
        ObsConnection.start();
        await(() -> ObsConnection.getInstance().isConnected() && obs.answered("GetStudioModeEnabled"));
        assertTrue(obs.identifiedWithRightHash);
        assertTrue(ObsConnection.getInstance().isV5());
        await(() -> "Live".equals(VariableResolver.getInstance().get("STATE_ID_ON_OBS_SCENE_CHANGED")));

        ActionParser.parse("{\"KEY_TYPE\":\"OBS_SCENE_SELECTION_ACTION\",\"KEY_SCENE_VALUE\":\"Intro\"}").execute(new StringStore());
        JSONObject request = obs.requests.poll(5, TimeUnit.SECONDS);
        assertEquals("SetCurrentProgramScene", request.getString("requestType"));
        assertEquals("Intro", request.getJSONObject("requestData").getString("sceneName"));

        // OBS reports the change as an event; the scene value and the previous scene follow it
        await(() -> "Intro".equals(VariableResolver.getInstance().get("STATE_ID_ON_OBS_SCENE_CHANGED")));
        assertEquals("Live", VariableResolver.getInstance().get("STATE_ID_ON_OBS_PREVIOUS_SCENE_CHANGED"));
    }

    /** With no collections listed, the editor's "not connected" message is not saved as the collection. */
    @Test
    void theNotConnectedMessageIsNotSavedAsTheSceneCollection() throws Exception {
        ObsConnection.getInstance().getSceneCollections().clear();
        CompletableFuture<String> saved = new CompletableFuture<>();
        Platform.runLater(() -> {
            BaseAction action = ActionParser.parse("{\"KEY_TYPE\":\"OBS_SET_SCENE_SELECTION_ACTION\"}");
            javafx.scene.layout.Pane pane = action.createPane(new Hyperlink());
            new javafx.scene.Scene(pane);
            pane.applyCss(); // the combo's skin, which fires its action on a value change
            Platform.runLater(() -> saved.complete(action.toJsonObject().getString("KEY_SCENE_COL")));
        });
        assertEquals("", saved.get(30, TimeUnit.SECONDS));
    }

    @Test
    void toggleAsksForTheItemStateAndSendsItsInverse() throws Exception {
        ObsConnection.start();
        await(() -> ObsConnection.getInstance().isConnected() && obs.answered("GetStudioModeEnabled"));
        obs.requests.clear();
        ActionParser.parse("{\"KEY_TYPE\":\"OBS_SOURCE_SELECTION_ACTION\",\"KEY_SCENE_VALUE\":\"Live\",\"KEY_SOURCE_VALUE\":\"Cam\",\"kV\":3}")
                .execute(new StringStore());
        JSONObject set = obs.requests.poll(5, TimeUnit.SECONDS);
        assertEquals("SetSceneItemEnabled", set.getString("requestType"));
        assertEquals("Live", set.getJSONObject("requestData").getString("sceneName"));
        assertEquals(3, set.getJSONObject("requestData").getInt("sceneItemId"));
        assertEquals(false, set.getJSONObject("requestData").getBoolean("sceneItemEnabled"));
    }

    @Test
    void screenshotToFileUsesTheChosenFormat() throws Exception {
        ObsConnection.start();
        await(() -> ObsConnection.getInstance().isConnected() && obs.answered("GetStudioModeEnabled"));
        obs.requests.clear();
        ActionParser.parse("{\"KEY_TYPE\":\"ON_SOURCE_OUTPUT_TO_FILE\",\"kS\":\"Cam\",\"kF\":\"shot.png\",\"kT\":\"BMP\",\"kQ\":90}")
                .execute(new StringStore());
        JSONObject save = obs.requests.poll(5, TimeUnit.SECONDS);
        assertEquals("SaveSourceScreenshot", save.getString("requestType"));
        assertEquals("bmp", save.getJSONObject("requestData").getString("imageFormat"));
    }

    @Test
    void customRequestReplyReachesItsTriggerEvenForATypeTheProgramHandlesItself() throws Exception {
        ObsConnection.start();
        await(() -> ObsConnection.getInstance().isConnected() && obs.answered("GetStudioModeEnabled"));
        LinkedBlockingQueue<ObsCustomRequestTrigger> triggers = new LinkedBlockingQueue<>();
        Object subscriber = new Object() {
            @Subscribe
            public void on(ObsCustomRequestTrigger trigger) {
                triggers.add(trigger);
            }
        };
        EventBus2.getInstance().register(subscriber);
        try {
            ObsConnection.getInstance().sendCustomRequest("abc", "GetVersion", new JSONObject());
            ObsCustomRequestTrigger trigger = triggers.poll(5, TimeUnit.SECONDS);
            assertEquals("tpc_abc", trigger.getRequestName());
            assertEquals("1", trigger.getTarget().getValue(ObsKeys.RESULT.key));
            BaseAction event = ActionParser.parse("{\"KEY_TYPE\":\"OBS_ON_CUSTOM_REQUEST_EVENT\",\"kOI\":\"abc\"}");
            assertEquals(1, event.calculate(trigger, null, 0, 0, new StringStore(), null));
        } finally {
            EventBus2.getInstance().unregister(subscriber);
        }
    }

    @Test
    void wrongPasswordTakesTheAuthFailedPath() throws Exception {
        FakeObs other = new FakeObs("another password");
        CountDownLatch failed = new CountDownLatch(1);
        Object subscriber = new Object() {
            @Subscribe
            public void on(ObsAuthFailedMsg msg) {
                failed.countDown();
            }
        };
        EventBus2.getInstance().register(subscriber);
        try {
            ObsSocketV5 socket = new ObsSocketV5(new URI("ws://127.0.0.1:" + other.port()), new ObsRequestHandler(new ObsConnection2(null)));
            assertTrue(failed.await(30, TimeUnit.SECONDS));
            await(socket::isClosed);
        } finally {
            EventBus2.getInstance().unregister(subscriber);
            other.close();
        }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(20);
        }
    }

    /**
     * Fake obs-websocket v5 server: RFC 6455 server side over a plain socket, Hello with an
     * authentication challenge, Identify check (close 4009 on a wrong hash), op 6/8 answered from
     * a small state; SetCurrentProgramScene changes it and sends CurrentProgramSceneChanged.
     */
    static final class FakeObs implements AutoCloseable {
        final LinkedBlockingQueue<JSONObject> requests = new LinkedBlockingQueue<>();
        private final java.util.Set<String> answered = java.util.concurrent.ConcurrentHashMap.newKeySet();
        private final ServerSocket server;
        private final String password;
        volatile boolean identifiedWithRightHash;
        private String program = "Live";
        private boolean camVisible = true;

        FakeObs(String password) throws IOException {
            this.password = password;
            server = new ServerSocket(0, 8, InetAddress.getLoopbackAddress());
            Thread accept = new Thread(() -> {
                while (!server.isClosed()) {
                    try {
                        Socket client = server.accept();
                        Thread t = new Thread(() -> serve(client));
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException closed) {
                        return;
                    }
                }
            });
            accept.setDaemon(true);
            accept.start();
        }

        int port() {
            return server.getLocalPort();
        }

        boolean answered(String type) {
            return answered.contains(type);
        }

        @Override
        public void close() throws IOException {
            server.close();
        }

        private void serve(Socket socket) {
            try (socket) {
                BufferedReader head = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                String key = null;
                for (String line = head.readLine(); line != null && !line.isEmpty(); line = head.readLine()) {
                    if (line.toLowerCase().startsWith("sec-websocket-key:")) {
                        key = line.substring(line.indexOf(':') + 1).trim();
                    }
                }
                String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                        .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1)));
                OutputStream out = socket.getOutputStream();
                out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
                        + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                String salt = "salt" + System.nanoTime();
                String challenge = "challenge" + System.nanoTime();
                send(out, 1, new JSONObject().put("op", 0).put("d", new JSONObject().put("obsWebSocketVersion", "5.3.0")
                        .put("rpcVersion", 1).put("authentication", new JSONObject().put("challenge", challenge).put("salt", salt))).toString());
                DataInputStream in = new DataInputStream(socket.getInputStream());
                for (String text = read(in, out); text != null; text = read(in, out)) {
                    JSONObject msg = new JSONObject(text);
                    JSONObject d = msg.optJSONObject("d");
                    switch (msg.optInt("op", -1)) {
                        case 1:
                            String expected = ObsSocketV5.hashString(ObsSocketV5.hashString(password + salt) + challenge);
                            if (!expected.equals(d.optString("authentication"))) {
                                byte[] close = {0x0F, (byte) 0xA9}; // 4009 authentication failed
                                frame(out, 8, close);
                                return;
                            }
                            identifiedWithRightHash = true;
                            send(out, 1, new JSONObject().put("op", 2).put("d", new JSONObject().put("negotiatedRpcVersion", 1)).toString());
                            break;
                        case 6:
                            send(out, 1, new JSONObject().put("op", 7).put("d", answer(d, out)).toString());
                            break;
                        case 8:
                            JSONArray results = new JSONArray();
                            JSONArray list = d.getJSONArray("requests");
                            for (int i = 0; i < list.length(); i++) {
                                results.put(answer(list.getJSONObject(i), out));
                            }
                            send(out, 1, new JSONObject().put("op", 9).put("d", new JSONObject()
                                    .put("requestId", d.optString("requestId")).put("results", results)).toString());
                            break;
                        default:
                            break; // the v4 socket's GetAuthRequired: a v5 server only says Hello
                    }
                }
            } catch (Exception gone) {
                // connection closed
            }
        }

        private JSONObject answer(JSONObject request, OutputStream out) throws IOException {
            String type = request.getString("requestType");
            JSONObject data = new JSONObject();
            switch (type) {
                case "GetSceneList":
                    data.put("currentProgramSceneName", program).put("scenes", new JSONArray()
                            .put(new JSONObject().put("sceneName", "Intro").put("sceneIndex", 1))
                            .put(new JSONObject().put("sceneName", "Live").put("sceneIndex", 0)));
                    break;
                case "GetSceneItemList":
                    data.put("sceneItems", new JSONArray().put(new JSONObject().put("sourceName", "Cam").put("sceneItemId", 3)
                            .put("sceneItemIndex", 0).put("inputKind", "v4l2_input").put("isGroup", false)));
                    break;
                case "GetSceneItemEnabled":
                    data.put("sceneItemEnabled", camVisible);
                    break;
                case "SetSceneItemEnabled":
                    requests.add(request);
                    camVisible = request.getJSONObject("requestData").getBoolean("sceneItemEnabled");
                    break;
                case "SaveSourceScreenshot":
                    requests.add(request);
                    break;
                case "GetSourceFilterList":
                    data.put("filters", new JSONArray());
                    break;
                case "GetProfileList":
                    data.put("profiles", new JSONArray().put("Default"));
                    break;
                case "GetSceneCollectionList":
                    data.put("sceneCollections", new JSONArray().put("Main"));
                    break;
                case "GetSceneTransitionList":
                    data.put("transitions", new JSONArray());
                    break;
                case "GetInputList":
                    data.put("inputs", new JSONArray());
                    break;
                case "GetStreamStatus":
                case "GetRecordStatus":
                case "GetVirtualCamStatus":
                    data.put("outputActive", false);
                    break;
                case "GetStudioModeEnabled":
                    data.put("studioModeEnabled", false);
                    break;
                case "SetCurrentProgramScene":
                    requests.add(request);
                    program = request.getJSONObject("requestData").getString("sceneName");
                    send(out, 1, new JSONObject().put("op", 5).put("d", new JSONObject().put("eventType", "CurrentProgramSceneChanged")
                            .put("eventIntent", 4).put("eventData", new JSONObject().put("sceneName", program))).toString());
                    break;
                default:
                    break;
            }
            answered.add(type);
            return new JSONObject().put("requestType", type).put("requestId", request.optString("requestId"))
                    .put("requestStatus", new JSONObject().put("result", true).put("code", 100)).put("responseData", data);
        }

        /** One text message from the client (masked frames, single or fragmented), null on close. */
        private static String read(DataInputStream in, OutputStream out) throws IOException {
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            while (true) {
                int b1 = in.readUnsignedByte();
                int b2 = in.readUnsignedByte();
                long length = b2 & 0x7F;
                if (length == 126) {
                    length = in.readUnsignedShort();
                } else if (length == 127) {
                    length = in.readLong();
                }
                byte[] mask = new byte[4];
                if ((b2 & 0x80) != 0) {
                    in.readFully(mask);
                }
                byte[] payload = new byte[(int) length];
                in.readFully(payload);
                for (int i = 0; i < payload.length; i++) {
                    payload[i] ^= mask[i % 4];
                }
                int op = b1 & 0x0F;
                if (op == 8) {
                    return null;
                } else if (op == 9) {
                    frame(out, 10, payload);
                } else if (op != 10) {
                    message.write(payload);
                    if ((b1 & 0x80) != 0) {
                        return message.toString(StandardCharsets.UTF_8);
                    }
                }
            }
        }

        private static void send(OutputStream out, int op, String text) throws IOException {
            frame(out, op, text.getBytes(StandardCharsets.UTF_8));
        }

        private static synchronized void frame(OutputStream out, int op, byte[] payload) throws IOException {
            ByteArrayOutputStream f = new ByteArrayOutputStream();
            f.write(0x80 | op);
            if (payload.length < 126) {
                f.write(payload.length);
            } else if (payload.length < 65536) {
                f.write(126);
                f.write(payload.length >> 8);
                f.write(payload.length & 0xFF);
            } else {
                f.write(127);
                for (int i = 7; i >= 0; i--) {
                    f.write((int) ((long) payload.length >> (8 * i)) & 0xFF);
                }
            }
            f.write(payload);
            out.write(f.toByteArray());
            out.flush();
        }
    }
}
