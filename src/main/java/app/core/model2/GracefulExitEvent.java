package app.core.model2;

/**
 * Bus event: the main stage saves its state and exits the application.
 */
public final class GracefulExitEvent {
}
