/*
 * An action that loads an image file and puts it on the system clipboard as an image. execute
 * resolves the path in KEY_IP. If the file exists, it builds the Image and sets the clipboard on
 * the JavaFX thread, waiting on clipboardDone until that finishes. buildPane offers a file chooser
 * limited to jpg, png and gif. getNameOrEmpty shows the resolved path after the action name.
 */
package app.actions;

import app.core.text.OptionRow;
import app.core.action.BaseAction;
import app.core.log.Logger;
import app.core.model3.StringStore;
import app.events2.VariableResolver;
import app.events2.WindowUtil;
import app.frames.Messages;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.scene.image.Image;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.layout.Pane;

public class CopyImageToClipboardAction extends BaseAction {

  /**
   * Set true by the FX task once the clipboard holds the image; execute clears it before each copy
   * and then polls it.
   */
  private AtomicBoolean clipboardDone = new AtomicBoolean(false);
  public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

  static {
    IS_ALLOWED_IN.add(0);
    IS_ALLOWED_IN.add(1);
    IS_ALLOWED_IN.add(5);
    IS_ALLOWED_IN.add(4);
  }

  public CopyImageToClipboardAction() {
    putAttribute("kActionType", "COPY_IMAGE_CLIPBOARD");
    putAttribute("kName", "Copy image to clipboard");
    putAttribute("kMN", Messages.getString("TouchObjectFrame.MenuItem_image_to_clipboard"));
    putAttribute("kCI", 5002);
    putAttribute("kColorIndex", 2);
    putAttribute("kIsEvent", false);
    putAttribute("kIsEdit", false);
    putAttribute("kIsOnHoldReady", false);
    putAttribute("link_ref", "image_to_clipboard");
    putProperty("KEY_IP", "");
  }

  @Override
  public final String getNameOrEmpty() {
    String file = (String) getProperty("KEY_IP");
    String resolved_file = VariableResolver.resolve(file, null);
    // Example: kName "Copy image to clipboard" and a path "C:\a.png" with no variables give "(Copy
    // image to clipboard) C:\a.png".
    return "(" + getAttribute("kName") + ") " + resolved_file;
  }

  @Override
  public final void execute(StringStore localState) {
    String to_copy = (String) getProperty("KEY_IP");
    to_copy = VariableResolver.resolve(to_copy, localState);

    File toCopy = new File(to_copy);
    if (toCopy.exists()) {
      clipboardDone.set(false);
      Platform.runLater(() -> {
        // The image is loaded from the file's URI inside the FX task, so both loading and the
        // clipboard write happen on the FX thread.
        final Image img = new Image(toCopy.toURI().toString());
        final Clipboard clipboard = Clipboard.getSystemClipboard();
        final ClipboardContent content = new ClipboardContent();
        content.putImage(img);
        clipboard.setContent(content);
        clipboardDone.set(true);
      });

      // Blocks the caller in 10 ms steps until the FX task is done; calling this on the FX thread
      // would wait forever.
      while (!clipboardDone.get()) {
        WindowUtil.sleep(10);
      }
    } else {
      Logger.getInstance().logError("Actions", "File does not exist. Cannot copy image to the clipboard.");
    }
  }

  @Override
  public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
    ArrayList<String> img_types = new ArrayList<>();
    img_types.add("*.jpg");
    img_types.add("*.png");
    img_types.add("*.gif");

    OptionRow row = new OptionRow(this);
    row.addLabelWithRadius(1, Messages.getString("CopyImageToClipboardAction.prefix_copy_image"));
    row.addFileChooserRow(3, (String) getProperty("KEY_IP"), img_types, event -> setProperty("KEY_IP", (String) event), 1);
    return row;
  }

  public final String getFilePath() {
    return (String) getProperty("KEY_IP");
  }
}
