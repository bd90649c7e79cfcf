/*
 * An action with no settings whose execute only calls WindowUtil.restartApplication. Its pane
 * shows just a title label. Its node builder offers only a title and a delete button, with no
 * toolbar extras.
 */
package app.actions;

import app.core.text.OptionRow;
import app.core.action.ActionNodeBuilder;
import app.core.action.BaseAction;
import app.core.model3.StringStore;
import app.events2.WindowUtil;
import app.frames.Messages;

import java.util.HashSet;

import javafx.scene.Node;
import javafx.scene.layout.Pane;

public class RestartTouchPortalAction extends BaseAction {

  public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

  static {
    IS_ALLOWED_IN.add(0);
    IS_ALLOWED_IN.add(1);
    IS_ALLOWED_IN.add(5);
    IS_ALLOWED_IN.add(4);
  }

  public RestartTouchPortalAction() {
    putAttribute("kActionType", "RESTART_TOUCH_PORTAL_ACTION");
    putAttribute("kName", Messages.getString("TouchObjectFrame.MenuItem_restart_tp"));
    putAttribute("kMN", Messages.getString("TouchObjectFrame.MenuItem_restart_tp"));
    putAttribute("kCI", 5001);
    putAttribute("kColorIndex", 2);
    putAttribute("kIsEvent", false);
    putAttribute("kIsEdit", false);
    putAttribute("kIsOnHoldReady", false);
  }

  @Override
  public final String getNameOrEmpty() {
    return "Restart Touch Portal";
  }

  @Override
  public final void execute(StringStore localState) {
    // The local store is ignored, since the call takes no property or argument.
    WindowUtil.restartApplication();
  }

  @Override
  public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
    OptionRow row = new OptionRow(this);
    // The row holds only a title label, because there is no input to bind.
    row.addLabelWithRadius(5, Messages.getString("RestartTouchPortalAction.action_title"));
    return row;
  }

  @Override
  public final Node buildNode() {
    // Leaves out the separator and extra buttons that some other actions add after the delete
    // button.
    return new ActionNodeBuilder(this)
            .addTitle()
            .addDeleteButton()
            .build();
  }
}
