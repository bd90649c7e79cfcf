package app.events2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilTest {

    @TempDir
    Path dir;

    @Test
    void truncateLinesKeepsNewestLines() throws Exception {
        Path log = dir.resolve("log.txt");
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= 10; i++) {
            sb.append("line ").append(i).append(System.lineSeparator());
        }
        Files.write(log, sb.toString().getBytes(StandardCharsets.UTF_8));

        // As Logger.groom does: keep half of the counted lines.
        int count = FileUtil.countLines(log.toString());
        FileUtil.truncateLines(count / 2, log.toString());

        assertEquals(java.util.List.of("line 6", "line 7", "line 8", "line 9", "line 10"),
                Files.readAllLines(log, StandardCharsets.UTF_8));
    }
}
