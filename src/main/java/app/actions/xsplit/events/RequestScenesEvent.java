package app.actions.xsplit.events;

/**
 * Bus event: asks the connected XSplit plug-in for its scene list; the server answers with
 * ScenesRequest when no plug-in is connected.
 */
public final class RequestScenesEvent {
}
