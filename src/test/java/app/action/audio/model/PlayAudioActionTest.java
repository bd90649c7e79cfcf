package app.action.audio.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.action.audio.ui.AddPlayAudioActionFrame;
import app.core.action.ActionParser;
import app.core.action.BaseAction;
import app.core.model3.StringStore;
import app.core.state.StateManager;
import app.frames.ActionFrameHost;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Play Audio reaches the player (AudioManager) over the bus with the resolved path. This machine may have no
 * sound device: the player then reports the line it could not get, which still shows the WAV was read,
 * unlike a missing file.
 */
class PlayAudioActionTest {
    @TempDir
    static Path dir;

    @BeforeAll
    static void setUp() {
        System.setProperty("app.data.dir", dir.resolve("data").toString());
        javafx.application.Platform.startup(() -> { });
    }

    private static String run(String path) {
        PrintStream old = System.err;
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        System.setErr(new PrintStream(err, true));
        try {
            ActionParser.parse(new JSONObject().put("KEY_TYPE", "PLAY_AUDIO_ACTION").put("KEY_PATH_AUDIO", path)
                .put("KEY_VOLUME_PERCENTAGE", "80").toString()).execute(new StringStore());
            ActionParser.parse(new JSONObject().put("KEY_TYPE", "OBS_STOP_AUDIO_ACTION").toString()).execute(new StringStore());
        } finally {
            System.setErr(old);
        }
        return err.toString();
    }

    @Test
    void aWavIsDecodedAndAMissingFileTakesTheErrorPath() throws Exception {
        byte[] pcm = new byte[8000];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (byte) (Math.sin(i * 2 * Math.PI * 440 / 8000) * 100);
        }
        AudioFormat format = new AudioFormat(8000, 8, 1, true, false);
        Path wav = dir.resolve("tone.wav");
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, pcm.length), AudioFileFormat.Type.WAVE,
            wav.toFile());
        StateManager.getInstance().setValue("pa.dir", dir.toString(), false);

        String played = run("${value:pa.dir}/tone.wav");
        assertFalse(played.contains("IOException"), played);
        if (played.contains("Could not play")) {
            assertTrue(played.contains("File: " + wav), played);
        }
        String missing = run(dir.resolve("missing.wav").toString());
        assertTrue(missing.contains("Could not play audio file") && missing.contains("IOException"), missing);
    }

    /** The add dialog hands its host an action that carries the chosen file and volume. */
    @Test
    void theAddDialogKeepsTheChosenFileAndVolume() throws Exception {
        CompletableFuture<BaseAction> added = new CompletableFuture<>();
        Platform.runLater(() -> {
            ActionFrameHost host = new ActionFrameHost() {
                @Override
                public void addAction(BaseAction action) {
                    added.complete(action);
                }
            };
            AddPlayAudioActionFrame frame = new AddPlayAudioActionFrame(host, new Object[] {-1});
            List<TextField> fields = frame.getScene().getRoot().lookupAll(".StandardTextfield").stream()
                .map(n -> (TextField) n).toList();
            fields.get(0).setText("/music/tone.wav");
            fields.get(1).setText("40");
            ((Button) frame.getScene().getRoot().lookup(".primaryButton")).fire();
        });
        BaseAction action = added.get(30, TimeUnit.SECONDS);
        assertEquals("/music/tone.wav", action.getProperty("KEY_PATH_AUDIO"));
        assertEquals(40, action.getProperty("KEY_VOLUME_PERCENTAGE"));
    }
}
