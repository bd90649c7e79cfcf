package app.core.model2;

/**
 * Bus event: the device server port is already in use; the main stage shows an error.
 */
public final class RestoreFailedEvent {
}
