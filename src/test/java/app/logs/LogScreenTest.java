package app.logs;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Logs tab shows the live lines that the logger hands it. */
class LogScreenTest {
    @TempDir
    static Path dir;

    @BeforeAll
    static void setUp() {
        System.setProperty("app.data.dir", dir.toString());
        Platform.startup(() -> { });
    }

    /** A last line that comes within 500 ms of the previous flush is shown too. */
    @Test
    void aLineThatComesSoonAfterAFlushIsShown() throws Exception {
        CompletableFuture<LogScreen> made = new CompletableFuture<>();
        Platform.runLater(() -> made.complete(new LogScreen()));
        LogScreen screen = made.get(30, TimeUnit.SECONDS);
        Thread.sleep(1000); // the log file's first load
        screen.appendLine("first line\n");
        Thread.sleep(100);
        screen.appendLine("last line\n");
        Thread.sleep(1500);
        CompletableFuture<String> shown = new CompletableFuture<>();
        Platform.runLater(() -> shown.complete(screen.logArea.getText()));
        String text = shown.get(30, TimeUnit.SECONDS);
        assertTrue(text.contains("first line") && text.contains("last line"), text);
    }
}
