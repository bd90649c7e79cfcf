package app.core.connection;

import app.core.device.DevicePlatform;
import app.core.model3.FlaggedText;

import java.util.ArrayList;

/**
 * Callbacks from one device connection. SingleConnection calls them from its reader thread while
 * handling messages, and from whichever thread queues an outgoing message. The handshake arguments
 * arrive already checked.
 */
public abstract interface ConnectionListener {

    /**
     * Status of the device has changed
     */
    abstract void onStateChanged(int state);

    /**
     * Device is asking us to open a deeplinked page
     */
    abstract void onDeeplink(String url);

    /**
     * Message received from device
     */
    abstract void onMessage(String message);

    /**
     * This device has completed the handshake
     */
    abstract void onHandshakeComplete(String deviceName, String instanceName, String deviceIp, DevicePlatform platform,
                                  int versionCode, int connectionType,
                                      int deviceWidth, int deviceHeight);

    /**
     * This devices feature upgrades received
     */
    abstract  void onUpgradesReceived(ArrayList<FlaggedText> list);

    /**
     * A page was sent out to the connected device
     */
    abstract void onPageLoaded();
}
