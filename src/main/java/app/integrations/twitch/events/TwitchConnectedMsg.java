package app.integrations.twitch.events;

/**
 * Bus message: the Twitch account was linked and its user info fetched.
 */
public class TwitchConnectedMsg {
}
