/*
 * Reads one numbered line from a file into a value. All settings live in properties: kF holds the
 * path, kS holds a value entry as JSON, and kC holds the line number as text, starting at "1".
 * execute checks each setting in turn, resolving the path and line number against the caller's
 * store, and stops with a logged error on the first bad one before it changes any value. The line
 * comes from FileUtil.readLine and is stored locally or globally, depending on the value id.
 * buildPane builds one cached OptionRow whose editors write straight back into the properties.
 */
package app.fileactions;

import app.core.model3.StringStore;
import app.core.action.BaseAction;
import app.core.text.OptionRow;
import app.core.tagedit.DropdownField;
import app.core.theme.ColorScheme.ColorPalette;
import app.core.log.Logger;
import app.core.state.StateManager;
import app.events2.ColorUtil;
import app.events2.FileUtil;
import app.events2.VariableResolver;
import app.events2.WindowUtil;
import app.frames.Messages;
import app.state.model.StateEntry;
import app.ui.popups.ValueSelector;
import app.mainwindow.MainStage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import javafx.scene.layout.Pane;

public class FileGetLineToValueAction extends BaseAction {

    public static String actionType = "FILEIO_FILE_GET_LINE";
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    private DropdownField valuePicker = null;


    public FileGetLineToValueAction() {

        putAttribute("kActionType", FileGetLineToValueAction.actionType);
        putAttribute("kName", "Get Line from File to Value");
        putAttribute("kMN", Messages.getString("TouchObjectFrame.MenuItem_get_file_line"));
        putAttribute("kCI", 16);
        // The palette index for the value picker's popup colors is read back from this attribute.
        putAttribute("kColorIndex", 6);
        putAttribute("kIsEvent", false);
        putAttribute("kIsEdit", false);
        putAttribute("kIsOnHoldReady", false);
        putAttribute("link_ref", "get_line_from_file");

        putAttribute("orderNr", 7);

        putProperty("kF", "");
        putProperty("kS", "");
        putProperty("kC", "1");


    }

    @Override
    public final void execute(StringStore inputStore) {

        String filePath = (String) getProperty("kF");

        // The raw path is checked for emptiness before resolution; a path that resolves to nothing
        // is caught by the existence check below.
        if ((filePath == null) || (filePath.isEmpty())) {
            Logger.getInstance().logError("File Input/Output", "Cannot retrieve line from file if it is not set, skipping action");
            return;
        }

        // Resolve path
        filePath = VariableResolver.resolve(filePath, inputStore);

        // Check if file exists
        if (!new File(filePath).exists()) {
            Logger.getInstance().logError("File Input/Output", "Cannot retrieve line from file if the file does not exist, skipping action");
            return;
        }

        // Fetch state
        StateEntry entry = null;
        try {
            // Any parse failure counts as an invalid value, including the empty default in kS.
            entry = StateEntry.fromJson((String) getProperty("kS"));
        } catch (Exception ex) {
            Logger.getInstance().logError("State System", "Cannot retrieve line from file and store it in a Value if the Value is invalid.");
            return;
        }

        String lineNumberStr = (String) getProperty("kC");
        lineNumberStr = VariableResolver.resolve(lineNumberStr, inputStore);
        // A line number that resolves to null or blank stops here with error (01); text that isn't
        // an integer stops at the parse below with error (02).
        if ((lineNumberStr == null) || (lineNumberStr.isBlank())) {
            Logger.getInstance().logError("State System", "Cannot retrieve line from file if the line number is not a number (01)");
            return;
        }

        int lineNumber = 0;
        try {
            // The text is trimmed first, so " 3 " parses as 3.
            lineNumber = Integer.parseInt(lineNumberStr.trim());
        } catch (Exception ex) {
            Logger.getInstance().logError("State System", "Cannot retrieve line from file if the line number is not a number (02)");
            return;
        }

        // Fetch line from file

        String lineStr = FileUtil.readLine(filePath, lineNumber);

        // Store the value if it was okay

        if (lineStr != null) {

            // Store in the given local store, or in a new one if none was given
            if (entry.getId().contains("$local{")) {
                if (inputStore != null) {
                    inputStore.storeValue(entry.getId(), lineStr);
                } else {
                    inputStore = new StringStore();
                    inputStore.storeValue(entry.getId(), lineStr);
                }
            } else {
                StateManager.getInstance().setStateValue(entry.getId(), lineStr, false);
            }
        } else {
            // readLine returns null for any failure, so this one message covers both a missing
            // line number and a read error.
            Logger.getInstance().logError("State System", "Cannot retrieve line from file. Failed getting the line number. Line number may not exist in file or something else went wrong.");
            return;
        }


    }

