package app.core.connection.device.events;

/**
 * Bus event: the primary phone reported its button field size in its handshake.
 */
public final class MainScreenResolutionEvent {
    private final int width;
    private final int height;

    public MainScreenResolutionEvent(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
