/*
 * An action that asks for a window to be brought to the front. It reads the token stored under kTC
 * and resolves variables in it against the local store. It then posts an ActivateWindowEvent on
 * EventBus2 carrying the result. buildPane offers one text field that writes straight back to kTC.
 */
package app.actions;

import app.actions.system.events.ActivateWindowEvent;
import app.core.text.OptionRow;
import app.core.action.BaseAction;
import app.core.log.Logger;
import app.core.model3.StringStore;
import app.events2.EventBus2;
import app.events2.VariableResolver;
import app.frames.Messages;

import java.util.HashSet;

import javafx.scene.layout.Pane;

public class ActivateProcessAction extends BaseAction {

  public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

  static {
    IS_ALLOWED_IN.add(0);
    IS_ALLOWED_IN.add(1);
    IS_ALLOWED_IN.add(5);
    IS_ALLOWED_IN.add(4);
  }

  public ActivateProcessAction() {
    putAttribute("kActionType", "WIN_ACTIVATE_WINDOW");
    putAttribute("kName", "Activate Process");
    putAttribute("kMN", Messages.getString("Action.windows_activate_process"));
    putAttribute("kCI", 5003);
    putAttribute("kColorIndex", 2);
    putAttribute("kIsEvent", false);
    putAttribute("kIsEdit", false);
    putAttribute("kISC", false);
    putAttribute("link_ref", "activate_application");
    putProperty("kTC", "");
  }

  @Override
  public final void execute(StringStore localState) {
    String title_raw = (String) getProperty("kTC");
    String title = VariableResolver.resolve(title_raw, localState);

    // isBlank also rejects tokens that resolve to nothing but whitespace, so no event is posted
    // for them.
    if (title.isBlank()) {
      Logger.getInstance().logError("Utilities", "Cannot activate a Window with an empty token.");
      return;
    }

    System.err.println("Activate: " + title);
    // Activation is left to the event's receivers; this method only posts it.
    EventBus2.getInstance().post(new ActivateWindowEvent(title));
  }

  @Override
  public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
    OptionRow row = new OptionRow(this);
    row.addLabelStyled(1, Messages.getString("ActivateWindowAction.prefix"), true);
    // Each edit in the field is written to kTC at once; variables in it are resolved only when
    // execute runs.
    row.addTextField(3, (String) getProperty("kTC"), v -> setProperty("kTC", v));
    return row;
  }

}
