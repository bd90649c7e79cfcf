package app.integrations.twitch.events;

/**
 * Bus message: every PubSub listener whose id differs from clientId closes itself ("-999" closes
 * them all).
 */
public class KillGhostEvent {

    private final String clientId;

    public KillGhostEvent(String clientId) {
        this.clientId = clientId;
    }

    public final String getClientId() {
        return clientId;
    }
}
