package app.core.connection;

import app.core.log.Logger;

/**
 * Handles the "connect" action of a notification (type 80): makes sure the device server runs so
 * the phone named in the notification (its IP address or device id) can connect, and sends its
 * page again when it is already connected.
 */
public final class ConnectionHelper {

    private static ConnectionHelper instance;

    private ConnectionHelper() {
    }

    public static synchronized ConnectionHelper getInstance() {
        if (instance == null) {
            instance = new ConnectionHelper();
        }
        return instance;
    }

    public void connect(String device) {
        LicenseManager manager = LicenseManager.getInstance();
        if (!manager.isRunning()) {
            manager.startServer();
        }
        for (DeviceConnection d : manager.getDevices()) {
            if (device != null && (device.equalsIgnoreCase(d.getDeviceIp()) || device.equalsIgnoreCase(d.getActualIp())
                    || device.equalsIgnoreCase(d.getDeviceId()))) {
                d.refreshPage(null);
                return;
            }
        }
        Logger.getInstance().logInfo("MultipleConnection", "Waiting for device " + device + " to connect.");
    }
}
