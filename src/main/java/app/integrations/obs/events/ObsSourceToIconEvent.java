package app.integrations.obs.events;

/**
 * Bus event: a page sent to a device holds an OBS source-to-icon event at column x, row y, which
 * shows the named source's output on that button (with an icon for on and one for off).
 */
public final class ObsSourceToIconEvent {
    private final int x;
    private final int y;
    private final String sourceName;
    private final String onIcon;
    private final String offIcon;
    private final String path;

    public ObsSourceToIconEvent(int x, int y, String sourceName, String onIcon, String offIcon, String path) {
        this.x = x;
        this.y = y;
        this.sourceName = sourceName;
        this.onIcon = onIcon;
        this.offIcon = offIcon;
        this.path = path;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public String getSourceName() {
        return sourceName;
    }

    /**
     * ObsSourceToIcon passes its frame delay in milliseconds here (as text).
     */
    public String getOnIcon() {
        return onIcon;
    }

    /**
     * ObsSourceToIcon passes its quality id (1 low, 2 medium, 3 high) here (as text).
     */
    public String getOffIcon() {
        return offIcon;
    }

    public String getPath() {
        return path;
    }
}
