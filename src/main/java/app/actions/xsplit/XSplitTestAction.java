/*
 * Defines an action with no settings whose execute posts an empty TestEvent to EventBus2. Its JSON
 * form holds only the type tag and the enabled flag, and fromJson reads back only that flag.
 * buildPane draws a fixed strip: the display name on the theme color, then the raw name on an
 * accent-colored label.
 */
package app.actions.xsplit;

import app.actions.xsplit.events.TestEvent;
import app.core.action.BaseAction;
import app.core.model3.StringStore;
import app.events2.ColorUtil;
import app.events2.EventBus2;
import app.core.theme.ColorScheme.ColorPalette;

import java.awt.Color;
import java.util.HashSet;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

public final class XSplitTestAction extends BaseAction {

    /**
     * Filled once at class load with the same four codes as the other XSplit actions.
     */
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

    static{
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    public XSplitTestAction() {
        putAttribute("kCI", Integer.valueOf(8)); // the XSplit palette category
    }

    @Override
    public final void execute(StringStore scope) {

        // Takes no state; the event carries no data.
        EventBus2.getInstance().post(new TestEvent());
    }

    @Override
    public final String toJsonString() {
        return toJsonObject().toString();
    }

    @Override
    public final JSONObject toJsonObject() {
        JSONObject jo = new JSONObject();
        jo.put("KEY_TYPE", "XSPLIT_TEST_ACTION");
        jo.put("kIEn", isEnabled());
        return jo;
    }

    @Override
    public final void fromJson(String json) {
        JSONObject jo = new JSONObject(json);
        // Without kIEn, the enabled state is left as it is.
        if (jo.has("kIEn"))
            this.setEnabled(jo.optBoolean("kIEn", true));
    }

    @Override
    public final String getLegacyName() {
        // Both parts are constants, so this is always "[XSPLIT Test] Testing Xsplit
        // functionality".
        return "[" + getDisplayName() + "] " + getRawName();
    }

    @Override
    public final  String getDisplayName() {
        return "XSPLIT Test";
    }

    @Override
    public final String getRawName() {
        return "Testing Xsplit functionality";
    }

    @Override
    public final Color getThemeColor() {
        return ColorPalette.themeColor(18);
    }

    @Override
    public final Color getAccentColor() {
        return ColorPalette.accentColor(18);
    }

    public final boolean isEdit() {
        return false;
    }

    @SuppressWarnings("unchecked")
    public final Pane buildPane(final int width, final int marginTop, final int marginBottom,
                               final int radiusTopLeft, final int radiusBottomLeft) {

        final XSplitTestAction self = this;

        final String colorHex = ColorUtil.toHex(self.getThemeColor());
        final String colorHex2 = ColorUtil.toHex(self.getAccentColor());

        HBox container = new HBox(0);

        Label nameLabel = new Label(getDisplayName());
        // Left corner radii come from radiusTopLeft and radiusBottomLeft, so the caller controls
        // how rounded the strip's start is.
        nameLabel.setStyle("-fx-background-color: " + colorHex + ";" +
                "-fx-background-radius: " + radiusTopLeft + " 0 0 " + radiusBottomLeft + "; -fx-pref-height: 36px;" +
                "-fx-padding: 0 0 0 20;" +
                "-fx-text-fill: #ffffff;");
        container.getChildren().add(nameLabel);

        // Right-hand segment whose radius rounds only the right corners, closing the strip that
        // nameLabel opens.
        StackPane mainPane = new StackPane();
        mainPane.setStyle("-fx-background-color: " + colorHex + ";" +
                "\t-fx-pref-height: 36px;" +
                "-fx-padding: 0 10 0 10;" +
                "-fx-background-radius: 0 10 10 0;" +
                "-fx-text-fill: #ffffff;");

        Label infoMid = new Label(getRawName());
        infoMid.setStyle("-fx-background-color: " + colorHex2 + ";" +
                "-fx-background-radius: 10 10 10 10;" +
                "-fx-padding: 4 20 4 20;" +
                "-fx-text-fill: #ffffff;");
        // A JavaFX node has a single parent, so adding infoMid to mainPane on the next line
        // removes it from container. The row ends up as nameLabel, then mainPane holding infoMid.
        container.getChildren().add(infoMid);
        mainPane.getChildren().add(infoMid);
        container.getChildren().add(mainPane);

        // Only two margins are needed because infoMid sits inside mainPane.
        HBox.setMargin(nameLabel, new Insets(marginTop, 0, marginBottom, 0));
        HBox.setMargin(mainPane, new Insets(marginTop, 0, marginBottom, 0));

        return container;
    }

}
