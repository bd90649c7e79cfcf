package app.plugins.obs.messages;

/**
 * Bus message: OBS refused the password set in the preferences.
 */
public final class ObsAuthFailedMsg {
}
