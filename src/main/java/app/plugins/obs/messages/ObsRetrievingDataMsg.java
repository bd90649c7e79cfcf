package app.plugins.obs.messages;

/**
 * Bus message: OBS accepted the password and the scenes, sources and lists are being fetched.
 */
public final class ObsRetrievingDataMsg {
}
