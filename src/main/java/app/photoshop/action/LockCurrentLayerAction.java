/*
 * Defines a rule action that locks or unlocks the active Photoshop layer, driven by the single
 * boolean property kSB. buildPane shows a disable/enable combo box that writes kSB. execute reads
 * kSB and splices it into the script as true or false, then sends the script through
 * PhotoshopManager. It then records the expected result in the shared state entry
 * ps_current_layer_lockedstate.
 */
package app.photoshop.action;

import app.core.model3.OptionItem;
import app.core.model3.StringStore;
import app.core.state.StateManager;
import app.core.text.OptionRow;
import app.core.action.BaseAction;
import app.frames.Messages;
import app.photoshop.tools.PhotoshopManager;

import java.util.ArrayList;
import java.util.HashSet;

import javafx.scene.layout.Pane;

public class LockCurrentLayerAction extends BaseAction {

  public static final HashSet<Integer> IS_ALLOWED_IN;
  static {
    IS_ALLOWED_IN = new HashSet<>();
    IS_ALLOWED_IN.add(0);
    IS_ALLOWED_IN.add(1);
    IS_ALLOWED_IN.add(5);
    IS_ALLOWED_IN.add(4);
  }
  public LockCurrentLayerAction() {
    putAttribute("kActionType", "PS_LOCK_CURRENT_LAYER");
    putAttribute("kName", "PhotoShop Lock Layer");
    putAttribute("kMN", Messages.getString("Action.photoshop_menuname_lock_current_layer"));
    putAttribute("kCI", 19);
    putAttribute("kColorIndex", 7);
    putAttribute("kIsEvent", Boolean.FALSE);
    putAttribute("kIsEdit", Boolean.FALSE);
    putAttribute("kISC", Boolean.FALSE);

    putAttribute("link_ref", "photoshop-set-lock");

    // Defaults to unlocking; execute casts and unboxes this value, so it must hold a Boolean
    // before execute is called.
    putProperty("kSB", Boolean.FALSE);
  }
  @Override
  public final void execute(final StringStore ruleProperties) {
    boolean lockIt = (Boolean)getProperty("kSB");
    PhotoshopManager.getInstance().sendCommand(1007,
        "var docRef = app.activeDocument;"
      + "if(docRef.activeLayer.isBackgroundLayer) {"
      + "docRef.activeLayer.isBackgroundLayer = " + (lockIt?"true":"false") + ";"
      + "} else {"
      + "docRef.activeLayer.allLocked = " + (lockIt?"true":"false") + ";"
      + "}"
      + "docRef = null;");
    // The state is set from lockIt right after sending; nothing here reads back the layer's real
    // lock state.
    if(lockIt) {
      StateManager.getInstance().setState("ps_current_layer_lockedstate", "Locked", false);
    } else {
      StateManager.getInstance().setState("ps_current_layer_lockedstate", "Not Locked", false);
    }
  }
  @Override
  public final Pane buildPane(
      final int itemId, final int pane, final int row, final int ruleOuterId, final int rulePartId) {
    final LockCurrentLayerAction self = this;
    ArrayList<OptionItem> options = new ArrayList<>();
    options.add(new OptionItem(0, Messages.getString("General_disable")));
    options.add(new OptionItem(1, Messages.getString("General_enable")));
    OptionRow component;
    component = new OptionRow(this);

    // The preselected item mirrors kSB: true shows enable (id 1) and false shows disable (id 0).
    component.addComboBox(1,
        ((Boolean)getProperty("kSB")) ? new OptionItem(1, Messages.getString("General_enable")) : new OptionItem(0, Messages.getString("General_disable")),
        options,
        ev -> {
         // Only id 1 maps to true, so choosing disable (id 0) stores false.
         self.setProperty("kSB",
             ((OptionItem)ev).getItemId() == 1);
        });

    component.addLabelStyled(3, Messages.getString("PhotoShopLockCurrentLayerAction.postfix"), true);
    return component;
  }
}
