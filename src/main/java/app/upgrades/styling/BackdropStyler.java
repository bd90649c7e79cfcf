package app.upgrades.styling;

import app.upgrades.ThemeRule;

import javafx.scene.layout.StackPane;

/**
 * Draws the backdrop of a tile for a backdrop theme (layer type 201): the button's colours (solid
 * or gradient by direction) with the rule's corner radius (kR), border (kT thickness, kC colour)
 * and opacity (kO, percent), all sizes in percent of the tile's short side.
 */
public final class BackdropStyler {

    private BackdropStyler() {
    }

    public static void apply(ThemeRule rule, StackPane backdrop, int width, int height, boolean transparent,
            String color1, String color2, int direction) {
        int side = Math.min(width, height);
        StringBuilder style = new StringBuilder();
        if (!transparent) {
            String to = direction == 2 ? "100% 0%" : direction == 3 ? "100% 100%" : "0% 100%";
            style.append("-fx-background-color: linear-gradient(from 0% 0% to ").append(to).append(", ")
                    .append(color1).append(", ").append(color2).append(");");
        }
        int radius = (int) (side * 0.01f * rule.getInt("kR", 0));
        style.append("-fx-background-radius: ").append(radius + 2).append(";");
        int thickness = rule.getInt("kT", 0);
        if (thickness > 0) {
            style.append("-fx-border-radius: ").append(radius).append(";");
            style.append("-fx-border-color: ").append(rule.getString("kC", "#ffffff")).append(";");
            style.append("-fx-border-width: ").append(Math.max(1, (int) (side * 0.01f * thickness))).append(";");
        }
        backdrop.setStyle(style.toString());
        backdrop.setOpacity(rule.getInt("kO", 100) / 100.0);
    }
}
