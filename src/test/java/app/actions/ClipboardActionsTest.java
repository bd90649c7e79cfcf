package app.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.core.action.ActionParser;
import app.core.action.BaseAction;
import app.core.connection.LicenseManager;
import app.core.state.StateManager;
import app.core.text.PasteHost;
import app.state.model.StateEntry;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Clipboard actions of a button (run under xvfb): text to and from a value, a file and an image copied. */
class ClipboardActionsTest {
    @TempDir
    static Path dir;

    @BeforeAll
    static void setUp() {
        System.setProperty("app.data.dir", dir.resolve("data").toString());
        javafx.application.Platform.startup(() -> { });
        LicenseManager.getInstance().onMainUpgrade();
    }

    private static void press(JSONObject... json) {
        ArrayList<BaseAction> actions = new ArrayList<>();
        for (JSONObject j : json) {
            actions.add(ActionParser.parse(j.toString()));
        }
        new PasteHost(actions, new ArrayList<>(), "Main", "0,0", "b1", null, "/(main).tml").run();
    }

    @Test
    void textGoesToTheClipboardAndBackIntoAValue() {
        StateManager.getInstance().setValue("cat.name", "world", false);
        press(new JSONObject().put("KEY_TYPE", "VALUE_TO_CLIPBOARD_ACTION").put("kT", "hello ${value:cat.name}"),
            new JSONObject().put("KEY_TYPE", "CLIPBOARD_TO_VALUE_ACTION").put("kV", new StateEntry("cat.clip", "cat.clip", "").toJson().toString()));
        assertEquals("hello world", StateManager.getInstance().getState("cat.clip").getValue());
    }

    @Test
    void aFileIsCopiedAsAFileList() throws Exception {
        Path f = Files.writeString(dir.resolve("copy me.txt"), "x");
        press(new JSONObject().put("KEY_TYPE", "COPY_FILE_CLIPBOARD").put("KEY_IP", f.toString()));
        @SuppressWarnings("unchecked")
        List<File> files = (List<File>) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.javaFileListFlavor);
        assertEquals(List.of(f.toFile()), files);
    }

    @Test
    void anImageIsCopiedFromItsFile() throws Exception {
        Path f = dir.resolve("pic.png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(7, 5, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", f.toFile());
        press(new JSONObject().put("KEY_TYPE", "COPY_IMAGE_CLIPBOARD").put("KEY_IP", f.toString()));
        java.util.concurrent.CompletableFuture<Double> width = new java.util.concurrent.CompletableFuture<>();
        javafx.application.Platform.runLater(() -> {
            javafx.scene.input.Clipboard board = javafx.scene.input.Clipboard.getSystemClipboard();
            width.complete(board.hasImage() ? board.getImage().getWidth() : -1.0);
        });
        assertEquals(7.0, width.get(5, java.util.concurrent.TimeUnit.SECONDS));
    }
}
