package app.core.model2;

/**
 * Bus event: asks everything to close (tray Exit, restart, update install).
 */
public final class CloseRequestEvent {
}
