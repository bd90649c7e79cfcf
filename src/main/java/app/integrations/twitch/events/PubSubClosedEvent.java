package app.integrations.twitch.events;

/**
 * Bus message: the Twitch PubSub listener is gone (closed, failed, or replaced after re-linking)
 * and a new one may be started.
 */
public class PubSubClosedEvent {
}
