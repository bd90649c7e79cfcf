package app.plugins.obs.client;

import app.integrations.obs.protocol.ObsPacket;

/**
 * What the OBS websocket v5 socket reports to its owner: identified (op 2), each response or
 * batch response (op 7, op 9), each event (op 5), and a failed send.
 */
public interface ObsConnectionListener {
    void onConnected();

    void onResponse(ObsPacket packet);

    void onEvent(ObsPacket packet);

    void onSendFailed(String failure);
}
