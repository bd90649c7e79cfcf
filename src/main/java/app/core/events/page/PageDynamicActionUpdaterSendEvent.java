package app.core.events.page;

/**
 * Bus event: all dynamic-text events of a page sent to a device have been announced; send them now.
 */
public final class PageDynamicActionUpdaterSendEvent {
}
