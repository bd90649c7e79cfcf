/*
 * Defines an action that asks OBS to save a screenshot of a chosen scene or source to a file. Four
 * properties hold the configuration: "kS" for the source, "kF" for the file path, "kT" for the
 * format and "kQ" for the quality. buildPane's editor rows write them, and execute and
 * getNameOrEmpty read them. At run time the file path has its variables resolved against the
 * supplied store before ObsConnection receives all four values.
 */
package app.obs.action;

import app.core.action.BaseAction;
import app.core.model3.StringStore;
import app.core.text.OptionRow;
import app.events2.VariableResolver;
import app.obs.ObsConnection;

import java.util.ArrayList;
import java.util.HashSet;

import javafx.scene.layout.Pane;

public class ObsTakeSourceScreenshotToFileAction extends BaseAction {

    /**
     * Receives four codes, 0, 1, 5 and 4, from the static initializer; the set has no ordering.
     */
    public final static HashSet<Integer> IS_ALLOWED_IN = new HashSet<Integer>();

    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    public ObsTakeSourceScreenshotToFileAction() {
        this.putAttribute("kActionType", "ON_SOURCE_OUTPUT_TO_FILE");
        this.putAttribute("kName", "OBS source screenshot to File");
        this.putAttribute("kCI", 6);
        this.putAttribute("kColorIndex", 9);

        this.putAttribute("kIsEvent", false);
        this.putAttribute("kIsEdit", false);
        this.putAttribute("kIsOnHoldReady", false);
        this.putAttribute("link_ref", "obs-take-screenshot-to-file");
        // Source and file start empty, format as PNG and quality as 100. Later reads cast these
        // back to String and int, so "kQ" has to stay an Integer.
        this.putProperty("kS", "");
        this.putProperty("kF", "");
        this.putProperty("kT", "PNG");
        this.putProperty("kQ", 100);
    }

    /**
     * Resolves the file path with a null store instead of the run-time store, then puts all four
     * values into one summary. For example, source "Cam", PNG and 80 give "Screenshot of 'Cam' in
     * format PNG and quality of 80% to " followed by the path.
     */
    @Override
    public final String getNameOrEmpty() {
        String source = (String) this.getProperty("kS");
        String format = (String) this.getProperty("kT");
        String file = VariableResolver.resolve((String) this.getProperty("kF"), null);
        int quality = (int) this.getProperty("kQ");

        return "Screenshot of '" + source + "' in format " + format + " and quality of " + quality + "% to "
                + VariableResolver.resolve(file, null);
    }

    /**
     * Reads the properties at call time and resolves the path against the given store. The call to
     * ObsConnection is made straight away on the calling thread, with no Platform.runLater.
     */
    @Override
    public final void execute(StringStore store) {

        String source = (String) this.getProperty("kS");
        String file = VariableResolver.resolve((String) this.getProperty("kF"), store);
        String format = (String) this.getProperty("kT");
        int quality = (int) this.getProperty("kQ");

        ObsConnection.getInstance().saveSourceScreenshot(source, file, format, quality);

    }

    /**
     * Built once and cached, so the scene and source names are fetched from OBS only when the
     * editor is first created.
     */
    @Override
    public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
        if (childPane != null) {
            return childPane;
        }

        // Sources
        ArrayList<String> thumbSources = new ArrayList<String>();
        ArrayList<String> scenes = ObsConnection.getInstance().getSceneNames();
        thumbSources.addAll(scenes);
        thumbSources.addAll(ObsConnection.getInstance().getSources());

        // Add current, preview and previous scene
        thumbSources.add(app.frames.Messages.getString("OnSourceOutputToIconEvent.current_scene"));
        thumbSources.add(app.frames.Messages.getString("OnSourceOutputToIconEvent.current_preview_scene"));
        thumbSources.add(app.frames.Messages.getString("OnSourceOutputToIconEvent.previous_scene"));

        ArrayList<String> formats = new ArrayList<String>();
        formats.add("PNG");
        formats.add("BMP");

        // Filters for the file chooser, kept in the same order as the format list: PNG with *.png
        // and BMP with *.bmp.
        ArrayList<String> formatFilters = new ArrayList<String>();
        formatFilters.add("*.png");
        formatFilters.add("*.bmp");

        ArrayList<String> quality = new ArrayList<String>();

        // Runs i from 1 to 10, which gives the choices "10" through "100" in steps of 10.
        for (int i = 1; i < 11; i++) {
            quality.add("" + (i * 10));
        }

        // Wrapper
        this.childPane = new OptionRow(this);

        // Source row
        childPane.addLabelStyled(1, app.frames.Messages.getString("ObsTakeSourceScreenshotToFileAction.prefix_source"),
                true);
        childPane.addChooserRow(2, (String) this.getProperty("kS"), thumbSources, given -> {
            ObsTakeSourceScreenshotToFileAction.this.setProperty("kS", given);
        });
        // Format row
        childPane.addLabelStyled(2, app.frames.Messages.getString("ObsTakeSourceScreenshotToFileAction.prefix_format"),
                true);
        childPane.addComboBox(2, (String) this.getProperty("kT"), formats, given -> {
            ObsTakeSourceScreenshotToFileAction.this.setProperty("kT", given);
        });

        // Quality row
        childPane.addLabelStyled(2, app.frames.Messages.getString("ObsTakeSourceScreenshotToFileAction.prefix_quality"),
                true);
        // The stored Integer is shown as text; the handler parses the pick back to an int, so "70"
        // stores 70, and text that is not a number stores 100.
        childPane.addComboBox(2, "" + (Integer) this.getProperty("kQ"), quality, given -> {
            int quality1 = 100;
            try {
                quality1 = Integer.parseInt(String.valueOf(given));
            } catch (NumberFormatException ex) {
                // keep the default quality
            }
            ObsTakeSourceScreenshotToFileAction.this.setProperty("kQ", quality1);
        });

        // File row
        childPane.addLabelStyled(2, app.frames.Messages.getString("ObsTakeSourceScreenshotToFileAction.prefix_file"),
                true);
        // The chosen path is stored as given; variables in it are resolved only later, in execute
        // and getNameOrEmpty.
        childPane.addFileChooserRow(3, (String) this.getProperty("kF"), formatFilters, given -> {
            ObsTakeSourceScreenshotToFileAction.this.setProperty("kF", given);
        }, 0);

        return childPane;
    }

}
