/*
 * A marker action that does no work: execute is empty, and the action only saves and restores its
 * type and enabled flag and draws one rounded label reading END FILE IF. Its colors come from
 * palette index 6, the index the other file actions here also use.
 */
package app.fileactions;

import app.core.model3.StringStore;
import app.core.action.BaseAction;
import app.core.theme.ColorScheme.ColorPalette;
import app.events2.ColorUtil;

import java.awt.Color;
import java.util.HashSet;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

import org.json.JSONObject;

public class EndFileIfAction extends BaseAction {

    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    @Override
    public final void execute(StringStore inputStore) {
        // This is just a placeholder for the if node IF END
    }

    @Override
    public final String toJsonString() {
        return toJsonObject().toString();
    }

    @Override
    public final JSONObject toJsonObject() {
        JSONObject obj = new JSONObject();
        // Only the type and the enabled flag are written, because the marker has no settings;
        // fromJson reads back just kIEn.
        obj.put("KEY_TYPE", getType());
        obj.put("kIEn", isEnabled());
        return obj;
    }

    @Override
    public final void fromJson(String jsonObj) {
        JSONObject obj = new JSONObject(jsonObj);
        if (obj.has("kIEn")) {
            // This runs only when the key is present, so a missing key keeps the current enabled
            // state; the default true applies when the stored value can't be read as a boolean.
            setEnabled(obj.optBoolean("kIEn", true));
        }
    }

    @Override
    public final String getLegacyName() {
        // The raw name is empty, so this always yields "[END FILE IF] " with a trailing space.
        return "[" + getDisplayName() + "] " + getRawName();
    }

    @Override
    public final String getDisplayName() {
        return "END FILE IF";
    }

    @Override
    public final String getRawName() {
        return "";
    }

    @Override
    public final Color getThemeColor() {
        // The base and shade colors use the same palette index, so the theme and accent colors
        // stay a matching pair.
        return ColorPalette.getBaseColor(6);
    }

    @Override
    public final Color getAccentColor() {
        return ColorPalette.getShadeColor(6);
    }

    @Override
    public final boolean isEdit() {
        return false;
    }

    @Override
    public final String getType() {
        return "IF_FILE_END_ACTION";
    }

    @Override
    public final Node buildNode() {
        return null;
    }

    /**
     * Only marginTop and marginBottom are used, as the top and bottom margins; width, radiusTopLeft
     * and radiusBottomLeft are ignored.
     */
    @Override
    public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft,int radiusBottomLeft) {

        // This is computed before the cache check, so it also runs on calls that then return the
        // cached row.
        String colorBase = ColorUtil.toHexString(getThemeColor());

        // The row is built only once; later calls return the same HBox and ignore the margins they
        // pass.
        if (this.container != null) {
            return this.container;
        }

        // Create the main row container (horizontal)
        this.container = new HBox(0d); // 0 = no spacing between elements

        // Label marking the end of the file if block
        Label reasonLabel = new Label(getDisplayName());
        // A radius of 0 10 10 10 leaves only the top-left corner square; the label has white text
        // on the theme color and 20 px padding left and right.
        reasonLabel.setStyle("-fx-background-color: " + colorBase + ";" +
                "-fx-background-radius: 0 10 10 10; -fx-pref-height: 36px;" +
                "-fx-padding: 0 20 0 20;" + "-fx-text-fill: #ffffff;");

        this.container.getChildren().add(reasonLabel);

        // Add outer margin
        HBox.setMargin(reasonLabel, new Insets(marginTop, 0, marginBottom, 0));

        return this.container;

    }
}
