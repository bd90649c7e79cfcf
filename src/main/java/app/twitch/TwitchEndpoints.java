package app.twitch;

import app.events2.Settings;

/**
 * The four Twitch base addresses. Each is a Settings value (config.properties in the data folder)
 * that defaults to the public Twitch address, so a local stand-in can be put in their place.
 */
public final class TwitchEndpoints {

    /** Helix REST API base, without a trailing slash. */
    public static String helix() {
        return Settings.getInstance().getString("twitch_helix_url", "https://api.twitch.tv/helix");
    }

    /** PubSub WebSocket address. */
    public static String pubSub() {
        return Settings.getInstance().getString("twitch_pubsub_url", "wss://pubsub-edge.twitch.tv");
    }

    /** IRC-over-WebSocket chat address. */
    public static String chat() {
        return Settings.getInstance().getString("twitch_chat_url", "wss://irc-ws.chat.twitch.tv:443");
    }

    /** OAuth authorize page opened in the browser, without its query. */
    public static String authPage() {
        return Settings.getInstance().getString("twitch_auth_url", "https://id.twitch.tv/oauth2/authorize");
    }

    private TwitchEndpoints() {
    }
}
