package app.api.events.filewatch;

/**
 * Bus event: start watching a file. A permanent watch belongs to a page and is dropped with it;
 * a non-permanent one serves global events and stays.
 */
public final class AddFileWatcherEvent {
    private final String path;
    private final String page;
    private final boolean permanent;

    public AddFileWatcherEvent(String path, String page, boolean permanent) {
        this.path = path;
        this.page = page;
        this.permanent = permanent;
    }

    public final String getPath() {
        return this.path;
    }

    public final String getPage() {
        return this.page;
    }

    public final boolean isPermanent() {
        return this.permanent;
    }
}
