package app.action.system;

import app.core.action.BaseAction;
import app.core.log.Logger;
import app.core.model3.StringStore;
import app.core.text.OptionRow;
import app.events2.StreamLogger;
import app.events2.SystemUtils;
import app.events2.VariableResolver;
import app.frames.Messages;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

import javafx.scene.layout.Pane;

/**
 * Runs a command line through the system shell (mode 1) or opens a file path with its default
 * program (mode 2). Mode and path live in the "kM" and "kP" properties.
 */
public class OsExecAction extends BaseAction {

    public static final int MODE_COMMAND = 1;
    public static final int MODE_FILE = 2;

    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    public OsExecAction() {
        putAttribute("kActionType", "OS_EXEC_ACTION");
        putAttribute("kName", "Run command");
        putAttribute("kMN", Messages.getString("TouchObjectFrame.MenuItem_os_exec"));
        putAttribute("kCI", 5003);
        putAttribute("kColorIndex", 2);
        putAttribute("kIsEvent", false);
        putAttribute("kIsEdit", false);
        putAttribute("kIsOnHoldReady", false);
        putAttribute("link_ref", "os_exec");
        putProperty("kM", MODE_COMMAND);
        putProperty("kP", "");
    }

    public final int getMode() {
        // A loaded file gives the mode back as a JSON number
        return ((Number) getProperty("kM")).intValue();
    }

    public final String getPath() {
        return (String) getProperty("kP");
    }

    public final void setPath(String path) {
        setProperty("kP", path);
    }

    @Override
    public final void execute(StringStore store) {
        String path = VariableResolver.resolve(getPath(), store);
        if (path == null || path.isBlank()) {
            Logger.getInstance().logError("Run Application", "No command or file set, skipping action");
            return;
        }
        if (getMode() == MODE_FILE) {
            OpenFileAction.open(new File(path.trim()), "Run Application");
            return;
        }
        String[] command = SystemUtils.isWindows()
                ? new String[] {"cmd.exe", "/c", path}
                : new String[] {"/bin/sh", "-c", path};
        try {
            Process p = Runtime.getRuntime().exec(command);
            new StreamLogger(p.getInputStream(), "LOG  ", "Run Application").start();
            new StreamLogger(p.getErrorStream(), "ERROR", "Run Application").start();
        } catch (IOException e) {
            Logger.getInstance().logError("Run Application", "Could not run command: " + e.getMessage());
        }
    }

    @Override
    public final String getLabel() {
        return "[" + Messages.getString("TouchObjectFrame.MenuItem_os_exec") + "] " + getPath();
    }

    @Override
    public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
        if (childPane != null) return childPane;
        childPane = new OptionRow(this);
        ArrayList<String> modes = new ArrayList<>();
        modes.add(Messages.getString("OsExecAction.mode_command"));
        modes.add(Messages.getString("OsExecAction.mode_file"));
        childPane.addComboBox(1, modes.get(getMode() == MODE_FILE ? 1 : 0), modes,
                value -> setProperty("kM", modes.indexOf(value) + 1));
        childPane.addTextField(3, getPath(), value -> setProperty("kP", (String) value));
        return childPane;
    }
}
