/*
 * Stops one playing audio by an id the user types. The id lives in property kI. The constructor
 * starts it empty, the text field in buildPane writes each edit into it, and execute and getLabel
 * read it back. A blank id, or an exception from AudioManager's stop2, is logged, and the action
 * returns without throwing.
 */
package app.action.audio.model;

import app.core.audio.AudioManager;
import app.core.log.Logger;
import app.core.model3.StringStore;
import app.core.text.OptionRow;
import app.core.text.ValueChangeListener;
import app.core.action.BaseAction;
import app.frames.Messages;

import java.util.HashSet;

import javafx.scene.layout.Pane;

public class StopAudioByIdAction extends BaseAction {

    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<Integer>();

    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    public StopAudioByIdAction() {
        putAttribute("kActionType", "STOP_AUDIO_ADVANCED_BY_ID_ACTION");
        putAttribute("kName", "Stop Audio by ID");
        putAttribute("kMN", Messages.getMessage("TouchObjectFrame.MenuItem_stop_audio_by_id"));
        putAttribute("kCI", 4);
        putAttribute("kColorIndex", 11);
        putAttribute("kIsEvent", false);
        putAttribute("kIsEdit", false);
        putAttribute("kIsOnHoldReady", false);

        putAttribute("link_ref", "media_stop_audio_by_id");
        putAttribute("orderNr", 4);

        // Starts empty, so a fresh action logs an error on execute until an id is entered.
        putProperty("kI", "");
    }

    @Override
    public final String getLabel() {
        // With kI set to "clip1" this gives "Stop Audio by id -> clip1"; a null kI prints as
        // "null".
        return "Stop Audio by id -> " + (String) getProperty("kI");
    }

    @Override
    public final void execute(StringStore actionsIndex) {

        String id = (String) getProperty("kI");

        // Null and whitespace-only ids both go to the else branch; for example "  " is treated as
        // blank.
        if(id != null && !id.isBlank()) {

            try {
                AudioManager.getInstance().stop2(id);
            } catch (Exception e) {
                Logger.getInstance().logError("Media Playback", "Cannot play audio file. Volume value is not a correct value, skipping action");
                return;
            }

        } else {
            Logger.getInstance().logError("Media Playback", "Cannot stop playing audio by id if the id given is empty, skipping action");
            return;
        }

    }

    @Override
    public final Pane buildPane(final int width, final int marginTop, final int marginBottom, final int radiusTopLeft, final int radiusBottomLeft) {

        // The text field below is seeded with the current kI. Its listener writes every change
        // back, so execute uses whatever was last typed.
        childPane = new OptionRow(this);

        //id label
        childPane.addLabelWithRadius(1, Messages.getMessage("StopAudioByUserIdAction.prefix_id"));

        //input with the id
        childPane.addTextField(3, (String) getProperty("kI"), (ValueChangeListener<String>) (String value) -> setProperty("kI", value));

        return childPane;

    }
}
