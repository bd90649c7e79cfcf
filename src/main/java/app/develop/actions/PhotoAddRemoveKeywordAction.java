/*
 * Defines an action that adds or removes one keyword, chosen by property "option" (0 add, 1
 * remove) and applied to the text in property "keyword". On execute, the keyword text is passed
 * through VariableResolver with the current StringStore, then sent as "PAK|" or "PRK|" plus the
 * resolved text. A null or blank keyword is logged as an error and nothing is sent. The editor
 * row's combo box and text field write straight back into these two properties.
 */
package app.develop.actions;

import app.core.text.OptionRow;
import app.core.text.ValueChangeListener;
import app.core.action.BaseAction;
import app.core.log.Logger;
import app.core.model3.OptionItem;
import app.core.model3.StringStore;
import app.events2.VariableResolver;
import app.frames.Messages;
import app.lightroom.DevelopBridge;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javafx.scene.layout.Pane;

public class PhotoAddRemoveKeywordAction extends BaseAction {
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    public PhotoAddRemoveKeywordAction() {
        putAttribute("kActionType", "LR_PHOTO_ADD_REMOVE_KEYWORD_ACTION");
        putAttribute("kName", Messages.getString("Lightroom.menu_item_photo_add_remove_keyword"));
        putAttribute("kMN", Messages.getString("Lightroom.menu_item_photo_add_remove_keyword"));
        putAttribute("kCI", 20);
        putAttribute("kColorIndex", 0x0f);
        putAttribute("kIsEvent", false);
        putAttribute("kIsEdit", false);
        putAttribute("kISC", false);
        setProperty("option", 0);
        setProperty("keyword", "");
    }

    @Override
    public final void execute(StringStore ss) {
        int option = (int) getProperty("option");
        String kVstring = (String) getProperty("keyword");
        // The blank check applies to the raw text before variables are resolved, so only a null,
        // empty or whitespace-only template is rejected here.
        if (kVstring != null && !kVstring.isBlank()) {
            kVstring = VariableResolver.resolve(kVstring, ss);
            // Only 1 selects removal. A value of 0, or any other stored value, sends an add
            // message.
            if (option == 1) {
                DevelopBridge.getInstance().send("PRK|" + kVstring);
            } else {
                DevelopBridge.getInstance().send("PAK|" + kVstring);
            }

        } else {
            Logger.getInstance().logError("Lightroom", "You have not specified a keyword, action is not executed.");
        }
    }

    @Override
    public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
        OptionRow pane = new OptionRow(this);
        ArrayList<OptionItem> options = new ArrayList<>();
        options.add(new OptionItem(0, Messages.getString("General_add")));
        options.add(new OptionItem(1, Messages.getString("General.remove")));
        // Column 1 holds the add/remove choice. The lambda stores the OptionItem's id, which
        // execute reads as 0 or 1.
        pane.addComboBox(1,
                OptionItem.<Integer>findById((int) getProperty("option"), options),
                options,
                (Object result) -> {
                    setProperty("option", ((OptionItem) result).getItemId());
                });
        pane.addLabelWithRadius(2, Messages.getString("LightroomPhotoAddRemoveKeywordAction.action_label_add_remove_keyword_postfix"));
        // Each change is stored as the new "keyword" value, which execute checks and resolves
        // later.
        pane.addTextField(3, (String) getProperty("keyword"),
                (ValueChangeListener) (Object result) -> setProperty("keyword", result));
        return pane;
    }

}
