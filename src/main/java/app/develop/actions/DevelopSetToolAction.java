/*
 * Defines an action that sends "SDT|" followed by the name of the tool whose id is stored in
 * property "toolId", looked up in DevelopBridge.toolChoices. The combo box built by buildPane
 * writes the picked choice's id into "toolId". Because the constructor starts it at 0, execute
 * sends the name of the entry with id 0 until the user picks another.
 */
package app.develop.actions;

import app.core.text.OptionRow;
import app.core.action.BaseAction;
import app.core.model3.Choice;
import app.core.model3.StringStore;
import app.frames.Messages;
import app.lightroom.DevelopBridge;

import java.util.HashSet;

import javafx.scene.layout.Pane;

public class DevelopSetToolAction extends BaseAction {
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    public DevelopSetToolAction() {
        putAttribute("kActionType", "LR_SET_DEVELOP_TOOL");
        putAttribute("kName", Messages.getString("Lightroom.menu_item_set_develop_tool"));
        putAttribute("kMN", Messages.getString("Lightroom.menu_item_set_develop_tool"));
        putAttribute("kCI", 20);
        putAttribute("kColorIndex", 0x0f);
        putAttribute("kIsEvent", false);
        putAttribute("kIsEdit", false);
        putAttribute("kISC", false);
        setProperty("toolId", 0);
    }

    @Override
    public final void execute(StringStore ss) {
        // The id is turned into a name at run time, so the message follows the current contents of
        // toolChoices. The cast requires "toolId" to hold an Integer.
        String id = Choice.nameById((int) getProperty("toolId"), DevelopBridge.toolChoices);
        DevelopBridge.getInstance().send("SDT|" + id);
    }

    @Override
    public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
        OptionRow pane = new OptionRow(this);
        pane.addLabelWithRadius(1, Messages.getString("LightroomDevelopSetToolAction.prefix_set_develop_tool"));
        pane.addComboBox(3,
                Choice.<Integer>findById((int) getProperty("toolId"), DevelopBridge.toolChoices),
                DevelopBridge.toolChoices,
                (Object selected) -> setProperty("toolId", ((Choice)selected).getId()));
        return pane;
    }

}
