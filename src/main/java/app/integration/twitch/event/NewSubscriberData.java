package app.integration.twitch.event;

/**
 * Trigger message for a subscription. subType: 1 sub, 2 resub, 3 gift, 4 anonymous gift,
 * 5 regift, 6 anonymous regift, -1 unknown. tier: the plan code (1 Prime, 1000, 2000, 3000),
 * 0 when the plan is missing.
 */
public class NewSubscriberData extends TwitchEventOption {

    private final int subType;
    private final int tier;

    public NewSubscriberData(int subType, int tier) {
        this.subType = subType;
        this.tier = tier;
    }

    public final int getSubType() {
        return subType;
    }

    public final int getTier() {
        return tier;
    }
}
