package app.events.profile.messages;

/**
 * Bus message: a global event was switched on or off; carries the event's id.
 */
public final class EventChangedMessage {
    private final int id;

    public EventChangedMessage(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
