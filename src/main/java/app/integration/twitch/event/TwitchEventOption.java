package app.integration.twitch.event;

import app.core.model.Option;
import app.core.model3.StringStore;

/**
 * Base of the Twitch trigger messages: the event type travels as the option's label (the
 * getType() of the event block it is meant for), the event parameters as its target store,
 * keyed by the TwitchLocalState ids.
 */
public class TwitchEventOption extends Option {

    public final void setEventType(String eventType) {
        setLabel(eventType);
    }

    public final void setParams(StringStore params) {
        setTarget(params);
    }
}
