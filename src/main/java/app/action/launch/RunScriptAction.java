package app.action.launch;

import app.core.action.BaseAction;
import app.core.model3.StringStore;
import app.core.text.OptionRow;
import app.events2.SystemUtils;
import app.frames.Messages;
import app.startapp.StartApplicationAction;

import java.util.ArrayList;
import java.util.HashSet;

import javafx.scene.layout.Pane;

/**
 * Runs a script file: a batch file through cmd.exe on Windows, else through /bin/bash. With
 * wait-for-exit its output and exit code land in the script output values. The process itself is
 * started by {@link StartApplicationAction}'s script modes. The path lives in the "kF" property.
 */
public class RunScriptAction extends BaseAction {

    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    public RunScriptAction() {
        putAttribute("kActionType", "RUN_SCRIPT_ACTION");
        putAttribute("kName", "Run script");
        putAttribute("kMN", Messages.getString("StartApplicationAction.prefix_script"));
        putAttribute("kCI", 5003);
        putAttribute("kColorIndex", 2);
        putAttribute("kIsEvent", false);
        putAttribute("kIsEdit", false);
        putAttribute("kIsOnHoldReady", false);
        putAttribute("link_ref", "execute_script");
        putProperty("kF", "");
        putProperty("kWFE", false);
    }

    public final String getFilePath() {
        return (String) getProperty("kF");
    }

    @Override
    public final void execute(StringStore store) {
        StartApplicationAction run = new StartApplicationAction();
        run.setPath(getFilePath());
        // 2: batch file through cmd.exe; 12: the script as argument of the shell (/bin/bash)
        run.setType(SystemUtils.isWindows() ? 2 : 12);
        run.setWaitForExit((Boolean) getProperty("kWFE"));
        run.execute(store);
    }

    @Override
    public final String getLabel() {
        return "[" + Messages.getString("StartApplicationAction.prefix_script") + "] " + getFilePath();
    }

    @Override
    public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
        if (childPane != null) return childPane;
        childPane = new OptionRow(this);
        ArrayList<String> modes = new ArrayList<>();
        modes.add(Messages.getString("StartApplicationAction.prefix_script"));
        modes.add(Messages.getString("StartApplicationAction.prefix_script_and_wait"));
        childPane.addComboBox(1, modes.get((Boolean) getProperty("kWFE") ? 1 : 0), modes,
                value -> setProperty("kWFE", modes.indexOf(value) == 1));
        childPane.addFileChooserRow(3, getFilePath(), null, value -> setProperty("kF", (String) value), 2);
        return childPane;
    }
}
