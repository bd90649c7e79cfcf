package app.integration.twitch.event;

/**
 * Trigger message for a cheer: the number of bits used.
 */
public class BitsEvent extends TwitchEventOption {

    private final int bits;

    public BitsEvent(int bits) {
        this.bits = bits;
    }

    public final int getBits() {
        return bits;
    }
}
