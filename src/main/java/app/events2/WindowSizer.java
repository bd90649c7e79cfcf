package app.events2;

import javafx.geometry.Rectangle2D;
import javafx.stage.Screen;
import javafx.stage.Stage;

/**
 * Keeps a window on screen: its minimum size is the given size (or the screen, when smaller), its
 * size is clamped to the visual bounds of the screen it is on, and it is moved back inside them.
 */
public final class WindowSizer {

    private WindowSizer() {
    }

    public static void fitToScreen(Stage stage, double minWidth, double minHeight) {
        Rectangle2D bounds = Screen.getPrimary().getVisualBounds();
        for (Screen s : Screen.getScreensForRectangle(stage.getX(), stage.getY(), 1, 1)) {
            bounds = s.getVisualBounds();
        }
        stage.setMinWidth(Math.min(minWidth, bounds.getWidth()));
        stage.setMinHeight(Math.min(minHeight, bounds.getHeight()));
        if (stage.getWidth() > bounds.getWidth()) {
            stage.setWidth(bounds.getWidth());
        }
        if (stage.getHeight() > bounds.getHeight()) {
            stage.setHeight(bounds.getHeight());
        }
        double w = Double.isNaN(stage.getWidth()) ? minWidth : stage.getWidth();
        double h = Double.isNaN(stage.getHeight()) ? minHeight : stage.getHeight();
        if (Double.isNaN(stage.getX()) || stage.getX() < bounds.getMinX() || stage.getX() + w > bounds.getMaxX()) {
            stage.setX(Math.max(bounds.getMinX(), bounds.getMinX() + (bounds.getWidth() - w) / 2));
        }
        if (Double.isNaN(stage.getY()) || stage.getY() < bounds.getMinY() || stage.getY() + h > bounds.getMaxY()) {
            stage.setY(Math.max(bounds.getMinY(), bounds.getMinY() + (bounds.getHeight() - h) / 2));
        }
    }

    /** Same as fitToScreen. */
    public static void apply(Stage stage, double minWidth, double minHeight) {
        fitToScreen(stage, minWidth, minHeight);
    }
}
