package app.core.model3;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PageInfoTest {

    @TempDir
    Path dir;

    @Test
    void iconPackInfoFileGivesNameAuthorAndColour() throws Exception {
        Path pack = Files.createDirectories(dir.resolve("Neon pack"));
        File info = pack.resolve("info.txt").toFile();
        Files.writeString(info.toPath(), "author=Jo\nbgcolor=##ff0000\n");

        PageInfo page = PageInfo.fromFile(info);

        assertEquals("Neon pack", page.name);
        assertEquals("Jo", page.author);
        assertEquals("#ff0000", page.bgColor);
        assertEquals(info, page.file);
    }
}
