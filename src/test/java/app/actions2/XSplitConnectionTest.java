package app.actions2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.actions.xsplit.SceneSelectionAction;
import app.core.model.Option;
import app.core.state.Channels;
import app.core.state.ObsSceneItemState;
import app.core.state.ObsStateTrigger;
import app.core.utilities.Pref;
import app.events.xsplit.StreamingStateEvent;
import app.events2.EventBus2;

import com.google.common.eventbus.Subscribe;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The program's XSplit server with a fake XSplit extension connecting over loopback. */
class XSplitConnectionTest {

    @TempDir
    static Path dataDir;

    private static XSplitServer server;
    private static int port;
    private static final LinkedBlockingQueue<Option> triggers = new LinkedBlockingQueue<>();

    @BeforeAll
    static void startServer() throws IOException {
        System.setProperty("app.data.dir", dataDir.toString());
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        Pref.getInstance().putString("xsplit.port", String.valueOf(port));
        server = new XSplitServer();
        server.setDaemon(true);
        server.start();
        EventBus2.getInstance().register(new Object() {
            @Subscribe
            public void onTrigger(ObsStateTrigger t) {
                triggers.add(t);
            }

            @Subscribe
            public void onState(ObsSceneItemState s) {
                triggers.add(s);
            }
        });
    }

    @AfterAll
    static void stopServer() {
        server.shutdown();
    }

