package app.events2;

import com.google.common.eventbus.EventBus;

/**
 * The one process-wide event bus. All four accessors return the same synchronous Guava bus, so a
 * post through any of them reaches every subscriber registered through any other.
 */
public final class EventBus2 extends EventBus {

    private static final EventBus2 INSTANCE = new EventBus2();

    private EventBus2() {
        super("EventBus2");
    }

    public static EventBus2 getInstance() {
        return INSTANCE;
    }

    public static EventBus2 getBus() {
        return INSTANCE;
    }

    public static EventBus2 getDefault() {
        return INSTANCE;
    }

    public static EventBus2 getEventBus() {
        return INSTANCE;
    }
}
