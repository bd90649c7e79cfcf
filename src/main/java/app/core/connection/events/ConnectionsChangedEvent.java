package app.core.connection.events;

/**
 * Bus event: a device connected, disconnected or changed its upgrades; the main stage refreshes
 * its connection indicator.
 */
public final class ConnectionsChangedEvent {
}
