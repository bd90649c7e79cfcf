/*
 * Defines a rule action that, when run, asks Photoshop through the shared PhotoshopManager to add
 * a new art layer to the active document, and that shows a fixed text row in the rule editor. The
 * constructor fills in the attributes the base action reads; execute and buildPane are independent
 * and keep no state of their own.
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

public class AddNewLayerAction extends BaseAction {

  /**
   * Integer ids in which this action is allowed; the same four values appear in every Photoshop
   * action class alongside it.
   */
  public static final HashSet<Integer> IS_ALLOWED_IN;
  static {
    IS_ALLOWED_IN = new HashSet<>();
    IS_ALLOWED_IN.add(0);
    IS_ALLOWED_IN.add(1);
    IS_ALLOWED_IN.add(5);
    IS_ALLOWED_IN.add(4);
  }
  public AddNewLayerAction() {
    putAttribute("kActionType", "PS_ADD_NEW_LAYER");
    putAttribute("kName", "PhotoShop Add New layer");
    putAttribute("kMN", Messages.getString("Action.photoshop_menuname_add_new_layer"));
    putAttribute("kCI", 19);
    putAttribute("kColorIndex", 7);
    putAttribute("kIsEvent", Boolean.FALSE);
    putAttribute("kIsEdit", Boolean.FALSE);
    putAttribute("kISC", Boolean.FALSE);

    putAttribute("link_ref", "photoshop-new-layer");
  }
  @Override
  public final void execute(final StringStore ruleProperties) {
    // Sends one script string under command code 1002; the layer is added to whichever document is
    // active when Photoshop runs the script.
    PhotoshopManager.getInstance().sendCommand(1002,
        "var docRef = app.activeDocument;"
      + "docRef.artLayers.add();"
      + "docRef = null;");
  }
  @Override
  public final Pane buildPane(
      final int itemId, final int pane, final int row, final int ruleOuterId, final int rulePartId) {
    OptionRow component = new OptionRow(this);
    TextRowBuilder builder;
    builder = new TextRowBuilder();
    builder.addBoldText(Messages.getString("ActionCat.photoshop"));
    builder.addText(Messages.getString("PhotoShopAddLayerAction.label_add_new_layer"));
    component.getChildren().add(builder.getNode());
    return component;
  }
}
