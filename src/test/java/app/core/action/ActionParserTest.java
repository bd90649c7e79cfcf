package app.core.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import javafx.application.Platform;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.DynamicTest;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestFactory;

/**
 * Saved action JSON parses back into its class and writes the same JSON again, for every type of
 * the type map (core-actions-typemap.tsv: KEY_TYPE -> class), grouped by package.
 */
class ActionParserTest {

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("app.data.dir", Files.createTempDirectory("parser").toString());
        // many actions build editor widgets in their constructors
        Platform.startup(() -> { });
    }

    private static Map<String, List<String[]>> typeMapByPackage() throws Exception {
        Map<String, List<String[]>> groups = new TreeMap<>();
        try (InputStream in = ActionParserTest.class.getResourceAsStream("core-actions-typemap.tsv")) {
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                String[] cols = line.split("\t");
                if (line.startsWith("#") || cols.length < 2 || cols[0].equals("??")) {
                    continue;
                }
                String pkg = cols[1].substring(0, cols[1].lastIndexOf('.'));
                groups.computeIfAbsent(pkg, k -> new ArrayList<>()).add(cols);
            }
        }
        return groups;
    }

    /**
     * The saved JSON as after an edit: every empty text filled, every flag flipped and every unset
     * number (-1) set, so a key written but read wrongly shows.
     */
    private static JSONObject edited(JSONObject saved) {
        JSONObject copy = new JSONObject(saved.toString());
        for (String key : saved.keySet()) {
            Object v = saved.get(key);
            if (key.equals("KEY_TYPE")) {
                continue;
            }
            if (v instanceof String && ((String) v).isEmpty()) {
                copy.put(key, "edited_" + key);
            } else if (v instanceof Boolean) {
                copy.put(key, !((Boolean) v));
            } else if (v instanceof Integer && (Integer) v == -1) {
                copy.put(key, 7);
            }
        }
        return copy;
    }

    /** "app.actions.Restart<App>Action": the registered class whose name fits the pattern. */
    private static Class<?> hidden(String pattern) {
        String regex = java.util.regex.Pattern.quote(pattern.split("\\s")[0]).replaceAll("<[^>]*>", "\\\\E\\\\w+\\\\Q");
        return ActionParser.getActionClasses().stream().filter(c -> c.getName().matches(regex)).findFirst().orElseThrow();
    }

    @TestFactory
    Stream<DynamicTest> everyTypeOfTheMapRoundTrips() throws Exception {
        return typeMapByPackage().entrySet().stream().map(group -> DynamicTest.dynamicTest(group.getKey(), () -> {
            List<String> faults = new ArrayList<>();
            for (String[] row : group.getValue()) {
                String type = row[0];
                // the map hides one class name; the parser's own table knows it
                Class<?> cls = row[1].contains("<") ? hidden(row[1]) : Class.forName(row[1]);
                try {
                    JSONObject saved = ((BaseAction) cls.getDeclaredConstructor().newInstance()).toJsonObject();
                    // a new action as saved comes back as its class (old-format values may be converted once)
                    BaseAction loaded = ActionParser.parse(saved.toString());
                    if (loaded.getClass() != cls) {
                        faults.add(type + ": " + saved.optString("KEY_TYPE") + " parsed as " + loaded.getClass().getName());
                        continue;
                    }
                    JSONObject again = loaded.toJsonObject();
                    if (!ActionParser.parse(again.toString()).toJsonObject().similar(again)) {
                        faults.add(type + ": changes on every load: " + again);
                    }
                    // an edited action writes exactly what it read
                    JSONObject edit = edited(saved);
                    JSONObject written = ActionParser.parse(edit.toString()).toJsonObject();
                    if (!written.similar(edit)) {
                        faults.add(type + ": wrote " + written + " for " + edit);
                    }
                } catch (Throwable t) {
                    faults.add(type + ": " + t);
                }
            }
            if (!faults.isEmpty()) {
                fail(String.join("\n", faults));
            }
        }));
    }

    @Test
    void unknownTypeGivesAnInertActionThatKeepsItsJson() {
        String json = "{\"KEY_TYPE\":\"SOME_NEWER_ACTION\",\"kX\":1}";
        BaseAction action = ActionParser.parse(json);
        assertSame(ActionParser.UnknownAction.class, action.getClass());
        action.execute(null);
        assertTrue(new JSONObject(json).similar(action.toJsonObject()));
        assertEquals("SOME_NEWER_ACTION", action.getType());

        assertSame(ActionParser.UnknownAction.class, ActionParser.parse("not json").getClass());
        assertEquals("not json", ActionParser.parse("not json").toJsonString());
    }
}
