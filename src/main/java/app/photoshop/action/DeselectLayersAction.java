/*
 * Defines a rule action that clears the layer selection in Photoshop's active document by sending
 * an Action Manager script through PhotoshopManager, and shows a static text row in the rule
 * editor. Apart from the script and its identifiers, it follows the same attribute and pane
 * pattern as the other Photoshop actions.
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

public class DeselectLayersAction extends BaseAction {

  public static final HashSet<Integer> IS_ALLOWED_IN;
  static {
    IS_ALLOWED_IN = new HashSet<>();
    IS_ALLOWED_IN.add(0);
    IS_ALLOWED_IN.add(1);
    IS_ALLOWED_IN.add(5);
    IS_ALLOWED_IN.add(4);
  }
  public DeselectLayersAction() {
    putAttribute("kActionType", "PS_DESELECT_LAYERS");
    putAttribute("kName", "PhotoShop Deselect all layers");
    putAttribute("kMN", Messages.getString("Action.photoshop_deselect_layers"));
    putAttribute("kCI", 19);
    putAttribute("kColorIndex", 7);
    putAttribute("kIsEvent", Boolean.FALSE);
    putAttribute("kIsEdit", Boolean.FALSE);
    putAttribute("kISC", Boolean.FALSE);

    putAttribute("link_ref", "photoshop-deselect-layers");
  }
  @Override
  public final void execute(final StringStore ruleProperties) {
    // The script builds an ActionDescriptor holding a layer reference and runs the selectNoLayers
    // event with DialogModes.NO, so Photoshop shows no dialog while it runs.
    PhotoshopManager.getInstance().sendCommand(1012,
        "var desc01 = new ActionDescriptor();"
      + "var ref01 = new ActionReference();"
      + "ref01.putEnumerated( charIDToTypeID('Lyr '), charIDToTypeID('Ordn'), charIDToTypeID('Trgt') );"
      + "desc01.putReference( charIDToTypeID('null'), ref01 );"
      + "executeAction( stringIDToTypeID('selectNoLayers'), desc01, DialogModes.NO );");
  }
  @Override
  public final Pane buildPane(
      final int itemId, final int pane, final int row, final int ruleOuterId, final int rulePartId) {
    // The row holds only text and no controls, so this action has nothing for the user to
    // configure.
    OptionRow component = new OptionRow(this);
    TextRowBuilder builder;
    builder = new TextRowBuilder();
    builder.addBoldText(Messages.getString("ActionCat.photoshop"));
    builder.addText(Messages.getString("PhotoShopDeselectLayersAction.label_deselect_layers"));
    component.getChildren().add(builder.getNode());
    return component;
  }
}
