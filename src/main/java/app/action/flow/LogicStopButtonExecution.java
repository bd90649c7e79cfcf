/*
 * A flow action whose execute body is empty and whose summary name is "[Stop] Ending executing
 * this button". The constructor stores a "link_ref" attribute. JSON keeps only the type tag and
 * enabled flag. The editor node comes from ActionNodeBuilder with title and description, while
 * buildPane returns a cached, fully rounded label.
 */
package app.action.flow;

import app.core.model3.StringStore;
import app.core.action.ActionNodeBuilder;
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

public class LogicStopButtonExecution extends BaseAction {

    /**
     * Filled once in the static block with 0, 1, 4 and 5; the set is public and mutable, so other
     * code can change it.
     */
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    public LogicStopButtonExecution() {
        super();
        
        // Set after super() so the attribute is present from construction on.
        putAttribute("link_ref", "stop_executing_actions_in_current_flow");
    }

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
        // This type tag differs from the end-repeat action's, so saved JSON tells the two apart.
        jsonObject.put("KEY_TYPE", "LOGIC_STOP_BUTTON_EXECUTION");

        jsonObject.put("kIEn", isEnabled());

        return jsonObject;
    }

    @Override
    public final void fromJson(String jsonString) {
        JSONObject jsonObject = new JSONObject(jsonString);

        // Absent "kIEn" keeps the current flag; a non-boolean value reads as true.
        if (jsonObject.has("kIEn")) {
            setEnabled(jsonObject.optBoolean("kIEn", true));
        }
    }

    @Override
    public final String getLegacyName() {
        // Built from the two getters, giving "[Stop] Ending executing this button".
        return "[" + getDisplayName() + "] " + getRawName();
    }

    @Override
    public final String getDisplayName() {
        return "Stop";
    }

    @Override
    public final String getRawName() {
        return "Ending executing this button";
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
        // Unlike buildPane, a new node is built on every call.
        return new ActionNodeBuilder(this).addTitle().addDescription().build();
    }

    @Override
    public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
        final String c = ColorUtil.toHex(ColorScheme.getColor(0));

        // The first call creates the pane; every later call returns that same instance and ignores
        // its arguments.
        if (container != null) return container;

        this.container = new HBox(0f);

        // Radius "10 10 10 10" rounds all four corners, unlike the end-repeat label, which keeps
        // its top-left corner square.
        String labelStyle = "-fx-background-color: " + c + ";" +
                "-fx-background-radius: 10 10 10 10; " +
                "-fx-pref-height: 36px;" +
                "-fx-padding: 0 20 0 20;" +
                "" +
                "-fx-text-fill: #ffffff;";

        final Label label = new Label(Messages.get("LogicStopButtonExecution.action_description"));
        label.setStyle(labelStyle);

        container.getChildren().add(label);

        // Margins come from marginTop and marginBottom; width and the radius arguments are not
        // read.
        HBox.setMargin(label, new Insets(marginTop, 0f, marginBottom, 0f));

        return this.container;
    }
}
