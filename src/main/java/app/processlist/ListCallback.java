package app.processlist;

/**
 * Bus event: asks for the list of running processes; the answer comes as a ProcessListEvent.
 */
public final class ListCallback {
}
