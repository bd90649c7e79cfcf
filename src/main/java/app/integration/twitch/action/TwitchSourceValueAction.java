package app.integration.twitch.action;

/**
 * Puts the current value of a Twitch state into a user value.
 */
public class TwitchSourceValueAction extends TwitchSourceAction {

    public TwitchSourceValueAction() {
        super("TWITCH_SOURCE_TO_VALUE_ACTION", "TouchObjectFrame.MenuItem_twitch_source_to_value",
                "TwitchSourceValueAction.prefix");
    }
}