    @Override
    public final String getLabel() {

        // The label shows the path unresolved but resolves the line number without a local store.
        // For example, kF "log.txt", kC "1" and a value named Counter give "Retrieve line <1> from
        // file 'log.txt' and store in Counter".
        String filePath = (String) getProperty("kF");
        StateEntry entry = null;
        String valueName = "unknown";
        try {
            entry = StateEntry.fromJson((String) getProperty("kS"));
            valueName = entry.getPrettyName();
        } catch (Exception ex) {
            // invalid value, keep the default name
        }

        String c = (String) getProperty("kC");
        c = VariableResolver.resolve(c, null);
        return "Retrieve line <" + c + "> from file '" + filePath + "' and store in " + valueName;

    }


    @Override
    public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {

        // The row is built only once; later calls return the same OptionRow and ignore their
        // arguments.
        if (childPane != null) {
            return childPane;
        }


        StateEntry entry = null;
        try {
            entry = StateEntry.fromJson((String) getProperty("kS"));
        } catch (Exception ex) {
            // invalid value, no entry to show
        }

        childPane = new OptionRow(this);

        childPane.addLabelWithRadius(1, Messages.getString("FileGetLineToValueAction.label_get_line"));
        // Edits go straight into kC as text, so the row saves nothing separately and the next
        // execute reads the new number.
        childPane.addInputField((String) getProperty("kC"), s -> setProperty("kC", (String) s));

        childPane.addLabelWithRadius(2, Messages.getString("FileGetLineToValueAction.label_from_File"));

        ArrayList<String> extensions = new ArrayList<>();
        extensions.add("*.*");
        childPane.addFileChooserRow(2, (String) getProperty("kF"), extensions, ob -> {

            String s = (String) ob;
            setProperty("kF", s);
            return;

        }, 1);

        childPane.addLabelWithRadius(2, Messages.getString("FileGetLineToValueAction.label_and_store_it_in_value"));

        String de = "";
        if (entry != null) {
            de = entry.getPrettyName();
        }
        valuePicker = childPane.addActionButton(3, de, picker -> {

            String bColor = ColorUtil.toHexString(ColorPalette.getBaseColor((int) getAttribute("kColorIndex")));
            String aColor = ColorUtil.toHexString(ColorPalette.getShadeColor((int) getAttribute("kColorIndex")));

            ValueSelector popup = new ValueSelector(400, 400, bColor, aColor, true, n -> {

                // The whole entry is stored as JSON, not only its id, so the label and picker can
                // show its pretty name later.
                setProperty("kS", n.getState().toJson().toString());
                String p = n.getState().getPrettyName();
                valuePicker.setText(p);
                updateLink(link);

            });

            WindowUtil.positionBelow(popup, valuePicker);
            popup.initOwner(MainStage.instance);
            popup.show();

        });


        return childPane;
    }


    public final boolean getNodes(StateEntry e) {

        try {
            StateEntry stored = StateEntry.fromJson((String) getProperty("kS"));
            // Returns true when the stored value's id matches e's id ignoring case, false when it
            // differs, and true when kS can't be parsed.
            if (stored.getId().equalsIgnoreCase(e.getId())) {
                return true;
            }
            return false;
        } catch (Exception ex) {
            return true;
        }
    }


    public final StateEntry getValue() {
        try {
            // Returns null instead of throwing when kS holds no parsable entry.
            StateEntry stored = StateEntry.fromJson((String) getProperty("kS"));
            return stored;
        } catch (Exception ex) {
            return null;
        }
    }

    public final void setValue(StateEntry e) {
        // Replaces kS with e's JSON; the picker's text is not refreshed by this call.
        setProperty("kS", e.toJson().toString());
    }


}
