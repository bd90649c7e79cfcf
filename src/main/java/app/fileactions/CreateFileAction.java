package app.fileactions;

import app.core.action.BaseAction;
import app.core.model3.StringStore;
import app.core.log.Logger;
import app.core.text.OptionRow;
import app.events2.VariableResolver;
import app.frames.Messages;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;

import javafx.scene.layout.Pane;

/**
 * Creates an empty file at the configured path. Its state lives in the "kF" property rather than
 * in a field.
 */
public class CreateFileAction extends BaseAction {

    public static String actionType = "CREATE_FILE_ACTION";

    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    public CreateFileAction() {
        super();
        putAttribute("kActionType", actionType);
        putAttribute("kName", "Create file");
        putAttribute("kMN", Messages.get("TouchObjectFrame.MenuItem_create_file"));
        putAttribute("kCI", 16);
        putAttribute("kColorIndex", 6);
        putAttribute("kIsEvent", false);
        putAttribute("kIsEdit", false);
        putAttribute("kIsOnHoldReady", false);
        putAttribute("link_ref", "create_file");
        putAttribute("orderNr", 1);

        /* Properties */
        putProperty("kF", "");
    }

    public final String getFilePath() {
        return (String) getProperty("kF");
    }

    @Override
    public final String getLabel() {
        // The label resolves variables without event data, so it can differ from the path execute
        // uses.
        return "[Create File] " + VariableResolver.resolve((String) getProperty("kF"), (StringStore) null);
    }

    @Override
    public final void execute(StringStore evtData) {
        String fp = (String) getProperty("kF");
        // Resolved with the event data at run time, so the created path can depend on event
        // values.
        fp = VariableResolver.resolve(fp, evtData);
        // An unset or empty path after resolution is logged and skipped, rather than passed to
        // File.
        if (fp != null && !fp.isEmpty()) {
            File f = new File(fp);
            // An existing file is left untouched, never truncated or replaced.
            if (f.exists()) {
                Logger.getInstance()
                        .logError(
                                "File Input/Output",
                                "Cannot create a file that already exists, skipping action");
            } else {
                try {
                    f.createNewFile();
                } catch (IOException e) {
                    Logger.getInstance()
                            .logError(
                                    "Actions",
                                    "File ("
                                            + fp
                                            + ") writing error. Cannot write to file. (Error code"
                                            + " 2)");
                }
            }
        } else {
            Logger.getInstance()
                    .logError(
                            "File Input/Output",
                            "Cannot create a file when no file name/path has been set, skipping"
                                    + " action");
        }
    }

    @Override
    public final Pane buildPane(
            int buttonHeight,
            int topMargin,
            int bottomMargin,
            int commonRadius,
            int commonBottomRadius) {
        // Built once. Later calls return the cached row.
        if (childPane != null) return childPane;
        childPane = new OptionRow(this);
        childPane.addLabelWithRadius(
                1, Messages.get("CreateFileAction.prefix"));
        // The chooser's callback writes straight to "kF", so a picked path is used by the next
        // execute.
        childPane.addFileChooserRow(
                3,
                (String) getProperty("kF"),
                null,
                value -> setProperty("kF", (String) value),
                2);

        return childPane;
    }
}
