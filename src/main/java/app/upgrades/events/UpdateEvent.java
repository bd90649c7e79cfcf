package app.upgrades.events;

/**
 * Bus event: an upgrade-related setting of this kind changed (2 = the page theme).
 */
public final class UpdateEvent {
    private final int type;

    public UpdateEvent(int type) {
        this.type = type;
    }
}
