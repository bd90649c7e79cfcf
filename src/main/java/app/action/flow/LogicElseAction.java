/*
 * Marks the start of an else branch in a flow without doing any work when run. Serialization keeps
 * only the type tag and the enabled flag. The editor view is a single label that is built once,
 * cached in container2 and released by dispose.
 */
package app.action.flow;

import app.core.action.ActionNodeBuilder;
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
 * Marks the beginning of the 'Else' path in a logical condition.
 */
public class LogicElseAction extends BaseAction {

    /**
     * Filled once at class load with the same four codes that the other flow marker actions in
     * this package use.
     */
    public final static HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    /**
     * Holds the pane from the first buildPane call so later calls reuse it; dispose empties it and
     * sets it to null so the next call builds a new one.
     */
    private HBox container2;

    /**
     * Constructs a new LogicElseAction instance with the link reference "logic_else".
     */
    public LogicElseAction() {
        putAttribute("link_ref", "logic_else");
    }

    @Override
    public void dispose() {
        // The null check lets dispose run before any pane was built, or more than once.
        if (container2 != null) {
            container2.getChildren().clear();
            container2 = null;
        }
    }

    /**
     * Does nothing; this action only structures the branching logic within a Flow.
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
        // Only the type and the enabled flag are stored.
        JSONObject json = new JSONObject();
        json.put("KEY_TYPE", "LOGIC_ELSE_ACTION");

        json.put("kIEn", isEnabled());
        return json;
    }

    @Override
    public void fromJson(String json) {
        JSONObject obj = new JSONObject(json);
        // Only the enabled flag is restored
        if (obj.has("kIEn")) {
            // If the key is absent, the current enabled state is left unchanged; a value that
            // cannot be read as a boolean gives true.
            setEnabled(obj.optBoolean("kIEn", true));
        }
    }

    @Override
    public String getLegacyName() {
        // Because the raw name is empty, this always yields "[ELSE] ", with a trailing space.
        return "[" + getDisplayName() + "] " + getRawName();
    }

    @Override
    public String getDisplayName() {
        return "ELSE";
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
    public boolean shouldHideLink() {
        return super.shouldHideLink();
    }

    @Override
    public Node buildNode() {
        return new ActionNodeBuilder(this)
                .withHeader()
                .withBody()
                .build();
    }

    @Override
    public Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
        String color = ColorUtil.toHex(ColorScheme.ColorPalette.getLight(0));
        String darkColor = ColorUtil.toHex(ColorScheme.ColorPalette.getDark(0));

        // Once cached, the same pane comes back and the margin arguments of later calls have no
        // effect.
        if (container2 != null) {
            return container2;
        }

        container2 = new HBox(0);
        Label label = new Label(getDisplayName());
        // The radius order is top-left, top-right, bottom-right, bottom-left, so only the
        // right-hand corners are rounded.
        label.setStyle("-fx-background-color: " + color + ";-fx-background-radius: 0 10 10 0; -fx-pref-height: 36px;-fx-padding: 0 20 0 20;" + "-fx-text-fill: #ffffff;");
        container2.getChildren().add(label);
        HBox.setMargin(label, new Insets(marginTop, 0, marginBottom, 0));
        return container2;
    }
}
