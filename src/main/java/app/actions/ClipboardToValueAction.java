/*
 * An action that copies the system clipboard's content into a chosen value. execute decodes the
 * target reference from kV and reads the clipboard on the JavaFX thread through Platform.runLater.
 * It waits on clipboardReady until that read finishes. The text then goes to the local store for
 * "$local{" ids, or to StateManager for any other id. buildPane's button opens a ValueSelector
 * placed just under it, and a pick rewrites kV and the button label. isUsingValue, getTargetValue
 * and setTargetValue share the same kV reference.
 */
package app.actions;

import app.core.text.OptionRow;
import app.core.action.BaseAction;
import app.core.log.Logger;
import app.core.model3.StringStore;
import app.core.state.StateManager;
import app.core.tagedit.DropdownField;
import app.core.theme.ColorScheme;
import app.events2.ColorUtil;
import app.events2.WindowUtil;
import app.frames.Messages;
import app.mainwindow.MainStage;
import app.state.model.StateEntry;
import app.ui.popups.ValueSelector;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.geometry.Bounds;
import javafx.scene.input.Clipboard;
import javafx.scene.layout.Pane;

public class ClipboardToValueAction extends BaseAction {

  public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

  static {
    IS_ALLOWED_IN.add(0);
    IS_ALLOWED_IN.add(1);
    IS_ALLOWED_IN.add(5);
    IS_ALLOWED_IN.add(4);
  }

  private DropdownField anchorNode = null;
  /**
   * Hand-off flag between the FX-thread clipboard read and the waiting execute call; it is reset
   * to false before each read.
   */
  private AtomicBoolean clipboardReady = new AtomicBoolean(false);
  /**
   * Written by the FX task and read by execute once the flag turns true; it stays null when the
   * clipboard holds none of the four formats checked.
   */
  private String clipboardText = "";

  public ClipboardToValueAction() {
    putAttribute("kActionType", "CLIPBOARD_TO_VALUE_ACTION");
    putAttribute("kName", Messages.getString("TouchObjectFrame.MenuItem_value_from_to_clipboard"));
    putAttribute("kMN", Messages.getString("TouchObjectFrame.MenuItem_value_from_to_clipboard"));
    putAttribute("kCI", 5002);
    putAttribute("kColorIndex", 2);
    putAttribute("kIsEvent", false);
    putAttribute("kIsEdit", false);
    putAttribute("kIsOnHoldReady", false);
    putAttribute("link_ref", "clipboard_to_value");
    putProperty("kV", "");
  }

  @Override
  public final String getNameOrEmpty() {
    return "Clipboard to Value";
  }

  @Override
  public final void execute(StringStore localState) {
    StateEntry value = null;
    try {
      // An unparseable reference aborts here, before the clipboard is read.
      value = StateEntry.fromJson((String) getProperty("kV"));
    } catch (Exception ignored) {
      Logger.getInstance().logError("State System", "Cannot write clipboard content to an not existing Value (01)");
      return;
    }

    // Cleared first so the wait loop below cannot pass on a flag left true by an earlier run.
    clipboardReady.set(false);
    Platform.runLater(() -> {
      // JavaFX clipboard access must happen on the FX application thread, which is why this read
      // runs inside runLater.
      final Clipboard clipboard = Clipboard.getSystemClipboard();
      clipboardText = clipboard.getString();
      // Formats are tried in the order plain text, RTF, HTML, URL, and the first non-null one
      // wins; for example, a clipboard holding only a URL falls through three checks.
      if (clipboardText == null) {
        clipboardText = clipboard.getRtf();
      }
      if (clipboardText == null) {
        clipboardText = clipboard.getHtml();
      }
      if (clipboardText == null) {
        clipboardText = clipboard.getUrl();
      }
      clipboardReady.set(true);
    });

    // Polls every 10 ms until the FX task finishes; this must not run on the FX thread itself, or
    // the queued task could never start.
    while (!clipboardReady.get()) {
      WindowUtil.sleep(10);
    }

    if (clipboardText != null) {
      // Ids with the "$local{" marker go to the local store; every other id is written through
      // StateManager without first checking that it exists.
      if (value.getId().contains("$local{")) {
        if (localState == null) {
          localState = new StringStore();
        }

        localState.put(value.getId(), clipboardText);
      } else {
        StateManager.getInstance().setValue(value.getId(), clipboardText, false);
      }
    } else {
      Logger.getInstance().logError("Actions", "Clipboard is empty, cannot store anything in the assigned Value.");
    }
  }

  @Override
  public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
    StateEntry value_node = null;
    try {
      value_node = StateEntry.fromJson((String) getProperty("kV"));
    } catch (Exception ignored) {
    }

    OptionRow row = new OptionRow(this);
    row.addLabelWithRadius(1, Messages.getString("ClipboardToValueAction.prefix"));

    String val = "";
    if (value_node != null) {
      val = value_node.getPrettyName();
    }

    anchorNode = row.addActionButton(3, val, event -> {
      String sel_bg_color = ColorUtil.toHexString(ColorScheme.ColorPalette.getBackgroundColor((int) getAttribute("kColorIndex")));
      String sel_txt_color = ColorUtil.toHexString(ColorScheme.ColorPalette.getTextColor((int) getAttribute("kColorIndex")));

      ValueSelector selector = new ValueSelector(400, 400, sel_bg_color, sel_txt_color, true, selectedValue -> {
        // Set the action button properties
        setProperty("kV", selectedValue.getState().toJson().toString());

        String label = selectedValue.getState().getPrettyName();
        anchorNode.setText(label);

        // Update the link
        updateLink(link);
      });

      // The bounds of the node in local coordinates
      Bounds elemBounds = anchorNode.getBoundsInLocal();

      // The bounds on screen
      Bounds elemSceneBounds = anchorNode.localToScreen(elemBounds);

      // Show and init window
      selector.setX(elemSceneBounds.getMinX());
      // Places the selector at the button's left edge, 28 pixels below its top edge, in screen
      // coordinates.
      selector.setY(elemSceneBounds.getMinY() + 28);
      selector.initOwner(MainStage.instance);
      selector.show();
    });

    // Build the options pane
    return row;
  }

  /**
   * Returns false when the stored id differs from the given entry's id, ignoring case.
   */
  public final boolean isUsingValue(StateEntry stateEntry) {
    try {
      StateEntry from_json = StateEntry.fromJson((String) getProperty("kV"));

      if (!from_json.getId().equalsIgnoreCase(stateEntry.getId())) {
        return false;
      }
    } catch (Exception ignored) {
    }

    return true;
  }

  public final StateEntry getTargetValue() {
    try {
      return StateEntry.fromJson((String) getProperty("kV"));
    } catch (Exception ignored) {
    }

    return null;
  }

  public final void setTargetValue(StateEntry target) {
    setProperty("kV", target.toJson().toString());
  }
}
