package app.core.model3;

/**
 * Layout facts handed along with a button when its icon-editor image is uploaded: the grid cell
 * (column, row) the button sits in.
 */
public final class ButtonConfig {

    private final Position gridSize;

    public ButtonConfig(Position gridSize) {
        this.gridSize = gridSize;
    }

    /** The button's cell: column = x, row = y on the page. */
    public Position getGridSize() {
        return gridSize;
    }
}
