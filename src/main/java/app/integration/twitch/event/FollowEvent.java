package app.integration.twitch.event;

/**
 * Trigger message for a new follower; who it is travels in the params.
 */
public class FollowEvent extends TwitchEventOption {
}
