package app.core.devices.events;

/**
 * Bus event: data of a connected device changed (name, size, upgrades); the main window redraws
 * its connection dot and the current tab.
 */
public final class ConnectedDeviceDataChangedEvent {
}
