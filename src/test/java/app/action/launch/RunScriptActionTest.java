package app.action.launch;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.core.action.ActionParser;
import app.core.action.BaseAction;
import app.core.model3.StringStore;
import app.core.variables.builtin.ScriptExitCodeVariable;
import app.core.variables.builtin.ScriptOutputVariable;

import java.nio.file.Files;
import java.nio.file.Path;

import javafx.application.Platform;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A Run Script action runs a shell script on this machine; its output lands in a value. */
class RunScriptActionTest {

    static Path tmp;

    @BeforeAll
    static void start() throws Exception {
        tmp = Files.createTempDirectory("runscript");
        System.setProperty("app.data.dir", tmp.resolve("data").toString());
        // the process is started by StartApplicationAction, which builds editor widgets in its fields
        Platform.startup(() -> { });
    }

    @Test
    void scriptOutputAndExitCodeLandInValues() throws Exception {
        Path script = tmp.resolve("hello script.sh");
        Files.writeString(script, "echo \"hello $(basename \"$PWD\")\"\necho second\nexit 3\n");
        Files.createDirectories(tmp.resolve("data"));
        BaseAction action = ActionParser.parse(new JSONObject().put("KEY_TYPE", "RUN_SCRIPT_ACTION")
                .put("kF", script.toString()).put("kWFE", true).toString());
        StringStore store = new StringStore();

        action.execute(store);

        // runs in the script's own folder
        assertEquals("hello " + tmp.getFileName() + "\nsecond", store.get(ScriptOutputVariable.KEY));
        assertEquals("3", store.get(ScriptExitCodeVariable.KEY));
    }
}
