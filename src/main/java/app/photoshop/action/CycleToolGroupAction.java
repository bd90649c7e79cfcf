/*
 * Defines a rule action that switches Photoshop to the next tool in the current tool's group.
 * execute reads the tool id kept in the shared state entry ps_current_tool, asks
 * PhotoshopTool.nextInGroup for its successor, wraps that id in a script from PhotoshopScripts and
 * sends it through PhotoshopManager. The current tool id must already be stored in that state
 * entry; without it the action only logs an error.
 */
package app.photoshop.action;

import app.photoshop.tools.PhotoshopScripts;
import app.core.log.Logger;
import app.core.model3.StringStore;
import app.core.state.State;
import app.core.state.StateManager;
import app.core.text.OptionRow;
import app.core.text.TextRowBuilder;
import app.core.action.BaseAction;
import app.frames.Messages;
import app.photoshop.tools.PhotoshopManager;
import app.photoshop.tools.PhotoshopTool;

import java.util.HashSet;

import javafx.scene.layout.Pane;

public class CycleToolGroupAction extends BaseAction {

  public static final HashSet<Integer> IS_ALLOWED_IN;
  static {
    IS_ALLOWED_IN = new HashSet<>();
    IS_ALLOWED_IN.add(0);
    IS_ALLOWED_IN.add(1);
    IS_ALLOWED_IN.add(5);
    IS_ALLOWED_IN.add(4);
  }
  public CycleToolGroupAction() {
    putAttribute("kActionType", "PS_CYCLE_CURRENT_TOOL_GROUP");
    putAttribute("kName", "PhotoShop Cycle current Tool Group");
    putAttribute("kMN", Messages.getString("Action.photoshop_menuname_cycle_current_tool_group"));
    putAttribute("kCI", 19);
    putAttribute("kColorIndex", 7);
    putAttribute("kIsEvent", Boolean.FALSE);
    putAttribute("kIsEdit", Boolean.FALSE);
    putAttribute("kISC", Boolean.FALSE);

    putAttribute("link_ref", "photoshop-cycle-tools");
  }
  @Override
  public final void execute(final StringStore ruleProperties) {
    // Null when no tool selection has been recorded, which sends control to the logging branch
    // instead of Photoshop.
    State s = StateManager.getInstance().getState("ps_current_tool");
    if(null != s) {
      String toolId = (String)s.getValue();
      // Example: a current id of lassoTool yields polySelTool, and magneticLassoTool wraps back to
      // lassoTool. A tool in no group, such as zoomTool, yields an empty id, and that empty id is
      // still what is passed to toolScript.
      PhotoshopManager.getInstance().sendCommand(1010,
          PhotoshopScripts.toolScript(
            PhotoshopTool.nextInGroup(toolId)));
    } else {
      Logger.getInstance().logError("Photoshop",
          "Cycling failed, no current tool selection known");
    }
  }
  @Override
  public final Pane buildPane(
      final int itemId, final int pane, final int row, final int ruleOuterId, final int rulePartId) {
    OptionRow component = new OptionRow(this);
    TextRowBuilder builder;
    builder = new TextRowBuilder();
    builder.addBoldText(Messages.getString("ActionCat.photoshop"));
    builder.addText(Messages.getString("PhotoShopAddLayerAction.label_cycle_current_tool_group"));
    component.getChildren().add(builder.getNode());
    return component;
  }
}
