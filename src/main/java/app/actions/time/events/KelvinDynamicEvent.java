package app.actions.time.events;

/**
 * Bus event: a time-display button is on a page sent to a device; carries the page path and the
 * button's time format.
 */
public final class KelvinDynamicEvent {
    private final String path;
    private final String timeFormat;

    public KelvinDynamicEvent(String path, String timeFormat) {
        this.path = path;
        this.timeFormat = timeFormat;
    }
}
