package app.plugins.twitch.chat;

import app.integration.twitch.event.TwitchEventOption;

/**
 * Trigger message: another channel raided this one; who and how many travel in the params.
 */
public class RaidNotification extends TwitchEventOption {
}
