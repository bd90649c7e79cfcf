package app.actions.apple.events;

/**
 * Bus event: on macOS the application is about to quit (exit, restart or update).
 */
public final class AppleQuitEvent {
}
