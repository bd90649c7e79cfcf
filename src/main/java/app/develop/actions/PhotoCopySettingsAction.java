/*
 * Defines an action that either copies or pastes photo settings, chosen by the integer property
 * "option". A value of 1 sends "PPS|" through the DevelopBridge instance, and any other value
 * sends "PCS|". The constructor seeds "option" with 0, so a new action sends the copy message
 * until the combo box in buildPane stores another item id. The message carries no further
 * parameter, and the StringStore passed to execute is not used.
 */
package app.develop.actions;

import app.core.text.OptionRow;
import app.core.action.BaseAction;
import app.core.model3.OptionItem;
import app.core.model3.StringStore;
import app.frames.Messages;
import app.lightroom.DevelopBridge;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javafx.scene.layout.Pane;

public class PhotoCopySettingsAction extends BaseAction {
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    public PhotoCopySettingsAction() {
        putAttribute("kActionType", "LR_PHOTO_COPY_SETTINGS_ACTION");
        putAttribute("kName", Messages.getString("Lightroom.menu_item_copy_photo_settings"));
        putAttribute("kMN", Messages.getString("Lightroom.menu_item_copy_photo_settings"));
        putAttribute("kCI", 20);
        putAttribute("kColorIndex", 0x0f);
        putAttribute("kIsEvent", false);
        putAttribute("kIsEdit", false);
        putAttribute("kISC", false);
        setProperty("option", 0);
    }

    @Override
    public final void execute(StringStore ss) {
        int option = (int) getProperty("option");
        // For example, option 1 gives "PPS|" and option 0 gives "PCS|". A stored value such as 7
        // also falls through to "PCS|".
        if (option == 1) {
            DevelopBridge.getInstance().send("PPS|");
        } else {
            DevelopBridge.getInstance().send("PCS|");
        }
    }

    @Override
    public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
        OptionRow pane = new OptionRow(this);
        ArrayList<OptionItem> options = new ArrayList<>();
        // Ids 0 and 1 here must match the check in execute, which tests only for 1.
        options.add(new OptionItem(0, Messages.getString("General_copy")));
        options.add(new OptionItem(1, Messages.getString("General.paste")));
        pane.addComboBox(1,
                OptionItem.<Integer>findById((int) getProperty("option"), options),
                options,
                (Object result) -> {
                    setProperty("option", ((OptionItem) result).getItemId());
                });
        pane.addLabelWithRadius(3, Messages.getString("LightroomPhotoCopySettingsAction.action_label_copy_photo_settings"));
        return pane;
    }

}
