package app.core.events.page;

/**
 * Bus event: a page sent to a device holds an active dynamic-text event at column x, row y.
 */
public final class PageDynamicActionUpdaterEvent {
    private final int x;
    private final int y;
    private final String value;
    private final String path;

    public PageDynamicActionUpdaterEvent(int x, int y, String value, String path) {
        this.x = x;
        this.y = y;
        this.value = value;
        this.path = path;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public String getValue() {
        return value;
    }

    public String getPath() {
        return path;
    }
}
