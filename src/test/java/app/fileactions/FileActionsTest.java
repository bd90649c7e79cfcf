package app.fileactions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import app.core.action.ActionParser;
import app.core.action.BaseAction;
import app.core.connection.LicenseManager;
import app.core.state.State;
import app.core.state.StateManager;
import app.core.text.PasteHost;
import app.state.model.StateEntry;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The file actions of a button, read as the page file holds them and run by the executor on temp files. */
class FileActionsTest {
    @TempDir
    static Path dir;

    @BeforeAll
    static void setUp() {
        System.setProperty("app.data.dir", dir.resolve("data").toString());
        javafx.application.Platform.startup(() -> { });
        LicenseManager.getInstance().onMainUpgrade();
    }

    private static JSONObject a(String type) {
        return new JSONObject().put("KEY_TYPE", type);
    }

    private static String target(String id) {
        return new StateEntry(id, id, "").toJson().toString();
    }

    private static void press(JSONObject... json) {
        ArrayList<BaseAction> actions = new ArrayList<>();
        for (JSONObject j : json) {
            actions.add(ActionParser.parse(j.toString()));
        }
        new PasteHost(actions, new ArrayList<>(), "Main", "0,0", "b1", null, "/(main).tml").run();
    }

    private static String value(String id) {
        State<String> s = StateManager.getInstance().getState(id);
        return s == null ? null : s.getValue();
    }

    @Test
    void aFileIsCreatedAppendedAndReadBackIntoValues() throws Exception {
        String f = dir.resolve("${value:fat.name}.txt").toString();
        StateManager.getInstance().setValue("fat.name", "notes", false);
        StateManager.getInstance().setValue("fat.word", "two", false);
        press(a("CREATE_FILE_ACTION").put("kF", f),
            a("WRITE_TO_FILE").put("KEY_FP", f).put("KEY_TV", "one"),
            a("APPEND_TO_FILE").put("KEY_FP", f).put("KEY_TV", "\\n${value:fat.word}\\nthree"),
            a("FILEIO_FILE_LINE_COUNT").put("kF", f).put("kS", target("fat.count")),
            a("FILEIO_FILE_GET_LINE").put("kF", f).put("kC", "2").put("kS", target("fat.line")),
            a("FILEIO_FILE_REMOVE_LINE").put("kF", f).put("kL1", "1").put("kL2", "1"),
            a("FILE_CONTENT_TO_STATE").put("KEY_FP", f).put("kSI", "fat.all"));
        String nl = System.lineSeparator();
        assertEquals("3", value("fat.count"));
        assertEquals("two", value("fat.line"));
        assertEquals("two" + nl + "three", Files.readString(dir.resolve("notes.txt")).strip());
        assertEquals("two" + nl + "three", value("fat.all").strip());
        press(a("DELETE_FILE").put("KEY_FP", f));
        assertFalse(Files.exists(dir.resolve("notes.txt")));
    }

    @Test
    void aMissingFileOrBadLineNumberLeavesValuesAndFilesAlone() throws Exception {
        String missing = dir.resolve("missing.txt").toString();
        StateManager.getInstance().setValue("fat.keep", "kept", false);
        Path small = Files.writeString(dir.resolve("small.txt"), "only");
        press(a("APPEND_TO_FILE").put("KEY_FP", missing).put("KEY_TV", "x"),
            a("FILEIO_FILE_GET_LINE").put("kF", missing).put("kC", "1").put("kS", target("fat.keep")),
            a("FILEIO_FILE_GET_LINE").put("kF", small.toString()).put("kC", "x").put("kS", target("fat.keep")),
            a("FILEIO_FILE_GET_LINE").put("kF", small.toString()).put("kC", "5").put("kS", target("fat.keep")),
            a("FILEIO_FILE_REMOVE_LINE").put("kF", small.toString()).put("kL1", "one").put("kL2", "1"));
        assertFalse(Files.exists(dir.resolve("missing.txt")));
        assertEquals("kept", value("fat.keep"));
        assertEquals("only", Files.readString(small));
    }

    @Test
    void anIfFilePathUsesTheRunsLocalValues() throws Exception {
        Files.writeString(dir.resolve("here.txt"), "x");
        press(a("SET_CUSTOM_STATE_ACTION").put("kSI", "$local{fat.dir}").put("kSV", dir.toString()),
            a("IF_FILE_ACTION").put("KEY_FP", "$local{fat.dir}/here.txt").put("KEY_FA", 3),
            a("SET_CUSTOM_STATE_ACTION").put("kSI", "fat.found").put("kSV", "yes"),
            a("IF_FILE_END_ACTION"));
        assertEquals("yes", value("fat.found"));
    }

    @Test
    void aWatchedFilesChangeReachesItsValue() throws Exception {
        app.core.filewatch.FileWatchManager.getInstance();
        Path f = Files.writeString(dir.resolve("watched.txt"), "first");
        press(a("FILE_CONTENT_TO_STATE").put("KEY_FP", f.toString()).put("kSI", "fat.watched"));
        assertEquals("first", value("fat.watched"));
        // Replaced whole (as editors save), so the watcher never sees a half-written file.
        long end = System.currentTimeMillis() + 3000;
        int round = 0;
        while (!value("fat.watched").startsWith("second") && System.currentTimeMillis() < end) {
            // The watcher starts on its own thread; a change made before it listens is repeated.
            Path tmp = Files.writeString(dir.resolve("watched.tmp"), "second" + round++);
            Files.move(tmp, f, java.nio.file.StandardCopyOption.REPLACE_EXISTING, java.nio.file.StandardCopyOption.ATOMIC_MOVE);
            for (int i = 0; i < 20 && !value("fat.watched").startsWith("second"); i++) {
                Thread.sleep(10);
            }
        }
        assertEquals("second", value("fat.watched").substring(0, 6));
    }
}
