/*
 * A do-nothing flow action whose editor view is one styled label reading from the message bundle,
 * and whose summary name is "[END REPEAT] ". Its JSON form holds only the type tag and the enabled
 * flag, which fromJson reads back. The pane is built once and kept in the inherited container
 * field.
 */
package app.action.flow;

import app.core.model3.StringStore;
import app.core.action.BaseAction;
import app.core.theme.ColorScheme;
import app.events2.ColorUtil;
import app.frames.Messages;

import java.awt.Color;
import java.util.HashSet;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

import org.json.JSONObject;

public class LogicRepeatAmountEndAction extends BaseAction {

    /**
     * Shared, mutable static set of the integer codes 0, 1, 4 and 5; a HashSet ignores the order
     * they are added in.
     */
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    /**
     * Running this action has no effect of its own.
     */
    @Override
    public final void execute(StringStore v) {

    }

    @Override
    public final String toJsonString() {
        return toJsonObject().toString();
    }

    @Override
    public final JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        // The KEY_TYPE string names the action type in saved JSON; "kIEn" carries the enabled
        // flag.
        jsonObject.put("KEY_TYPE", "LOGIC_REPEAT_AMOUNT_END_ACTION");

        jsonObject.put("kIEn", isEnabled());

        return jsonObject;
    }

    @Override
    public final void fromJson(String jsonString) {
        JSONObject jsonObject = new JSONObject(jsonString);

        // A missing key leaves the current enabled state as it is; a present value that is not a
        // boolean falls back to true.
        if (jsonObject.has("kIEn")) {
            setEnabled(jsonObject.optBoolean("kIEn", true));
        }
    }

    @Override
    public final String getLegacyName() {
        // With the empty raw name this yields "[END REPEAT] " with a trailing space.
        return "[" + getDisplayName() + "] " + getRawName();
    }

    @Override
    public final String getDisplayName() {
        return "END REPEAT";
    }

    @Override
    public final String getRawName() {
        return "";
    }

    @Override
    public final Color getThemeColor() {
        return ColorScheme.getColor(0);
    }

    @Override
    public final Color getAccentColor() {
        return ColorScheme.getAccent(0);
    }

    @Override
    public final boolean isEdit() {
        return false;
    }

    @Override
    public final Node buildNode() {
        return null;
    }

    /**
     * Only the marginTop and marginBottom arguments are used, and they become the label's top and
     * bottom margins.
     */
    @Override
    public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
        final String c = ColorUtil.toHex(ColorScheme.getColor(0));
        ColorUtil.toHex(ColorScheme.getAccent(0));

        // After the first call the cached container is returned, so later margin values are
        // ignored.
        if (container != null) return container;

        this.container = new HBox(0f);

        // Radius "0 10 10 10" leaves the top-left corner square and rounds the other three by
        // 10px.
        String labelStyle = "-fx-background-color: " + c + ";" +
                "-fx-background-radius: 0 10 10 10; " +
                "-fx-pref-height: 36px;" +
                "-fx-padding: 0 20 0 20;" +
                "" +
                "-fx-text-fill: #ffffff;";

        final Label label = new Label(Messages.get("LogicRepeatAmountEndAction.end"));
        label.setStyle(labelStyle);

        container.getChildren().add(label);

        // Only the vertical margins come from the arguments; left and right stay 0.
        HBox.setMargin(label, new Insets(marginTop, 0f, marginBottom, 0f));

        return this.container;
    }
}
