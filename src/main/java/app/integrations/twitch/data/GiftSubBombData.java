package app.integrations.twitch.data;

import app.integration.twitch.event.TwitchEventOption;

/**
 * Trigger message for a gift bomb (several subs gifted at once): the plan code (1000, 2000, 3000)
 * and how many subs were gifted.
 */
public class GiftSubBombData extends TwitchEventOption {

    private final int tier;
    private final int count;

    public GiftSubBombData(int tier, int count) {
        this.tier = tier;
        this.count = count;
    }

    public final int getTier() {
        return tier;
    }

    public final int getCount() {
        return count;
    }
}
