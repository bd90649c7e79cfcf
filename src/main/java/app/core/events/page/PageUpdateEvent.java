package app.core.events.page;

/**
 * Bus event: the page at this path, shown on a device, was refreshed.
 */
public final class PageUpdateEvent {
    private final String path;

    public PageUpdateEvent(String path) {
        this.path = path;
    }
}
