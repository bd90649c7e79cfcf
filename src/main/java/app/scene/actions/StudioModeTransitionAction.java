/*
 * Defines a scene action with no settings that triggers the Streamlabs Desktop Studio mode
 * transition through SceneManager. It keeps only its enabled flag in JSON. Its pane is a single
 * rounded label that describes the action and has no controls to edit.
 */
package app.scene.actions;

import app.core.action.BaseAction;
import app.core.model3.StringStore;
import app.core.theme.ColorScheme.ColorPalette;
import app.events2.ColorUtil;
import app.integrations.streaming.streamlabs.SceneManager;
import app.frames.Messages;

import java.awt.Color;
import java.util.HashSet;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

import org.json.JSONObject;

public class StudioModeTransitionAction extends BaseAction {
    @Override
    public void execute(final StringStore inputStore) {
        // Runs unconditionally each time: the Studio mode preview goes live.
        SceneManager.getInstance().executeStudioModeTransition();
    }

    @Override
    public String toJsonString() {
        return toJsonObject().toString();
    }

    @Override
    public JSONObject toJsonObject() {
        // Only the type tag and the enabled flag are written, since the action holds no other
        // state.
        final JSONObject ret = new JSONObject();
        ret.put("KEY_TYPE", TYPE);
        ret.put("kIEn", isEnabled());

        return ret;
    }

    @Override
    public void fromJson(final String json) {
        // A missing kIEn leaves the flag untouched; a value that org.json cannot read as a boolean
        // enables the action.
        final JSONObject jsonObject = new JSONObject(json);
        if (jsonObject.has("kIEn")) {
            setEnabled(jsonObject.optBoolean("kIEn", true));
        }
    }

    @Override
    public String getLegacyName() {
        // Wraps the display name in brackets with no suffix: "[Execute Streamlabs Desktop Studio
        // mode transition]".
        return new StringBuilder()
                .append("[")
                .append(this.getDisplayName())
                .append("]")
                .toString();
    }

    @Override
    public String getDisplayName() {
        return "Execute Streamlabs Desktop Studio mode transition";
    }

    @Override
    public String getRawName() {
        return "Execute Streamlabs Desktop Studio mode transition";
    }

    @Override
    public Color getThemeColor() {
        return ColorPalette.getColor(19);
    }

    @Override
    public Color getAccentColor() {
        return ColorPalette.getAccentColor(19);
    }

    @Override
    public boolean isEdit() {
        return false;
    }

    /**
     * Returns the same tag that toJsonObject writes under KEY_TYPE.
     */
    @Override
    public String getType() {
        return TYPE;
    }

    /**
     * Builds one label rounded on all four corners, since it is the only segment in the row,
     * spaced by the given top and bottom margins.
     */
    @Override
    public Pane buildPane(final int width, final int marginTop, final int marginBottom, final int radiusTopLeft, final int radiusBottomLeft) {
        final String colorTheme = ColorUtil.toHex(getThemeColor());
        final String colorAccent = ColorUtil.toHex(getAccentColor());

        final HBox ret = new HBox(0);
        final Label left = new Label(Messages.getString("NornetixExecuteStudioModeTransition.action_description"));
        left.setStyle("-fx-background-color: " + colorTheme + ";" +
                "-fx-background-radius: 10 10 10 10;" +
                " -fx-pref-height: 36px;" +
                "-fx-padding: 0 20 0 20;" +
                "-fx-text-fill: #ffffff;" +
                "-fx-font-size: 13px;"
        );

        ret.getChildren().add(left);

        HBox.setMargin(left,
                new Insets(marginTop,
                        0,
                        marginBottom,
                        0)
        );
        return ret;
    }

    /**
     * Filled once, by the static block below, when the class loads.
     */
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
    private static final String TYPE = "NORNETIX_EXECUTE_STUDIO_MODE_TRANSITION";
    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }
}
