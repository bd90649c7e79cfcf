package app.api.events.filewatch;

/**
 * Bus event: drop the page watchers whose pages are gone; watchers left without a page stop.
 */
public final class RemoveFileWatchersEvent {
}
