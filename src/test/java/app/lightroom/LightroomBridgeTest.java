package app.lightroom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.core.state.StateManager;
import app.develop.actions.ColorToneAction;
import app.events2.EventBus2;
import app.integrations.lightroom.events.ConnectedEvent;
import app.integrations.lightroom.events.ImageChangedEvent;

import com.google.common.eventbus.Subscribe;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Lightroom link against a fake Lightroom plug-in listening on the two loopback ports. */
class LightroomBridgeTest {

    @TempDir
    static Path dataDir;

    @Test
    void keepAliveLinesStatesAndADevelopButtonOverTheTwoSockets() throws Exception {
        System.setProperty("app.data.dir", dataDir.toString());
        CountDownLatch connected = new CountDownLatch(1);
        CountDownLatch imageChanged = new CountDownLatch(1);
        EventBus2.getInstance().register(new Object() {
            @Subscribe
            public void on(ConnectedEvent e) {
                connected.countDown();
            }

            @Subscribe
            public void on(ImageChangedEvent e) {
                imageChanged.countDown();
            }
        });

        try (ServerSocket commands = new ServerSocket(14157, 1, InetAddress.getLoopbackAddress());
                ServerSocket replies = new ServerSocket(14158, 1, InetAddress.getLoopbackAddress())) {
            DevelopBridge.getInstance().start();
            try (Socket fromProgram = commands.accept(); Socket toProgram = replies.accept()) {
                fromProgram.setSoTimeout(3000);
                BufferedReader in = new BufferedReader(new InputStreamReader(fromProgram.getInputStream(), StandardCharsets.UTF_8));
                PrintWriter out = new PrintWriter(toProgram.getOutputStream(), true, StandardCharsets.UTF_8);
                assertTrue(connected.await(30, TimeUnit.SECONDS), "no ConnectedEvent");

                // keep-alive: ping, pong, second ping
                assertEquals("TPPING", in.readLine());
                out.println("TPPONG");
                assertEquals("TPPING2", in.readLine());
                out.println("TPPONG2");

                // a malformed adjustment line is skipped; the next one still reaches its state
                out.println("IAc|Exposure|n/a");
                out.println("IAc|Exposure|0.35");
                out.println("E_PI|{\"path\":\"/photos/lake.dng\",\"width\":6000,\"rating\":3,\"keywords\":\"lake,summer,\"}");
                assertTrue(imageChanged.await(30, TimeUnit.SECONDS), "no ImageChangedEvent");
                assertEquals(0.35, StateManager.getInstance().getNumericValue("LR_DEVELOP_STANDARD_Exposure_"));
                assertEquals("/photos/lake.dng", StateManager.getInstance().getState(LightroomState.STATE_PATH.id).getValue());
                assertEquals("lake,summer", StateManager.getInstance().getState(LightroomState.STATE_KEYWORDS.id).getValue());
                assertEquals("0", StateManager.getInstance().getState(LightroomState.STATE_HEIGHT.id).getValue());

                // a develop button: the value is clamped to the tone range before it goes out
                ColorToneAction highlights = new ColorToneAction();
                highlights.setProperty("kT", 0);
                highlights.setProperty("kV", "150");
                highlights.execute(null);
                String line;
                do {
                    line = in.readLine();
                } while (line.startsWith("TPPING"));
                assertEquals("IAParametricHighlights|100.0", line);
            }
        }
    }
}
