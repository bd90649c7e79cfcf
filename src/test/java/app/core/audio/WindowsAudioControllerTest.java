package app.core.audio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.WindowsFuncJNI;
import app.core.action.ActionParser;
import app.core.model3.StringStore;
import app.core.state.StateManager;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The volume and mute actions' requests reach the Windows audio host with the action's id, type and
 * value, and the device lists the host answers become the controller's sources and states.
 */
class WindowsAudioControllerTest {
    @TempDir
    static Path dir;

    @Test
    void requestsReachTheHostAndItsListsBecomeTheSources() {
        System.setProperty("app.data.dir", dir.toString());
        javafx.application.Platform.startup(() -> { });
        List<String> calls = new ArrayList<>();
        int[] vol = {50};
        boolean[] muted = {false};
        WindowsAudioController controller = WindowsAudioController.getInstance();
        controller.host = new WindowsFuncJNI() {
            @Override
            public String getAudioOutputs() {
                return "[{\"deviceName\":\"Speakers\",\"deviceId\":\"spk\",\"vol\":" + vol[0] / 100.0
                    + ",\"ismuted\":false,\"isDefaultDevice\":true}]";
            }

            @Override
            public String getAudioInputs() {
                return "[{\"deviceName\":\"Mic\",\"deviceId\":\"mic\",\"vol\":0.7,\"ismuted\":" + muted[0] + "}]";
            }

            @Override
            public void doAudioSourceVolume(String deviceId, int sourceType, int volume) {
                calls.add("volume " + deviceId + " " + sourceType + " " + volume);
                vol[0] += volume;
            }

            @Override
            public void doAudioSourceMute(String deviceId, int sourceType, int state) {
                calls.add("mute " + deviceId + " " + sourceType + " " + state);
                muted[0] = !muted[0];
            }
        };
        controller.requestDevices();
        assertEquals("spk", controller.getOutputSources().get(0).getId());
        assertEquals("Mic", controller.getInputSources().get(0).getName());

        ActionParser.parse(new JSONObject().put("KEY_TYPE", "INC_WINDOWS_SOURCE_VOLUME_ACTION").put("kSi", "spk")
            .put("kSrcT", 0).put("kV", 5).toString()).execute(new StringStore());
        ActionParser.parse(new JSONObject().put("KEY_TYPE", "OBS_WINDOWS_SOURCE_MUTE_ACTION").put("kSi", "mic")
            .put("kSrcT", 1).put("kSt", 0).toString()).execute(new StringStore());

        assertEquals(List.of("volume spk 0 5", "mute mic 1 0"), calls);
        StateManager states = StateManager.getInstance();
        assertEquals("55", states.getState("(Windows Audio Source OUT) - Speakers").getValue());
        assertEquals("55", states.getState("MainAudioOutVolume").getValue());
        assertEquals("On", states.getState("(Windows Audio Source IN isMuted) - Mic").getValue());
    }
}
