package app.obs;

/**
 * What the legacy-protocol (websocket v4) socket reports to its owner: the first request sent
 * on open, every text message, a failed send, and a failed or lost connection.
 */
public interface ObsSocketCallback {
    void onConnected(ObsRequest request);

    void onMessage(String message);

    void onSendFailed();

    void onConnectionFailed();
}
