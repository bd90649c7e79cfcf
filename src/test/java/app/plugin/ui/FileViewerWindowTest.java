package app.plugin.ui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.core.text.AppPaths;
import app.plugin.Plugin;
import app.plugin.PluginManager;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javafx.application.Platform;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Importing a .tpp package: unpacked into the plugins folder of a temp data folder, loaded and allowed. */
class FileViewerWindowTest {
    @TempDir
    static Path dir;

    private static final String ENTRY = "{\"sdk\":7,\"version\":1,\"id\":\"imp.plugin\",\"name\":\"Imported\","
        + "\"categories\":[{\"id\":\"imp.cat\",\"name\":\"Imported\",\"actions\":[{\"id\":\"imp.a\",\"name\":\"A\","
        + "\"type\":\"communicate\",\"format\":\"A\"}]}]}";

    @BeforeAll
    static void setUp() {
        System.setProperty("app.data.dir", dir.resolve("data").toString());
        Platform.startup(() -> { });
    }

    @AfterAll
    static void closeWindows() {
        // The "imported" message box waits on the FX thread; close whatever is open.
        Platform.runLater(() -> {
            for (Window w : new ArrayList<>(Window.getWindows())) {
                if (w instanceof Stage) {
                    ((Stage) w).close();
                }
            }
        });
    }

    @Test
    void importOfATppInstallsTheFolderAndLoadsThePlugin() throws Exception {
        Path tpp = dir.resolve("imp.tpp");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(tpp.toFile()))) {
            put(zip, "impplugin/entry.tp", ENTRY);
            put(zip, "impplugin/run.py", "print('hi')");
            put(zip, "impplugin/../../escape.txt", "outside");
        }
        Platform.runLater(() -> {
            try {
                FileViewerWindow window = new FileViewerWindow(null, tpp.toFile());
                Method importPackage = FileViewerWindow.class.getDeclaredMethod("importPackage");
                importPackage.setAccessible(true);
                importPackage.invoke(window);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        long end = System.currentTimeMillis() + 4000;
        // The import adds the plugin, then allows it.
        while (!imported() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(imported(), "plugin loaded and allowed");
        Path folder = Path.of(AppPaths.getPluginsFolder(), "impplugin");
        assertTrue(Files.isRegularFile(folder.resolve("entry.tp")));
        assertTrue(Files.isRegularFile(folder.resolve("run.py")));
        assertFalse(Files.exists(Path.of(AppPaths.getPluginsFolder()).getParent().resolve("escape.txt")));
    }

    @Test
    void aPackageWhoseFolderIsDotLeavesInstalledPluginsAlone() throws Exception {
        Path kept = Files.createDirectories(Path.of(AppPaths.getPluginsFolder(), "kept")).resolve("entry.tp");
        Files.writeString(kept, "{}");
        Path tpp = dir.resolve("dot.tpp");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(tpp.toFile()))) {
            put(zip, "./entry.tp", ENTRY);
        }
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        Platform.runLater(() -> {
            try {
                Method importPackage = FileViewerWindow.class.getDeclaredMethod("importPackage");
                importPackage.setAccessible(true);
                importPackage.invoke(new FileViewerWindow(null, tpp.toFile()));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // Runs once the import has returned or waits on its message box.
        Platform.runLater(done::countDown);
        assertTrue(done.await(4, java.util.concurrent.TimeUnit.SECONDS));
        assertTrue(Files.isRegularFile(kept));
    }

    private static boolean imported() {
        Plugin plugin = PluginManager.getInstance().getPlugin("imp.plugin");
        return plugin != null && plugin.isEnabled();
    }

    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }
}
