package app.logs.events;

/**
 * Bus event: the log view should reload the log file (after a filter change or on request).
 */
public final class LogRefreshEvent {
}
