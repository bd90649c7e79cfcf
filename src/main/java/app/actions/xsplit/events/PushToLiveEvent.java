package app.actions.xsplit.events;

/**
 * Bus event: XSplit push to live (TP400).
 */
public final class PushToLiveEvent {
}
