package app.alvobex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import app.core.state.StateManager;
import app.melnolor.action.MelnoLorChangeVolumeAction;

import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * SE.Live over its pipe: the pipe exists only on Windows, so a temp file stands where the opened
 * pipe would be, written by the program's own connection.
 */
class LiveConnectionTest {
    @TempDir
    static Path dir;

    @BeforeAll
    static void setUp() {
        System.setProperty("app.data.dir", dir.toString());
    }

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static void setField(Object owner, String name, Object value) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }

    private static void feed(LiveConnection c, String text) throws Exception {
        Method m = LiveConnection.class.getDeclaredMethod("handleMessage", String.class);
        m.setAccessible(true);
        m.invoke(c, text);
    }

    @Test
    void anActionWritesItsRequestLineToThePipe() throws Exception {
        Path pipeFile = dir.resolve("pipe");
        LiveConnection connection = new LiveConnection();
        setField(connection, "pipe", new RandomAccessFile(pipeFile.toFile(), "rw"));
        setField(LiveActions.getInstance(), "connection", connection);

        MelnoLorChangeVolumeAction action = new MelnoLorChangeVolumeAction();
        action.setProperty("kV", -5);
        action.execute(null);

        String written = Files.readString(pipeFile);
        assertEquals(System.lineSeparator(), written.substring(written.length() - System.lineSeparator().length()));
        JSONObject request = new JSONObject(written.trim());
        JSONObject act = request.getJSONObject("payload").getJSONObject("action");
        assertEquals("action", request.getJSONObject("payload").getString("class"));
        assertEquals("media-request-nudge-volume-down", act.getString("name"));
        assertEquals(5, act.getJSONObject("data").getInt("step"));
        assertEquals(true, act.getJSONObject("data").getBoolean("auto_unmute"));
    }

    @Test
    void stateReportsInOneReadSetTheirStatesAndExitDropsThePipe() throws Exception {
        LiveConnection connection = new LiveConnection();
        setField(connection, "pipe", new RandomAccessFile(dir.resolve("pipe2").toFile(), "rw"));
        String on = "{\"payload\":{\"class\":\"event\",\"event\":{\"name\":\"SYS$REPORT:STATE:FUNCTION\","
            + "\"data\":{\"function\":\"com.melnolor.alvobex.alerts-mute\",\"state\":\"alerts-mute-on\"}}}}";
        String off = "{\"payload\":{\"class\":\"event\",\"event\":{\"name\":\"SYS$REPORT:STATE:FUNCTION\","
            + "\"data\":{\"function\":\"com.melnolor.alvobex.media-request\",\"state\":\"media-request-off\"}}}}";
        // Two objects in one read of the pipe.
        feed(connection, on + off);
        assertEquals("On", StateManager.getInstance().getState("com.melnolor.alvobex.alerts-mute").getValue());
        assertEquals("Off", StateManager.getInstance().getState("com.melnolor.alvobex.media-request").getValue());

        feed(connection, "{\"payload\":{\"class\":\"event\",\"event\":{\"name\":\"exit\"}}}");
        assertNull(field(connection, "pipe"));
    }

    @Test
    void aReportSplitAcrossReadsAndOneAfterANewlineAreBothRead() throws Exception {
        LiveConnection connection = new LiveConnection();
        String pause = "{\"payload\":{\"class\":\"event\",\"event\":{\"name\":\"SYS$REPORT:STATE:FUNCTION\","
            + "\"data\":{\"function\":\"com.melnolor.alvobex.alerts-pause\",\"state\":\"alerts-pause-on\"}}}}";
        String mute = "{\"payload\":{\"class\":\"event\",\"event\":{\"name\":\"SYS$REPORT:STATE:FUNCTION\","
            + "\"data\":{\"function\":\"com.melnolor.alvobex.media-request-mute\",\"state\":\"media-request-mute-on\"}}}}";
        feed(connection, pause.substring(0, 50));
        feed(connection, pause.substring(50) + "\n" + mute + "\n");
        assertEquals("On", StateManager.getInstance().getState("com.melnolor.alvobex.alerts-pause").getValue());
        assertEquals("On", StateManager.getInstance().getState("com.melnolor.alvobex.media-request-mute").getValue());
    }
}
