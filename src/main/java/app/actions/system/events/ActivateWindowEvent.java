package app.actions.system.events;

/**
 * Bus event: bring the window of a running program to the front, found by its title.
 */
public final class ActivateWindowEvent {
    private final String title;

    public ActivateWindowEvent(String title) {
        this.title = title;
    }
}
