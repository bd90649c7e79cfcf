/*
 * Defines an event action that matches R9kModeEvent changes against a stored on/off choice. The
 * constructor fills the descriptive attributes and starts the "kO" property at 0. buildPane lets
 * the user change that property through a combo box, and calculate reads it for each incoming
 * event, so the pane and the matcher share state only through "kO".
 */
package app.twitch.event;

import app.core.model3.ActionContext;
import app.core.model3.OptionItem;
import app.core.model.Option;
import app.core.action.BaseAction;
import app.core.connection.DeviceConnection;
import app.core.model3.StringStore;
import app.core.text.OptionRow;
import app.frames.Messages;
import app.integration.twitch.event.R9kModeEvent;

import java.util.ArrayList;
import java.util.HashSet;

import javafx.scene.layout.Pane;

public class TwitchUniqueModeEvent extends BaseAction {

    /**
     * Static set filled once by the static block with the ids 0, 1 and 3, and shared by every
     * instance.
     */
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
    public static String eventType = "TWITCH_CHAT_UNIQUE_MODE_EVENT";
    
    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(3);
    }
    
    public TwitchUniqueModeEvent() {
        // kActionType captures eventType at construction, while getType reads the field on each
        // call, so the two agree only while eventType is left unchanged.
        putAttribute("kActionType", eventType);
        putAttribute("kName", "On Twitch Chat Unique Mode Event");
        putAttribute("kMN", Messages.getString("Twitch.MenuItem_twitch_unique_mode_event"));
        putAttribute("kCI", 11);
        putAttribute("kColorIndex", 0);
        putAttribute("kIsEvent", true);
        putAttribute("kIsEdit", false);
        putAttribute("kIsOnHoldReady", false);        
        putAttribute("link_ref", "twitch-when-unique-mode");
        
        // Starts at 0, the first combo box entry, so a new action reacts when the mode is switched
        // on.
        putProperty("kO", 0);
    }

    @Override
    public final void execute(StringStore stringStore) {
    }

    @Override
    public final String getType() {
        return eventType;
    }

    @Override
    public final int calculate(Option event, ActionContext ac, int row, int col, StringStore ss, DeviceConnection drs) {
        if (event instanceof R9kModeEvent) {
            R9kModeEvent input = (R9kModeEvent) event;
            
            // "kO": 0 reacts to the mode being switched on, 1 to it being switched off
            int selectionId = (int) getProperty("kO");
            
            // Returns 1 only when the event's state agrees with the choice; for example kO 1 with
            // isEnabled false returns 1, while kO 0 with that same event falls through to 2, as
            // does any kO other than 0 or 1 and any other event type.
            if (selectionId == 0 && input.isEnabled()) {
                return 1;
            }
            
            if (selectionId == 1 && !input.isEnabled()) {
                return 1;
            }
        }
        return 2;
    }

    @Override
    public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
        ArrayList<OptionItem> dd = new ArrayList<>();
        dd.add(new OptionItem(0, Messages.getString("General_on")));
        dd.add(new OptionItem(1, Messages.getString("General_off")));
        
        OptionRow pane = new OptionRow(this);
        pane.addLabelWithRadius(1, Messages.getString("OnTwitchChatUniqueModeEvent.prefix"));

        // The entry ids 0 and 1 are the values calculate compares kO with; findById preselects the
        // entry whose id is currently stored.
        int selectedKvId = (int) getProperty("kO");
        pane.addComboBox(
                3, 
                OptionItem.findById(selectedKvId, dd),
                dd,
                item -> {
                    // Writes the chosen id straight into kO, so the next event that calculate
                    // checks uses the new choice.
                    setProperty("kO", ((OptionItem) item).getItemId());
                }
        );

        return pane;
    }

}
