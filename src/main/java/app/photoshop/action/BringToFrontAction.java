/*
 * Defines a rule action that brings the Photoshop application to the front by sending a one-line
 * script through PhotoshopManager, plus a static text row for the rule editor. Setup follows the
 * same attribute pattern as the other Photoshop actions; only the type, names, link reference,
 * command code and script differ.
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

public class BringToFrontAction extends BaseAction {

  public static final HashSet<Integer> IS_ALLOWED_IN;
  static {
    IS_ALLOWED_IN = new HashSet<>();
    IS_ALLOWED_IN.add(0);
    IS_ALLOWED_IN.add(1);
    IS_ALLOWED_IN.add(5);
    IS_ALLOWED_IN.add(4);
  }
  public BringToFrontAction() {
    putAttribute("kActionType", "PS_BRING_TO_FRONT");
    putAttribute("kName", "PhotoShop Bring to Front");
    putAttribute("kMN", Messages.getString("Action.photoshop_bring_to_front"));
    putAttribute("kCI", 19);
    putAttribute("kColorIndex", 7);
    putAttribute("kIsEvent", Boolean.FALSE);
    putAttribute("kIsEdit", Boolean.FALSE);
    putAttribute("kISC", Boolean.FALSE);

    putAttribute("link_ref", "photoshop-bring-to-front");
  }
  @Override
  public final void execute(final StringStore ruleProperties) {
    // No value from sendCommand is used, so execute reports nothing back to its caller.
    PhotoshopManager.getInstance().sendCommand(1006,
        "app.bringToFront();");
  }
  @Override
  public final Pane buildPane(
      final int itemId, final int pane, final int row, final int ruleOuterId, final int rulePartId) {
    OptionRow component = new OptionRow(this);
    TextRowBuilder builder;
    builder = new TextRowBuilder();
    builder.addBoldText(Messages.getString("ActionCat.photoshop"));
    // The label key keeps the PhotoShopAddLayerAction prefix; the shown text is whatever Messages
    // maps that key to.
    builder.addText(Messages.getString("PhotoShopAddLayerAction.label_bring_to_front"));
    component.getChildren().add(builder.getNode());
    return component;
  }
}
