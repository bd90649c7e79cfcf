package app.actions.xsplit.events;

/**
 * Bus event: posted by the XSplit server when scenes were requested but no XSplit plug-in is connected.
 */
public final class ScenesRequest {
}
