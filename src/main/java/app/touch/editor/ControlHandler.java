package app.touch.editor;

import app.core.action.BaseAction;
import app.core.connection.DeviceConnection;
import app.core.model3.ActionContext;
import app.core.model3.ButtonModel;
import app.core.model3.Position;
import app.core.model3.StringStore;
import app.core.pages.ClipboardManager;
import app.core.premade.PremadeValues;
import app.core.text.AppPaths;
import app.core.theme.ColorScheme;
import app.events2.ImageUtil;
import app.events2.VariableResolver;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;

import javafx.scene.layout.Pane;

import org.json.JSONObject;

/**
 * "Change button visuals" action: sets some of the button's looks on the device while the page
 * is shown (title, icon, background colour, text colour) and, for premade controls, remembers the
 * value the control works on. Each look is a control type; only the types set are changed. It is
 * a visual action: the page-load replay blocks it, and the executor applies it with the button's
 * position (execute(store) alone has none).
 */
public class ControlHandler extends BaseAction {
    public static final String TYPE = "CHANGE_VISUALS_ACTION";
    public static final int CONTROL_TITLE = 1;
    public static final int CONTROL_IMAGE = 2;
    public static final int CONTROL_BACKGROUND = 5;
    public static final int CONTROL_TEXT_COLOR = 8;
    public static final int CONTROL_FLOW = 9;
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(2);
        IS_ALLOWED_IN.add(4);
    }

    /** Control type → value (String for title/image/flow, Integer ARGB for colours). */
    private final TreeMap<Integer, Object> controls = new TreeMap<>();
    private String stateId = "";
    private String stateName = "";

    public ControlHandler() {
        putAttribute("kActionType", TYPE);
        putAttribute("kName", "Change visuals");
        putAttribute("kColorIndex", 3);
        putAttribute("kIsEvent", false);
        putAttribute("link_ref", "change_visuals");
    }

    @Override
    public String getType() {
        return TYPE;
    }

    public final boolean hasControlType(int type) {
        return controls.containsKey(type);
    }

    public final Object getControl(int type) {
        return controls.get(type);
    }

    public final void setControl(int type, Object value) {
        if (value == null) {
            controls.remove(type);
        } else {
            controls.put(type, value);
        }
    }

    public final String getImageName() {
        Object v = controls.get(CONTROL_IMAGE);
        return v == null ? "" : v.toString();
    }

    public final void setImageName(String name) {
        setControl(CONTROL_IMAGE, name);
    }

    /** Name of the flow a premade control runs ("" when none). */
    public final String getFlowName() {
        Object v = controls.get(CONTROL_FLOW);
        return v == null ? "" : v.toString();
    }

    public final String getStateId() {
        return stateId;
    }

    /** Drops the cached editor row and node so they are drawn again with the current values. */
    public final void refresh() {
        clearNodes();
        if (container != null) {
            container.getChildren().clear();
            container = null;
        }
    }

    public final void update() {
        refresh();
    }

    /** Points the control at the value the user picked for a premade control. */
    public final void applyUserValues(PremadeValues values) {
        if (values == null) {
            return;
        }
        stateId = values.getId() == null ? "" : values.getId();
        stateName = values.getPrettyName() == null ? "" : values.getPrettyName();
        refresh();
    }

    @Override
    public void execute(StringStore store) {
        // Applied by the executor through apply(); without a button there is nothing to change.
    }

    /**
     * Changes a copy of the button at the position on the page shown by the device and sends the
     * changed parts; the stored page keeps the original, which "restore original visuals" reads.
     */
    public final void apply(DeviceConnection device, String pagePath, Position position, StringStore store) {
        if (device == null || pagePath == null || position == null) {
            return;
        }
        ActionContext page = ClipboardManager.getInstance().getPage(pagePath);
        if (page == null) {
            return;
        }
        ButtonModel stored = page.getButton(position.column, position.row);
        if (stored == null) {
            return;
        }
        ButtonModel button = stored.copy(false);
        for (Map.Entry<Integer, Object> e : controls.entrySet()) {
            switch (e.getKey()) {
                case CONTROL_TITLE:
                    button.setTitle(VariableResolver.resolve(e.getValue().toString(), store));
                    break;
                case CONTROL_IMAGE:
                    button.setImageName(e.getValue().toString());
                    break;
                case CONTROL_BACKGROUND:
                    button.setBackgroundColor(new Color(((Number) e.getValue()).intValue(), true));
                    break;
                case CONTROL_TEXT_COLOR:
                    button.setTextColor(new Color(((Number) e.getValue()).intValue(), true));
                    break;
                default:
                    break;
            }
        }
        button.sendChanges(position.column, position.row, stored, page, device);
    }

    @Override
    public JSONObject toJsonObject() {
        return toJson(false);
    }

    @Override
    public String toJsonString() {
        return toJsonObject().toString();
    }

    /** The JSON; with encodeIcon the icon file travels inside it (base64), for exports. */
    public final JSONObject toJson(boolean encodeIcon) {
        JSONObject json = new JSONObject();
        json.put("KEY_TYPE", TYPE);
        json.put("kIEn", isEnabled());
        JSONObject c = new JSONObject();
        for (Map.Entry<Integer, Object> e : controls.entrySet()) {
            c.put(String.valueOf(e.getKey()), e.getValue());
        }
        json.put("kControls", c);
        json.put("kS", stateId);
        json.put("kSd", stateName);
        if (encodeIcon && hasControlType(CONTROL_IMAGE) && !getImageName().isEmpty()) {
            File icon = new File(AppPaths.getIconFolder() + File.separator + getImageName());
            if (icon.exists()) {
                try {
                    json.put("kImgData", Base64.getEncoder().encodeToString(Files.readAllBytes(icon.toPath())));
                    json.put("kImgExt", ImageUtil.getExtension(icon.getName()));
                } catch (Exception ex) {
                    // exported without the icon
                }
            }
        }
        return json;
    }

    @Override
    public void fromJson(String jsonString) {
        JSONObject json = new JSONObject(jsonString);
        if (json.has("kIEn")) {
            setEnabled(json.optBoolean("kIEn", true));
        }
        controls.clear();
        JSONObject c = json.optJSONObject("kControls");
        if (c != null) {
            for (String key : c.keySet()) {
                try {
                    controls.put(Integer.parseInt(key), c.get(key));
                } catch (NumberFormatException ex) {
                    // not a control type
                }
            }
        }
        stateId = json.optString("kS", "");
        stateName = json.optString("kSd", "");
        if (json.has("kImgData")) {
            setImageName(ImageUtil.saveBase64Image(json.getString("kImgData"), json.optString("kImgExt", ".png")));
        }
    }

    @Override
    public String getDisplayName() {
        return "Change visuals";
    }

    @Override
    public String getRawName() {
        Object title = controls.get(CONTROL_TITLE);
        return title != null ? title.toString() : stateName;
    }

    @Override
    public java.awt.Color getThemeColor() {
        return ColorScheme.getColor(3);
    }

    @Override
    public java.awt.Color getAccentColor() {
        return ColorScheme.getAccent(3);
    }

    @Override
    public boolean isEdit() {
        return false;
    }

    @Override
    public Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
        if (container == null) {
            Pane p = super.buildPane(width, marginTop, marginBottom, radiusTopLeft, radiusBottomLeft);
            container = (javafx.scene.layout.HBox) p;
        }
        return container;
    }
}
