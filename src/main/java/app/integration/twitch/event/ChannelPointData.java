package app.integration.twitch.event;

/**
 * Trigger message for a channel point redemption; its id is the (trimmed) reward title, which the
 * redeem event block compares with the reward name it waits for.
 */
public class ChannelPointData extends TwitchEventOption {

    private final String rewardTitle;

    public ChannelPointData(String rewardTitle) {
        this.rewardTitle = rewardTitle;
    }

    public final String getId() {
        return rewardTitle;
    }
}
