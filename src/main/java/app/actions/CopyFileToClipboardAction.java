/*
 * An action that places a single file on the system clipboard as a file list. execute resolves
 * variables in the path from KEY_IP and checks that the file exists. It then hands a
 * FileListTransferable holding that file to the AWT system clipboard. buildPane lets the user pick
 * the path with a file chooser that accepts any file type.
 */
package app.actions;

import app.core.text.OptionRow;
import app.core.action.BaseAction;
import app.core.log.Logger;
import app.core.model3.FileListTransferable;
import app.core.model3.StringStore;
import app.events2.VariableResolver;
import app.frames.Messages;

import java.awt.Toolkit;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import javafx.scene.layout.Pane;

public class CopyFileToClipboardAction extends BaseAction {
  public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

  static {
    IS_ALLOWED_IN.add(0);
    IS_ALLOWED_IN.add(1);
    IS_ALLOWED_IN.add(5);
    IS_ALLOWED_IN.add(4);
  }

  public CopyFileToClipboardAction() {
    putAttribute("kActionType", "COPY_FILE_CLIPBOARD");
    putAttribute("kName", "Copy file to clipboard");
    putAttribute("kMN", Messages.getString("TouchObjectFrame.MenuItem_file_to_clipboard"));
    putAttribute("kCI", 5002);
    putAttribute("kColorIndex", 2);
    putAttribute("kIsEvent", false);
    putAttribute("kIsEdit", false);
    putAttribute("kISC", false);
    putAttribute("link_ref", "file_to_clipboard");
    putProperty("KEY_IP", "");
  }

  @Override
  public final void execute(StringStore localState) {
    String to_copy = (String) getProperty("KEY_IP");
    to_copy = VariableResolver.resolve(to_copy, localState);

    File to_check = new File(to_copy);
    // A missing path only logs an error, and the clipboard keeps its earlier content.
    if (to_check.exists()) {
      ArrayList<File> files = new ArrayList<>();
      files.add(new File(to_copy));

      FileListTransferable transferable = new FileListTransferable(files);
      // No clipboard owner is passed, so nothing is notified when other content later replaces
      // this one.
      Toolkit.getDefaultToolkit().getSystemClipboard().setContents(transferable, null);
      Logger.getInstance().logInfo("Clipboard", "Copied file " + to_copy + " to clipboard");
    } else {
      Logger.getInstance().logError("Actions", "File does not exist. Cannot copy image to the clipboard.");
    }
  }

  @Override
  public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
    ArrayList<String> file_types = new ArrayList<>();
    // The single "*.*" pattern lets the chooser show every file.
    file_types.add("*.*");

    OptionRow row = new OptionRow(this);
    row.addLabelWithRadius(1, Messages.getString("CopyFileToClipboardAction.prefix_copy_file"));
    // The chooser's result is stored in KEY_IP unresolved; variables are resolved only in execute.
    row.addFileChooserRow(3, (String) getProperty("KEY_IP"), file_types, event -> setProperty("KEY_IP", (String) event), 1);
    return row;
  }
}
