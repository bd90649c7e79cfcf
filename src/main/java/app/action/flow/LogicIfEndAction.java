package app.action.flow;

import app.core.action.BaseAction;
import app.core.model3.StringStore;
import app.core.theme.ColorScheme;
import app.events2.ColorUtil;

import java.awt.Color;
import java.util.HashSet;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

import org.json.JSONObject;

/**
 * Marks the end of an 'If' block in a logical flow.
 */
public class LogicIfEndAction extends BaseAction {

    /**
     * Container codes where this action is allowed, matching the other logic actions.
     */
    public final static HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    /**
     * Unlike the other two actions, no "link_ref" attribute is set here.
     */
    public LogicIfEndAction() {
    }

    /**
     * Marks the end of an 'If' block; nothing is executed.
     * This public action is part of defining branching logic within a Flow.
     *
     * @param info The information or context provided to this action (not used).
     */
    @Override
    public void execute(StringStore info) {

    }

    @Override
    public String toJsonString() {
        return toJsonObject().toString();
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        json.put("KEY_TYPE", "LOGIC_IF_END_ACTION");

        json.put("kIEn", isEnabled());
        return json;
    }

    @Override
    public void fromJson(String json) {
        JSONObject obj = new JSONObject(json);
        // Only the enabled flag is restored, this action has no configurable parameters.
        if (obj.has("kIEn")) {
            setEnabled(obj.optBoolean("kIEn", true));
        }
    }

    @Override
    public String getLegacyName() {
        // getRawName is empty, so this always yields "[END IF] " with a trailing space.
        return "[" + getDisplayName() + "] " + getRawName();
    }

    @Override
    public String getDisplayName() {
        return "END IF";
    }

    @Override
    public String getRawName() {
        return "";
    }

    @Override
    public Color getThemeColor() {
        return ColorScheme.ColorPalette.getLight(0);
    }

    @Override
    public Color getAccentColor() {
        return ColorScheme.ColorPalette.getDark(0);
    }

    @Override
    public boolean isEdit() {
        return false;
    }

    @Override
    public Node buildNode() {
        // No node is produced. Callers must handle null and rely on buildPane for the visual.
        return null;
    }

    @Override
    public Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
        String color = ColorUtil.toHex(ColorScheme.ColorPalette.getLight(0));
        String darkColor = ColorUtil.toHex(ColorScheme.ColorPalette.getDark(0));

        // This uses the inherited container as the cache, so the first build wins and later margin
        // arguments are ignored.
        if (container != null) {
            return container;
        }

        container = new HBox(0);
        Label label = new Label(getDisplayName());
        // The only styling difference from ELSE is the rounded bottom-left corner (radius 0 10 10
        // 10).
        label.setStyle("-fx-background-color: " + color + ";-fx-background-radius: 0 10 10 10; -fx-pref-height: 36px;-fx-padding: 0 20 0 20;" + "-fx-text-fill: #ffffff;");
        container.getChildren().add(label);
        HBox.setMargin(label, new Insets(marginTop, 0, marginBottom, 0));
        return container;
    }

}
