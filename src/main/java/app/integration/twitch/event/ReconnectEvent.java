package app.integration.twitch.event;

/**
 * Bus message: Twitch asked PubSub to reconnect; clientId names the listener that should take
 * over ("-999" when every current listener was killed).
 */
public class ReconnectEvent {

    private final String clientId;

    public ReconnectEvent(String clientId) {
        this.clientId = clientId;
    }
}
