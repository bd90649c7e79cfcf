package app.action.system;

import app.core.action.BaseAction;
import app.core.log.Logger;
import app.core.model3.StringStore;
import app.core.text.OptionRow;
import app.events2.VariableResolver;
import app.frames.Messages;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.HashSet;

import javafx.scene.layout.Pane;

/**
 * Opens a file with the program the system has registered for it (java.awt.Desktop). The path
 * lives in the "kP" property.
 */
public class OpenFileAction extends BaseAction {

    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    public OpenFileAction() {
        putAttribute("kActionType", "OPEN_FILE_ACTION");
        putAttribute("kName", "Open file");
        putAttribute("kMN", Messages.getString("TouchObjectFrame.MenuItem_open_file"));
        putAttribute("kCI", 5003);
        putAttribute("kColorIndex", 2);
        putAttribute("kIsEvent", false);
        putAttribute("kIsEdit", false);
        putAttribute("kIsOnHoldReady", false);
        putAttribute("link_ref", "open_file");
        putProperty("kP", "");
    }

    /** The stored (unresolved) file, or null when no path is set. */
    public final File getFile() {
        String path = (String) getProperty("kP");
        return path == null || path.isEmpty() ? null : new File(path);
    }

    @Override
    public final void execute(StringStore store) {
        open(new File(VariableResolver.resolve((String) getProperty("kP"), store)), "Run Application");
    }

    /** Opens an existing file or folder with its default program; a missing one is only logged. */
    public static void open(File file, String tag) {
        if (!file.exists()) {
            Logger.getInstance().logError(tag, "File does not exist, cannot open it: " + file.getPath());
            return;
        }
        if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
            Logger.getInstance().logError(tag, "Opening files with their default program is not supported on this system");
            return;
        }
        try {
            Desktop.getDesktop().open(file);
        } catch (IOException e) {
            Logger.getInstance().logError(tag, "Could not open " + file.getPath() + ": " + e.getMessage());
        }
    }

    @Override
    public final String getLabel() {
        return "[" + Messages.getString("TouchObjectFrame.MenuItem_open_file") + "] " + getProperty("kP");
    }

    @Override
    public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
        if (childPane != null) return childPane;
        childPane = new OptionRow(this);
        childPane.addLabelWithRadius(1, Messages.getString("OpenFileAction.prefix"));
        childPane.addFileChooserRow(3, (String) getProperty("kP"), null, value -> setProperty("kP", (String) value), 2);
        return childPane;
    }
}
