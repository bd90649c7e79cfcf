package app.events2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.action.customstate.IncrementCustomStateAction;
import app.action.customstate.RandomizeCustomStateAction;
import app.action.customstate.SetCustomStateAction;
import app.action.flow.IfStateAction;
import app.action.launch.RunScriptAction;
import app.action.system.OpenFileAction;
import app.action.system.OsExecAction;
import app.core.action.ActionParser;
import app.core.action.BaseAction;
import app.core.model3.ActionContext;
import app.core.model3.ButtonModel;
import app.feature.transfer.model.StateReference;
import app.fileactions.FileContentsToStateAction;
import app.startapp.StartApplicationAction;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javafx.application.Platform;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * After pages are imported, ReferenceUpdater points the file paths of their actions at
 * the copies the import made (remapExternalPaths), by each action kind's own rule.
 */
class ReferenceUpdaterTest {

    static Path tmp;

    @BeforeAll
    static void start() throws Exception {
        tmp = Files.createTempDirectory("refupdater");
        System.setProperty("app.data.dir", tmp.resolve("data").toString());
        // StartApplicationAction builds editor widgets in its fields
        Platform.startup(() -> { });
    }

    /** Actions read from page JSON the way a page file is loaded. */
    private static BaseAction parse(JSONObject json) {
        return ActionParser.parse(json.toString());
    }

    private static HashMap<String, String> moved(String name, Path target) {
        HashMap<String, String> paths = new HashMap<>();
        paths.put("externalScripts/" + name, target.toString());
        return paths;
    }

    @Test
    void importedScriptPathIsRemappedAndSaved() throws Exception {
        Path copy = tmp.resolve("imported/hello.sh");
        BaseAction script = parse(new JSONObject().put("KEY_TYPE", "RUN_SCRIPT_ACTION")
                .put("kF", "/home/other/scripts/hello.sh").put("kWFE", true));
        ActionContext page = new ActionContext();
        ButtonModel button = page.getButton(1, 1);
        button.addAction(script);

        ReferenceUpdater.remapExternalPaths(page, moved("hello.sh", copy));

        assertEquals(copy.toString(), ((RunScriptAction) script).getFilePath());
        assertEquals(copy.toString(), new JSONObject(script.toJsonString()).getString("kF"));
    }

    @Test
    void eachActionKindFollowsItsOwnRule() throws Exception {
        File existing = Files.createFile(tmp.resolve("movie.mp4")).toFile();
        Path copy = tmp.resolve("imported/movie.mp4");
        // only mode 2 (a file path) is remapped; a command line ending in the name is left alone
        BaseAction command = parse(new JSONObject().put("KEY_TYPE", "OS_EXEC_ACTION").put("kM", 1).put("kP", "/usr/bin/play /x/movie.mp4"));
        BaseAction file = parse(new JSONObject().put("KEY_TYPE", "OS_EXEC_ACTION").put("kM", 2).put("kP", "/x/movie.mp4"));
        // file-based ones only when the old file still exists
        BaseAction gone = parse(new JSONObject().put("KEY_TYPE", "OPEN_FILE_ACTION").put("kP", "/no/such/dir/movie.mp4"));
        BaseAction open = parse(new JSONObject().put("KEY_TYPE", "OPEN_FILE_ACTION").put("kP", existing.getPath()));
        // the start-application path is a field saved as KEY_PATH, not a property
        BaseAction app = parse(new JSONObject().put("KEY_TYPE", "START_APPLICATION_ACTION").put("KEY_PATH", existing.getPath()));
        ActionContext page = new ActionContext();
        for (BaseAction a : new BaseAction[] {command, file, gone, open, app}) {
            page.getButton(0, 0).addAction(a);
        }

        ReferenceUpdater.remapExternalPaths(page, moved("movie.mp4", copy));

        assertEquals("/usr/bin/play /x/movie.mp4", ((OsExecAction) command).getPath());
        assertEquals(copy.toString(), ((OsExecAction) file).getPath());
        assertEquals("/no/such/dir/movie.mp4", ((OpenFileAction) gone).getFile().getPath());
        assertEquals(copy.toString(), ((OpenFileAction) open).getFile().getPath());
        assertEquals(copy.toString(), new JSONObject(app.toJsonString()).getString("KEY_PATH"));
        assertEquals(copy.toString(), ((StartApplicationAction) app).getPath());
    }

    @Test
    void stateActionsOnUnregisteredStatesAreLeftAndRelinkingGoesOn() {
        // a native state id is not in the value registry
        BaseAction set = parse(new JSONObject().put("KEY_TYPE", "SET_CUSTOM_STATE_ACTION").put("kSI", "native.state").put("kSV", "1"));
        BaseAction increment = parse(new JSONObject().put("KEY_TYPE", "INCREMENT_CUSTOM_STATE_ACTION").put("kSI", "native.state").put("kSV", "1"));
        BaseAction randomize = parse(new JSONObject().put("KEY_TYPE", "RANDOM_CUSTOM_STATE_ACTION").put("kSI", "native.state"));
        BaseAction fileToState = parse(new JSONObject().put("KEY_TYPE", "FILE_CONTENT_TO_STATE").put("kSI", "native.state"));
        BaseAction ifState = parse(new JSONObject().put("KEY_TYPE", "LOGIC_IF_ACTION").put("KEY_STATE_NAME", "speed1"));
        ArrayList<StateReference> previous = new ArrayList<>(List.of(new StateReference("speed", "Speed", "speed1")));

        ReferenceUpdater.relinkStateList(new ArrayList<>(List.of(set, increment, randomize, fileToState, ifState)), previous);

        assertEquals("native.state", ((SetCustomStateAction) set).getConnectorId());
        assertEquals("native.state", ((IncrementCustomStateAction) increment).getStateId());
        assertEquals("native.state", ((RandomizeCustomStateAction) randomize).getStateId());
        assertEquals("native.state", ((FileContentsToStateAction) fileToState).getStateName());
        assertEquals("speed", ((IfStateAction) ifState).getStateName());
    }
}
