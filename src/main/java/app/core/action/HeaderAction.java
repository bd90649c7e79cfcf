/*
 * A fixed header action that does nothing when executed and always uses palette index 0 for both
 * colours. Constructing it hidden leaves it disabled. Instead of the base pill it draws a
 * 100px-wide, 18px-tall tab with rounded bottom corners, and it produces no node from buildNode.
 */
package app.core.action;

import app.core.model3.StringStore;
import app.core.theme.ColorScheme.ColorPalette;
import app.events2.ColorUtil;

import java.awt.Color;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

public final class HeaderAction extends BaseAction {
    public HeaderAction(boolean hidden) {
        // Visibility is carried by the enabled flag, so true for hidden yields a disabled action.
        this.setEnabled(!hidden);
    }

    public final void execute(StringStore mem) {
    }

    public final Color getThemeColor() {
        return ColorPalette.getThemeColor(0);
    }

    public final Color getAccentColor() {
        return ColorPalette.getAccentColor(0);
    }

    public final Node buildNode() {
        return null;
    }

    public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
        String colorLeft = ColorUtil.toCss(this.getThemeColor());
        String colorRight = ColorUtil.toCss(this.getAccentColor());
        // Held in container so the inherited dispose clears it.
        this.container = new HBox(0.0D);
        HBox pane = new HBox();
        pane.setStyle("-fx-background-color: " + colorLeft + ";-fx-background-radius: 0 0 10 10; -fx-pref-height: 18px;-fx-padding: 0 20 0 20;" + "-fx-text-fill: #ffffff;-fx-pref-width: 100px;-fx-min-width: 100px;-fx-max-width: 100px;");
        this.container.getChildren().add(pane);
        // The 30px bottom margin leaves space between the tab and whatever follows it in the row.
        HBox.setMargin(pane, new Insets(0.0D, 0.0D, 30.0D, 0.0D));
        return this.container;
    }
}
