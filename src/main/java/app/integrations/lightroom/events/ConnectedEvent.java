package app.integrations.lightroom.events;

/**
 * Bus message: both sockets to the Lightroom plug-in are open.
 */
public final class ConnectedEvent {
}
