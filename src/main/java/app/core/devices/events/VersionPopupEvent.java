package app.core.devices.events;

/**
 * Bus event: the update check has a result; the main window passes "update available" to the
 * side panel of the visible tab.
 */
public final class VersionPopupEvent {
}
