package app.integrations.cyronix.messages;

import java.util.ArrayList;

/**
 * Bus message: the onboarding discovery found these Hue bridge addresses (internal IPs).
 */
public final class HueBridgesListMsg {
    private final ArrayList<String> bridges;

    public HueBridgesListMsg(ArrayList<String> bridges) {
        this.bridges = bridges;
    }

    public ArrayList<String> getBridges() {
        return bridges;
    }
}
