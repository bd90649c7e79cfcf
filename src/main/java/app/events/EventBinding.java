/*
 * Pairs an Event2 with the StringStore it came from; both are fixed by the constructor and only
 * read afterward.
 */
package app.events;

import app.core.model3.StringStore;

public final class EventBinding {

    private Event2 event = null;
    private StringStore source = null;

    public EventBinding(Event2 e, StringStore source) {
        this.event = e;
        this.source = source;
    }

    public final Event2 getEvent() {
        return event;
    }

    public final StringStore getSource() {
        return source;
    }
}
