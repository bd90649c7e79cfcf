package app.startapp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.core.action.ActionParser;
import app.core.action.BaseAction;
import app.core.connection.LicenseManager;
import app.core.state.StateManager;
import app.core.text.PasteHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A script run with wait-for-exit: its output and exit code reach the next actions of the button. */
class StartApplicationActionTest {
    @TempDir
    static Path dir;

    @BeforeAll
    static void setUp() {
        System.setProperty("app.data.dir", dir.resolve("data").toString());
        javafx.application.Platform.startup(() -> { });
        LicenseManager.getInstance().onMainUpgrade();
    }

    private static JSONObject set(String id, String value) {
        return new JSONObject().put("KEY_TYPE", "SET_CUSTOM_STATE_ACTION").put("kSI", id).put("kSV", value);
    }

    @Test
    void aScriptsOutputAndExitCodeLandInValues() throws Exception {
        Path script = Files.writeString(dir.resolve("s.sh"), "for i in $(seq 1 200); do echo \"line $i $1\"; done\nexit 3\n");
        StateManager.getInstance().setValue("sat.arg", "ok", false);
        JSONObject run = new JSONObject().put("KEY_TYPE", "START_APPLICATION_ACTION").put("KEY_PATH", script.toString())
            .put("KEY_COMMANDLINE", "${value:sat.arg}").put("kWFE", true).put("kRT", 12).put("kOB", false).put("kBT", "/bin/sh");
        ArrayList<BaseAction> button = new ArrayList<>();
        for (JSONObject j : new JSONObject[] {run, set("sat.out", "$local{ScriptOutput}"), set("sat.code", "$local{ScriptExitCode}")}) {
            button.add(ActionParser.parse(j.toString()));
        }
        new PasteHost(button, new ArrayList<>(), "Main", "0,0", "b1", null, "/(main).tml").run();
        String out = StateManager.getInstance().getState("sat.out").getValue();
        assertEquals(200, out.split("\n").length);
        assertEquals("line 200 ok", out.substring(out.lastIndexOf('\n') + 1));
        assertEquals("3", StateManager.getInstance().getState("sat.code").getValue());
    }

    @Test
    void aDesktopEntryRunsItsExecLineWithItsArguments() throws Exception {
        Path apps = Files.createDirectories(dir.resolve("apps"));
        Path entry = Files.writeString(apps.resolve("maker.desktop"), "[Desktop Entry]\nType=Application\nName=Maker\nExec=touch first %U\n");
        JSONObject run = new JSONObject().put("KEY_TYPE", "START_APPLICATION_ACTION").put("KEY_PATH", entry.toString())
            .put("KEY_COMMANDLINE", "second").put("kWFE", false).put("kRT", 22).put("kOB", false).put("kBT", "/bin/bash");
        ArrayList<BaseAction> button = new ArrayList<>();
        button.add(ActionParser.parse(run.toString()));
        new PasteHost(button, new ArrayList<>(), "Main", "0,0", "b2", null, "/(main).tml").run();
        for (int i = 0; i < 100 && !Files.exists(apps.resolve("second")); i++) {
            Thread.sleep(50);
        }
        assertTrue(Files.exists(apps.resolve("first")));
        assertTrue(Files.exists(apps.resolve("second")));
        assertFalse(Files.exists(apps.resolve("%U")));
    }
}
