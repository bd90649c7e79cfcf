package app.solranex;

/**
 * Bus event: whether the dismissible action stage may now be closed by losing focus; when it may,
 * the stage comes to the front.
 */
public final class DismissableStateEvent {

    private final boolean dismissable;

    public DismissableStateEvent(boolean dismissable) {
        this.dismissable = dismissable;
    }

    public boolean isDismissable() {
        return dismissable;
    }
}
