package app.plugins.obs.messages;

/**
 * Bus message: the OBS websocket accepted the connection (v4: authentication sent, v5:
 * identified).
 */
public final class ObsConnectedMsg {
}
