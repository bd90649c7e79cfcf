package app.core.action;

/**
 * Bus event: a category of the action palette was expanded (true) or collapsed (false) by the user.
 */
public final class ExpandEvent {
    private final boolean expanded;

    public ExpandEvent(boolean expanded) {
        this.expanded = expanded;
    }
}
