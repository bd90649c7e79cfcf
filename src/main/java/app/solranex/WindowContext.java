package app.solranex;

import app.core.model3.Position;

/**
 * Where a one-button view (DismissibleStage) comes from: the cell of the page it shows and the
 * screen point it opens at.
 */
public final class WindowContext {

    private final Position position;
    private final double screenX;
    private final double screenY;

    public WindowContext(Position position, double screenX, double screenY) {
        this.position = position;
        this.screenX = screenX;
        this.screenY = screenY;
    }

    /** The cell (column, row) of the button shown. */
    public Position getPosition() {
        return position;
    }

    public double getScreenX() {
        return screenX;
    }

    public double getScreenY() {
        return screenY;
    }
}
