package app.plugins.twitch.chat;

import app.integration.twitch.event.TwitchEventOption;

/**
 * Trigger message: another channel hosts this one; who travels in the params.
 */
public class HostNotification extends TwitchEventOption {
}
