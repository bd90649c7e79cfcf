/*
 * An action that ends running processes by image name through the Windows taskkill command.
 * execute resolves variables in the name from kTC and picks a soft or forced kill from kO. It then
 * runs taskkill, streams its output and errors to the log, and waits for it to exit. buildNode
 * adds a toolbar button that opens a process list window next to the owning frame. buildPane edits
 * kO with a combo box and kTC with a text field.
 */
package app.actions;

import app.core.text.OptionRow;
import app.core.action.ActionNodeBuilder;
import app.core.action.BaseAction;
import app.core.log.Logger;
import app.core.model3.OptionItem;
import app.core.model3.StringStore;
import app.events2.StreamLogger;
import app.events2.VariableResolver;
import app.events2.WindowUtil;
import app.frames.Messages;
import app.frames.TouchObjectFrame;
import app.processlist.ProcessListWindow;

import java.awt.Point;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

import javafx.scene.Node;
import javafx.scene.layout.Pane;
import javafx.stage.Window;

public class CloseApplicationAction extends BaseAction {

  public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

  static {
    IS_ALLOWED_IN.add(0);
    IS_ALLOWED_IN.add(1);
    IS_ALLOWED_IN.add(5);
    IS_ALLOWED_IN.add(4);
  }

  public CloseApplicationAction() {
    putAttribute("kActionType", "WIN_CLOSE_APPLICATION");
    putAttribute("kName", "Close Application");
    putAttribute("kMN", Messages.getString("Action.windows_close_application"));
    putAttribute("kCI", 5003);
    putAttribute("kColorIndex", 2);
    putAttribute("kIsEvent", false);
    putAttribute("kIsEdit", false);
    putAttribute("kISC", false);
    putAttribute("link_ref", "kill_application");
    putProperty("kTC", "");
    // Close mode: 0 runs a plain taskkill and 1 adds /F to force it; any other value makes execute
    // log an error and do nothing.
    putProperty("kO", 0);
  }

  @Override
  public final void execute(StringStore localState) {
    String process = (String) getProperty("kTC");
    process = VariableResolver.resolve(process, localState);
    int closeMethod = (int) getProperty("kO");

    // Example: kO = 1 with the name "notepad.exe" runs taskkill /F /IM notepad.exe, while kO = 2
    // reaches the else branch.
    if (closeMethod == 0 || closeMethod == 1) {
      ProcessBuilder pb = null;

      if (closeMethod == 0) {
        pb = new ProcessBuilder("taskkill", "/IM", process);
      } else {
        pb = new ProcessBuilder("taskkill", "/F", "/IM", process);
      }

      try {
        Process p = pb.start();
        // Each pipe is drained by its own StreamLogger, so taskkill cannot block on a full output
        // buffer while waitFor waits.
        StreamLogger infoLogger = new StreamLogger(p.getInputStream(), "()", "Utilities");
        infoLogger.start();

        StreamLogger errLogger = new StreamLogger(p.getErrorStream(), "(Error)", "Utilities");
        errLogger.start();
        // Blocks the calling thread until taskkill exits; the exit code is not checked, so a name
        // that matches nothing only shows up in the logged error output.
        p.waitFor();
      } catch (IOException ex) {
        Logger.getInstance().logError("Utilities", "Could not close the application (1): " + ex.getMessage());
      } catch (InterruptedException ex) {
        Logger.getInstance().logError("Utilities", "Could not close the application (2): " + ex.getMessage());
      } catch (Exception ex) {
        Logger.getInstance().logError("Utilities", "Closing application failed: " + ex.getMessage());
      }
    } else {
      Logger.getInstance().logError("Utilities", "Closing application failed because the action does not have a valid close option.");
      return;
    }
  }

  @Override
  public final Node buildNode() {
    return new ActionNodeBuilder(this)
            .addTitle()
            .addDeleteButton()
            .addSeparator()
            .addIconButton("Show Current Processes", "icon_toolbox_show_processes.png", (nodeReference, event) -> {

              System.out.println("PROCESS - Triggering show processes");
              // The window is looked up from the clicked node at click time, not when the node is
              // built.
              Window parent = nodeReference.getScene().getWindow();

              // The process list opens only when this node sits in a TouchObjectFrame; in any
              // other window the click does nothing beyond logging.
              if (parent instanceof TouchObjectFrame) {
                System.out.println("PROCESS - Parent is TouchButtonStage");
                TouchObjectFrame stg = (TouchObjectFrame) parent;
                // The shared open flag stops a second list window from opening.
                if (!ProcessListWindow.open.get()) {
                  System.out.println("PROCESS - Showing stage");
                  ProcessListWindow processListDBox = new ProcessListWindow();
                  processListDBox.initOwner(stg);
                  // Computes a position for a 700 by 400 popup from the frame's position and size.
                  Point point = WindowUtil.computePopupPosition(
                          700.0,
                          400.0,
                          stg.getX(),
                          stg.getY(),
                          stg.getWidth(),
                          stg.getHeight());

                  processListDBox.setX(point.getX());
                  processListDBox.setY(point.getY());
                  processListDBox.show();
                  System.out.println("PROCESS - Showed stage");
                } else {
                  System.out.println("PROCESS - Already showing");
                }

              }
              System.out.println("PROCESS - Done");

            })
            .build();
  }

  @Override
  public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
    ArrayList<OptionItem> options = new ArrayList<>();
    options.add(new OptionItem(0, Messages.getString("CloseApplication.option.soft_close")));
    options.add(new OptionItem(1, Messages.getString("CloseApplication.option.force_close")));

    OptionRow row = new OptionRow(this);

    int selected_idx = (int) getProperty("kO");
    OptionItem to_select = null;
    // Only 1 preselects force close in the combo; 0 and any other stored value show soft close.
    if (selected_idx == 1) {
      to_select = new OptionItem(1, Messages.getString("CloseApplication.option.force_close"));
    } else {
      to_select = new OptionItem(0, Messages.getString("CloseApplication.option.soft_close"));
    }

    // The combo writes the chosen item's id, 0 or 1, back to kO.
    row.addComboBox(1, to_select, options, v -> setProperty("kO", ((OptionItem) v).getItemId()));
    row.addLabelStyled(2, Messages.getString("KillApplicationAction.label_the_application_with_filename"), true);
    row.addTextField(2, (String) getProperty("kTC"), v -> setProperty("kTC", v));
    // The label tells the user that an asterisk acts as a wildcard in the name, which taskkill /IM
    // accepts.
    row.addLabelStyled(3, Messages.getString("KillApplicationAction.label_use_asterix_as_wildcard"), true);

    return row;
  }
}
