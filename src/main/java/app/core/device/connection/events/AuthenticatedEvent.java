package app.core.device.connection.events;

/**
 * Bus event: a phone finished the handshake and is authenticated.
 */
public final class AuthenticatedEvent {
}
