package app.actions.xsplit.events;

/**
 * Bus event: the XSplit plug-in sent a text carrying the "(tp)" command marker instead of JSON.
 */
public final class TpMarkerEvent {
}
