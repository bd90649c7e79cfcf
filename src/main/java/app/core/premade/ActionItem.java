package app.core.premade;

import java.io.File;
import java.util.ArrayList;

import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One row of the premade controls list: a group header, a plain text row, or a premade control
 * (id, name, icon, the button JSON it creates, the fields the user fills in and the message shown
 * after it is placed).
 */
public final class ActionItem {

    private int id = -1;
    private String name = "";
    private String group = "";
    private ControlCategory category = ControlCategory.BUTTONS;
    private boolean header = false;
    private boolean highlighted = false;
    private String iconPath = null;
    private JSONObject json = null;
    private final ArrayList<PremadeField> fields = new ArrayList<>();
    private String afterCreateMessage = "";

    /** An empty text row (also the invisible tree root). */
    public ActionItem() {
    }

    /**
     * Reads a control definition: id, name, category, group, icon (file next to the definition),
     * highlighted, button (the button JSON), fields [..], afterCreateMessage.
     */
    public static ActionItem fromJson(JSONObject o, File dir) {
        ActionItem item = new ActionItem();
        item.id = o.getInt("id");
        item.name = o.optString("name", "");
        item.group = o.optString("group", "");
        item.category = ControlCategory.fromKey(o.optString("category", ""));
        item.highlighted = o.optBoolean("highlighted", false);
        if (o.has("icon")) {
            item.iconPath = new File(dir, o.getString("icon")).getAbsolutePath();
        }
        item.json = o.getJSONObject("button");
        JSONArray f = o.optJSONArray("fields");
        if (f != null) {
            for (int i = 0; i < f.length(); i++) {
                item.fields.add(PremadeField.fromJson(f.getJSONObject(i)));
            }
        }
        item.afterCreateMessage = o.optString("afterCreateMessage", "");
        return item;
    }

    /** A group header row; not draggable. */
    public static ActionItem header(String name) {
        ActionItem item = new ActionItem();
        item.name = name;
        item.header = true;
        return item;
    }

    public void setText(String text) {
        this.name = text;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public String getGroup() {
        return group;
    }

    public ControlCategory getCategory() {
        return category;
    }

    public boolean isHeader() {
        return header;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    /** The control's icon, or null when it has none (or the file is gone). */
    public Node getIcon() {
        if (iconPath == null || !new File(iconPath).exists()) {
            return null;
        }
        ImageView view = new ImageView(new Image(new File(iconPath).toURI().toString(), 32, 32, true, true));
        return view;
    }

    /** What a drag carries: the control's button JSON; null for headers and text rows. */
    public JSONObject getAction() {
        return header ? null : json;
    }

    public JSONObject getJson() {
        return json;
    }

    public ArrayList<PremadeField> getFields() {
        return fields;
    }

    public String getAfterCreateMessage() {
        return afterCreateMessage;
    }

    /** Case-insensitive match of the name or group; an empty filter matches everything. */
    public boolean matches(String filter) {
        if (filter == null || filter.isBlank()) {
            return true;
        }
        String f = filter.toLowerCase();
        return name.toLowerCase().contains(f) || group.toLowerCase().contains(f);
    }

    @Override
    public String toString() {
        return name;
    }
}
