/*
 * Defines a rule action that deletes the active layer of Photoshop's active document through a
 * one-line script sent via PhotoshopManager, and shows a static text row in the rule editor. It
 * follows the same attribute and pane pattern as the other Photoshop actions, differing only in
 * its identifiers, command code and script.
 */
package app.photoshop.action;

import app.core.model3.StringStore;
import app.core.text.OptionRow;
import app.core.text.TextRowBuilder;
import app.core.action.BaseAction;
import app.frames.Messages;
import app.photoshop.tools.PhotoshopManager;

import java.util.HashSet;

import javafx.scene.layout.Pane;

public class RemoveCurrentLayerAction extends BaseAction {

  public static final HashSet<Integer> IS_ALLOWED_IN;
  static {
    IS_ALLOWED_IN = new HashSet<>();
    IS_ALLOWED_IN.add(0);
    IS_ALLOWED_IN.add(1);
    IS_ALLOWED_IN.add(5);
    IS_ALLOWED_IN.add(4);
  }
  public RemoveCurrentLayerAction() {
    putAttribute("kActionType", "PS_REMOVE_CURRENT_LAYER");
    putAttribute("kName", "PhotoShop Remove Current Layer");
    putAttribute("kMN", Messages.getString("Action.photoshop_remove_current_layer"));
    putAttribute("kCI", 19);
    putAttribute("kColorIndex", 7);
    putAttribute("kIsEvent", Boolean.FALSE);
    putAttribute("kIsEdit", Boolean.FALSE);
    putAttribute("kISC", Boolean.FALSE);

    putAttribute("link_ref", "photoshop-remove-layer");

  }
  @Override
  public final void execute(final StringStore ruleProperties) {
    // The script resolves app.activeDocument at the moment Photoshop runs it, so the layer removed
    // is whichever one is active then, not when the rule was built.
    PhotoshopManager.getInstance().sendCommand(1012,
        "app.activeDocument.activeLayer.remove();");
  }
  @Override
  public final Pane buildPane(
      final int itemId, final int pane, final int row, final int ruleOuterId, final int rulePartId) {
    OptionRow component = new OptionRow(this);
    TextRowBuilder builder;
    builder = new TextRowBuilder();
    builder.addBoldText(Messages.getString("ActionCat.photoshop"));
    builder.addText(Messages.getString("PhotoShopRemoveCurrentLayerAction.label_remove_current_layer"));
    component.getChildren().add(builder.getNode());
    return component;
  }
}
