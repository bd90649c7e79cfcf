package app.core.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PrefTest {

    @TempDir
    Path root;

    private String oldDir;

    @BeforeEach
    void useTempDataRoot() {
        oldDir = System.getProperty("app.data.dir");
        System.setProperty("app.data.dir", root.toString());
    }

    @AfterEach
    void restoreDataRoot() {
        if (oldDir == null) {
            System.clearProperty("app.data.dir");
        } else {
            System.setProperty("app.data.dir", oldDir);
        }
    }

    @Test
    void valuesWrittenAreReadBackByAFreshLoad() {
        Pref first = new Pref();
        first.setObsPassword("pässwörd=1:2");
        first.setPluginSetting("My Plugin", "Host name", "studio-pc");
        first.setLastFolder("/home/user/clips");
        first.setCloseHintShown();

        Pref second = new Pref();

        assertTrue(root.resolve("preferences.properties").toFile().isFile());
        assertEquals("pässwörd=1:2", second.getObsPassword());
        assertEquals("studio-pc", second.getPluginSetting("My Plugin", "Host name", "default"));
        assertEquals("/home/user/clips", second.getLastFileDirectory());
        assertFalse(second.shouldShowCloseHint());
    }

    @Test
    void firstStartHasUsableWindowStateAndNoUpsellSkip() {
        Pref pref = new Pref();

        JSONObject window = new JSONObject(pref.getString("main"));
        assertTrue(window.getDouble("w") > 100);
        assertTrue(window.getDouble("h") > 100);
        assertFalse(window.getBoolean("isMax"));
        for (int type = -1; type < 1000; type++) {
            assertFalse(Pref.a().m(type));
        }
    }
}
