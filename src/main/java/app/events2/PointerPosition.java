package app.events2;

import java.awt.MouseInfo;

/**
 * The mouse pointer's current position on the screen; context menus and help windows open there.
 */
public final class PointerPosition {

    private PointerPosition() {
    }

    public static double getX() {
        return MouseInfo.getPointerInfo().getLocation().getX();
    }

    public static double getY() {
        return MouseInfo.getPointerInfo().getLocation().getY();
    }
}