    /** Connects like the extension: HTTP upgrade, then the server's TP001/TP003 greeting. */
    private static Socket connect() throws Exception {
        Socket s = null;
        for (int i = 0; s == null && i < 100; i++) {
            try {
                s = new Socket("127.0.0.1", port);
            } catch (IOException notYet) {
                Thread.sleep(20);
            }
        }
        assertNotNull(s, "server not listening");
        s.setSoTimeout(3000);
        s.getOutputStream().write(("GET / HTTP/1.1\r\nHost: 127.0.0.1\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                + "Sec-WebSocket-Key: dGhlIHNhbXBsZSBub25jZQ==\r\nSec-WebSocket-Version: 13\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        while (!head.toString(StandardCharsets.UTF_8).endsWith("\r\n\r\n")) {
            head.write(s.getInputStream().read());
        }
        String reply = head.toString(StandardCharsets.UTF_8);
        assertTrue(reply.startsWith("HTTP/1.1 101"), reply);
        // RFC 6455's own sample key and answer
        assertTrue(reply.contains("Sec-WebSocket-Accept: s3pPLMBiTxaQ9kYGzzhZRbK+xOo=\r\n"), reply);
        assertEquals("TP001", readFrame(s));
        assertEquals("TP003", readFrame(s));
        return s;
    }

    private static String readFrame(Socket s) throws IOException {
        DataInputStream in = new DataInputStream(s.getInputStream());
        assertEquals(0x81, in.readUnsignedByte());
        int length = in.readUnsignedByte();
        assertEquals(0, length & 0x80, "server frames are not masked");
        if (length == 126) {
            length = in.readUnsignedShort();
        }
        byte[] data = new byte[length];
        in.readFully(data);
        return new String(data, StandardCharsets.UTF_8);
    }

    /** One masked client frame per write, as the extension sends them. */
    private static void sendFrame(Socket s, String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        byte[] mask = {0x12, 0x34, 0x56, 0x78};
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0x81);
        if (data.length <= 125) {
            frame.write(0x80 | data.length);
        } else {
            frame.write(0x80 | 126);
            frame.write(data.length >> 8);
            frame.write(data.length & 0xff);
        }
        frame.write(mask);
        for (int i = 0; i < data.length; i++) {
            frame.write(data[i] ^ mask[i % 4]);
        }
        OutputStream out = s.getOutputStream();
        out.write(frame.toByteArray());
        out.flush();
    }

    private static Option nextTrigger(Class<? extends Option> kind, String stateId, String value) throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            Option o = triggers.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            String id = o instanceof ObsStateTrigger ? ((ObsStateTrigger) o).getStateId()
                    : o instanceof ObsSceneItemState ? ((ObsSceneItemState) o).getStateId() : null;
            String data = o instanceof ObsStateTrigger ? ((ObsStateTrigger) o).getData()
                    : o instanceof ObsSceneItemState ? ((ObsSceneItemState) o).getValue() : null;
            if (kind.isInstance(o) && stateId.equals(id) && value.equals(data)) {
                return o;
            }
        }
        return null;
    }

    @Test
    void sceneListFromTheExtensionThenSceneButtonSendsTp020() throws Exception {
        try (Socket xsplit = connect()) {
            // a scene list longer than 125 bytes takes the 16-bit length form
            String scenes = "{\"type\":\"TP950\",\"scenes\":[{\"id\":\"sc1\",\"name\":\"Main\",\"sources\":[{\"id\":\"{cam}\",\"name\":\"Camera\"}]},"
                    + "{\"id\":\"sc2\",\"name\":\"BRB\",\"sources\":[{\"id\":\"{img}\",\"name\":\"BRB Image\"}]}]}";
            assertTrue(scenes.length() > 125);
            sendFrame(xsplit, scenes);
            long end = System.currentTimeMillis() + 3000;
            while (ActionCatalog.getInstance().findAction("BRB") == null && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
            SceneInfo brb = ActionCatalog.getInstance().findAction("BRB");
            assertNotNull(brb, "TP950 scenes not in the catalogue");

            SceneSelectionAction button = new SceneSelectionAction();
            button.fromJson(new org.json.JSONObject().put("KEY_SCENE_VALUE", brb.toJson()).toString());
            button.execute(null);

            assertEquals("TP020(TP)sc2", readFrame(xsplit));
        }
    }

    @Test
    void currentSceneAndLiveMessagesFireTheXSplitEvents() throws Exception {
        try (Socket xsplit = connect()) {
            sendFrame(xsplit, "{\"type\":\"TP910\",\"scene\":\"Ending\"}");
            Option sceneTrigger = nextTrigger(ObsStateTrigger.class, "STATE_ID_ON_XSPLIT_SCENE_CHANGED", "Ending");
            assertNotNull(sceneTrigger, "TP910 did not change the XSplit scene state");

            app.events.xsplit.SceneChangeEvent whenEnding = new app.events.xsplit.SceneChangeEvent();
            whenEnding.fromJson("{\"KEY_SCENE_NAME\":\"Ending\",\"KEY_IS_NOT_EQUAL\":false}");
            app.events.xsplit.SceneChangeEvent whenMain = new app.events.xsplit.SceneChangeEvent();
            whenMain.fromJson("{\"KEY_SCENE_NAME\":\"Main\",\"KEY_IS_NOT_EQUAL\":false}");
            assertEquals(1, whenEnding.calculate(sceneTrigger, null, 0, 0, null, null));
            assertEquals(2, whenMain.calculate(sceneTrigger, null, 0, 0, null, null));

            Thread.sleep(50); // the server decodes one frame per read
            sendFrame(xsplit, "{\"type\":\"TP900\",\"channel\":\"Twitch - mychannel\"}");
            Option liveTrigger = nextTrigger(ObsSceneItemState.class, Channels.TWITCH.id, "Live");
            assertNotNull(liveTrigger, "TP900 did not set the Twitch live state");
            StreamingStateEvent whenTwitchLive = new StreamingStateEvent();
            whenTwitchLive.setPlatform("Twitch");
            whenTwitchLive.setStreamState(1);
            assertEquals(1, whenTwitchLive.calculate(liveTrigger, null, 0, 0, null, null));
        }
    }

    @Test
    void twoFramesInOneWriteAreBothRead() throws Exception {
        try (Socket xsplit = connect()) {
            ByteArrayOutputStream frames = new ByteArrayOutputStream();
            for (String scene : new String[] {"Intro", "Outro"}) {
                byte[] data = ("{\"type\":\"TP910\",\"scene\":\"" + scene + "\"}").getBytes(StandardCharsets.UTF_8);
                frames.write(0x81);
                frames.write(data.length);
                frames.write(data);
            }
            xsplit.getOutputStream().write(frames.toByteArray());
            assertNotNull(nextTrigger(ObsStateTrigger.class, "STATE_ID_ON_XSPLIT_SCENE_CHANGED", "Outro"), "second frame lost");
        }
    }
}
