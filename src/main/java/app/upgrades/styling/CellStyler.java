package app.upgrades.styling;

import app.upgrades.ThemeRule;

/**
 * The CSS of a tile for a cell-style theme (layer type 501): a fixed fill (kC), corner radius (kR)
 * and border (kT thickness, kB colour) in percent of the short side of one cell (the tile size
 * already carries the preview scale); spanning buttons keep the radius of a single cell.
 */
public final class CellStyler {

    private CellStyler() {
    }

    public static String createStyle(ThemeRule rule, int width, int height, int columns, int rows, float scale) {
        int cellSide = Math.min(width / Math.max(1, columns), height / Math.max(1, rows));
        int radius = (int) (cellSide * 0.01f * rule.getInt("kR", 0));
        String style = "-fx-background-color: " + rule.getString("kC", "#333333") + ";"
                + "-fx-background-radius: " + radius + ";";
        int thickness = rule.getInt("kT", 0);
        if (thickness > 0) {
            style += "-fx-border-radius: " + radius + ";"
                    + "-fx-border-color: " + rule.getString("kB", "#ffffff") + ";"
                    + "-fx-border-width: " + Math.max(1, (int) (cellSide * 0.01f * thickness)) + ";";
        }
        return style;
    }
}
