package app.integration.twitch.action;

/**
 * Puts the current value of a Twitch state into a user state.
 */
public class TwitchSourceStateAction extends TwitchSourceAction {

    public TwitchSourceStateAction() {
        super("TWITCH_SOURCE_TO_STATE_ACTION", "TouchObjectFrame.MenuItem_twitch_source_to_state",
                "TwitchSourceStateAction.prefix");
    }
}
