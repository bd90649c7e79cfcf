package app.core.events.page;

/**
 * Bus event: the dynamic-text event at column x, row y of a page sent to a device is switched off.
 */
public final class PageDynamicActionClearEvent {
    private final int x;
    private final int y;
    private final String path;

    public PageDynamicActionClearEvent(int x, int y, String path) {
        this.x = x;
        this.y = y;
        this.path = path;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public String getPath() {
        return path;
    }
}
