package app.core.premade;

import app.core.text.AppPaths;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javafx.scene.control.TreeItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The premade controls: one definition file (*.json, see ActionItem.fromJson) per control in the
 * "premade" folder of the data directory. reload() reads the folder again.
 */
public final class ControlRegistry {

    private static ControlRegistry instance;

    private final ArrayList<ActionItem> controls = new ArrayList<>();

    private ControlRegistry() {
        reload();
    }

    public static synchronized ControlRegistry getInstance() {
        if (instance == null) {
            instance = new ControlRegistry();
        }
        return instance;
    }

    public static File getDirectory() {
        return new File(AppPaths.getSubDirectory("premade"));
    }

    public synchronized void reload() {
        controls.clear();
        File[] files = getDirectory().listFiles((d, n) -> n.toLowerCase().endsWith(".json"));
        if (files == null) {
            return;
        }
        for (File f : files) {
            try {
                String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
                controls.add(ActionItem.fromJson(new JSONObject(text), f.getParentFile()));
            } catch (IOException | JSONException e) {
                // a broken definition is left out of the list
            }
        }
        controls.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
    }

    /**
     * The controls of one category matching the filter, as tree rows: controls without a group
     * come first, then one expanded header row per group holding its controls.
     */
    public synchronized ArrayList<TreeItem<ActionItem>> getControls(ControlCategory category, String filter) {
        ArrayList<TreeItem<ActionItem>> result = new ArrayList<>();
        Map<String, TreeItem<ActionItem>> groups = new LinkedHashMap<>();
        for (ActionItem item : controls) {
            if (item.getCategory() != category || !item.matches(filter)) {
                continue;
            }
            if (item.getGroup().isEmpty()) {
                result.add(new TreeItem<>(item));
            } else {
                TreeItem<ActionItem> header = groups.computeIfAbsent(item.getGroup(), g -> {
                    TreeItem<ActionItem> h = new TreeItem<>(ActionItem.header(g));
                    h.setExpanded(true);
                    return h;
                });
                header.getChildren().add(new TreeItem<>(item));
            }
        }
        result.addAll(groups.values());
        return result;
    }

    public synchronized ActionItem findById(int id) {
        for (ActionItem item : controls) {
            if (item.getId() == id) {
                return item;
            }
        }
        return null;
    }
}
