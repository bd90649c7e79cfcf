package app.integrations.streaming.streamlabs.events;

/**
 * Bus message: the TCP connection to Streamlabs Desktop is open, so the event subscriptions and
 * the first data requests can be sent.
 */
public final class ConnectedEvent {
}
