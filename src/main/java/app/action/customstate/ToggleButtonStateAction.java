/*
 * Represents a toggle-button-state action with no settings of its own, and execute does nothing.
 * Serialization writes only a fixed type key and the enabled flag, and fromJson reads back just
 * that flag. The display name, colors and a single-label pane come from a static message and
 * palette index 1.
 */
package app.action.customstate;

import app.core.action.BaseAction;
import app.core.model3.StringStore;
import app.core.theme.ColorScheme.ColorPalette;
import app.events2.ColorUtil;
import app.frames.Messages;

import java.awt.Color;
import java.util.HashSet;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

import org.json.JSONObject;

public class ToggleButtonStateAction extends BaseAction {

    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    /**
     * Looked up once when the class loads, so every instance shows the same text for the class's
     * lifetime.
     */
    private static String label = Messages.getString("LogicToggleStateButtonAction.action_label");

    @SuppressWarnings("Duplicates")
    public ToggleButtonStateAction() {
        putAttribute("link_ref", "toggle_button_state");
    }

    @Override
    public void execute(StringStore sourceStringStore) {}

    @Override
    public String toJsonString() {
        return toJsonObject().toString();
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject obj = new JSONObject();
        // The type key is written as a literal, since this class sets neither an actionType field
        // nor a kActionType attribute.
        obj.put("KEY_TYPE", "LOGIC_TOGGLE_BUTTON_STATE_ACTION");
        obj.put("kIEn", isEnabled());
        return obj;
    }

    @Override
    public void fromJson(String jsonString) {
        JSONObject obj = new JSONObject(jsonString);
        // A missing kIEn leaves the enabled flag as it is, while a present value that optBoolean
        // cannot read as a boolean falls back to true.
        if (obj.has("kIEn")) {
            setEnabled(obj.optBoolean("kIEn", true));
        }
    }

    @Override
    public String getLegacyName() {
        // getRawName returns an empty string, so this yields "[label] " with a trailing space.
        return "[" + getDisplayName() + "] " + getRawName();
    }

    @Override
    public String getDisplayName() {
        return label;
    }

    @Override
    public Color getThemeColor() {
        return ColorPalette.getBackground(1);
    }

    @Override
    public Color getAccentColor() {
        return ColorPalette.getForeground(1);
    }

    @Override
    public boolean isEdit() {
        return false;
    }

    @Override
    public String getRawName() {
        return "";
    }

    @Override
    public Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
        String bg = ColorUtil.toHex(ColorPalette.getBackground(1));
        String fg = ColorUtil.toHex(ColorPalette.getForeground(1));

        // Colors are computed before the cache check, but only the first build uses them.
        if (container != null) {
            return container;
        }

        container = new HBox(0.0);
        Label l = new Label(getDisplayName());
        // The label takes the palette background and rounded corners, with a fixed white text
        // fill.
        l.setStyle("-fx-background-color: " + bg + ";" +
                "-fx-background-radius: 10 10 10 10; -fx-pref-height: 36px;" +
                "-fx-padding: 0 20 0 20;" +
                "-fx-text-fill: #ffffff;"
        );

        container.getChildren().add(l);
        // Top and bottom margins come from the marginTop and marginBottom arguments given on the
        // first build only.
        HBox.setMargin(l, new Insets(marginTop, 0.0, marginBottom, 0.0));

        return container;
    }
}
