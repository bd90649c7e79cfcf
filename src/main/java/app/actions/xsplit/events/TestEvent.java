package app.actions.xsplit.events;

/**
 * Bus event: the XSplit test action asks the connected XSplit plug-in for a test exchange (TP001).
 */
public final class TestEvent {
}
