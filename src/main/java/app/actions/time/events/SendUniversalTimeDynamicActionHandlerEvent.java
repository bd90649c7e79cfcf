package app.actions.time.events;

/**
 * Bus event: all time-display buttons of a page sent to a device have been announced.
 */
public final class SendUniversalTimeDynamicActionHandlerEvent {
}
