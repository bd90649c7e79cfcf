/*
 * Defines a scene action that starts, stops or toggles Streamlabs Desktop recording according to
 * an integer mode: 1 start, 2 stop, 3 toggle. The mode is saved to and restored from JSON, and it
 * is edited through a combo box that buildPane creates. RecordingModeHandler turns the chosen
 * label back into a mode through parseMode. Start and stop read the recording state from
 * SceneManager first, so each toggles only when that state calls for it, while toggle flips
 * recording without checking.
 */
package app.scene.actions;

import app.core.action.BaseAction;
import app.core.log.Logger;
import app.core.model3.StringStore;
import app.core.theme.ColorScheme.ColorPalette;
import app.events2.ColorUtil;
import app.integrations.streaming.streamlabs.SceneManager;
import app.frames.Messages;

import java.awt.Color;
import java.util.HashSet;

import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

public class RecordingAction extends BaseAction {
    @Override
    public void execute(final StringStore inputStore) {
        // Each mode leads to at most one toggleRecording call; a mode outside 1 to 3 matches no
        // case and the method does nothing.
        switch (mode) {
            case 1:
                // This bare getInstance() call ignores its result. isRecordingActive is then called
                // statically.
                SceneManager.getInstance();
                // Mode 1 toggles only when not recording, so the toggle below starts recording;
                // when already recording it logs and returns.
                if (SceneManager.isRecordingActive()) {
                    Logger.getInstance().logInfo("Streamlabs Desktop", "Trying to start an already recording state. Action is skipped.");
                    return;
                }
                SceneManager.getInstance().toggleRecording();
                break;
            case 2:
                SceneManager.getInstance();
                // Mode 2 mirrors mode 1: it toggles only while recording, so the toggle stops it;
                // otherwise it logs and returns.
                if (!SceneManager.isRecordingActive()) {
                    Logger.getInstance().logInfo("Streamlabs Desktop", "Not recording. Cannot stop that which is not active. Action is skipped.");
                    return;
                }
                SceneManager.getInstance().toggleRecording();
                break;
            case 3:

                // Mode 3 toggles without checking state, so whether recording starts or stops
                // depends on the current state in Streamlabs Desktop.
                SceneManager.getInstance().toggleRecording();
                break;

        }
    }

    @Override
    public String toJsonString() {
        return toJsonObject().toString();
    }

    @Override
    public JSONObject toJsonObject() {
        // Writes the type tag, the enabled flag under kIEn and the mode under kV; fromJson reads
        // the same two keys back.
        final JSONObject ret = new JSONObject();
        ret.put("KEY_TYPE", TYPE);
        ret.put("kIEn", isEnabled());
        ret.put("kV", mode);

        return ret;
    }

    @Override
    public void fromJson(final String json) {
        // Each key is optional, so an absent kV or kIEn leaves the current mode or enabled flag as
        // it was. A kV that is not numeric makes getInt throw a JSONException, and a kIEn that
        // org.json cannot read as a boolean enables the action.
        final JSONObject jsonObject = new JSONObject(json);
        if (jsonObject.has("kV")) {
            mode = jsonObject.getInt("kV");
        }
        if (jsonObject.has("kIEn")) {
            setEnabled(jsonObject.optBoolean("kIEn", true));
        }
    }

    @Override
    public String getLegacyName() {
        // The raw name is fixed, so this always yields "[Streamlabs Desktop Recording] Start
        // Recording", whatever the mode.
        return new StringBuilder()
                .append("[")
                .append(this.getDisplayName())
                .append("] ")
                .append(this.getRawName())
                .toString();
    }

    @Override
    public String getDisplayName() {
        return "Streamlabs Desktop Recording";
    }

    @Override
    public String getRawName() {
        return "Start Recording";
    }

    @Override
    public Color getThemeColor() {
        return ColorPalette.getColor(19);
    }

    @Override
    public Color getAccentColor() {
        return ColorPalette.getAccentColor(19);
    }

    @Override
    public boolean isEdit() {
        return false;
    }

    /**
     * Filled once, by the static block below, when the class loads.
     */
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
    private static final String TYPE = "NORNETIX_START_RECORDING_ACTION";
    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    /**
     * Defaults to 1 (start) until setMode, fromJson or the selector changes it.
     */
    private int mode = 1;

    public void setMode(final int newMode) {
        mode = newMode;
    }

    /**
     * Compares the text case-insensitively against the localized start, stop and toggle labels,
     * which are the same labels buildPane lists. Any other text yields 2 (stop); null does too,
     * because equalsIgnoreCase(null) is false.
     */
    public static int parseMode(final String s) {
        if (Messages.getString("General_start").equalsIgnoreCase(s)) return 1;
        if (Messages.getString("General_stop").equalsIgnoreCase(s)) return 2;
        if (Messages.getString("General_toggle").equalsIgnoreCase(s)) return 3;
        return 2;
    }

    {
        // Instance initializer, so every constructor of this class runs it before its own body.
        putAttribute("link_ref", "sldesktop-set-recording");
    }

    /**
     * Package-private so RecordingModeHandler can read the current selection; each buildPane call
     * replaces it with a fresh combo box.
     */
    ComboBox<String> modeSelector;
    @Override
    public Pane buildPane(final int width, final int marginTop, final int marginBottom, final int radiusTopLeft, final int radiusBottomLeft) {
        final String colorTheme = ColorUtil.toHex(getThemeColor());
        final String colorAccent = ColorUtil.toHex(getAccentColor());

        final HBox ret = new HBox(0);
        final StackPane left = new StackPane();
        // Only the top-left and bottom-left corners of this segment are rounded, so it joins with
        // the right label into one pill shape.
        left.setStyle(
               "-fx-background-color: " + colorTheme + ";" +
               "\t-fx-pref-height: 36px;" +
               "-fx-padding: 0 10 0 10;" +
               "-fx-background-radius: 10 0 0 10;" +
               "-fx-text-fill: #ffffff;"
        );
        modeSelector = new ComboBox<>();
        modeSelector.setStyle("-fx-background-color: " + colorAccent + ";" +
                "-fx-background-radius: 10 10 10 10;" +
                "-fx-border-width: 0px;" +
                "-fx-text-fill: #ffffff;" +
                "-fx-font-size: 13px;"
        );
        // Every list cell paints the accent color behind its label.
        modeSelector.setCellFactory((list) -> new RecordingModeCell(colorAccent));
        // The handler parses the selected label back into mode, so picking an item takes effect at
        // once.
        modeSelector.setOnAction(new RecordingModeHandler(this));
        modeSelector.getItems().add(Messages.getString("General_start"));
        modeSelector.getItems().add(Messages.getString("General_stop"));
        modeSelector.getItems().add(Messages.getString("General_toggle"));
        // Preselects the label that matches the current mode; a mode outside 1 to 3 leaves the
        // selector empty.
        modeSelector.setValue(
                switch (mode) {
                    case 1 -> Messages.getString("General_start");
                    case 2 -> Messages.getString("General_stop");
                    case 3 -> Messages.getString("General_toggle");
                    default -> null;
                }
        );

        left.getChildren().add(modeSelector);
        ret.getChildren().add(left);


        final Label right = new Label(Messages.getString("NornetixRecordingAction.postfix"));
        right.setStyle("-fx-background-color: " + colorTheme + ";" +
                "-fx-background-radius: 0 10 10 0;" +
                " -fx-pref-height: 36px;" +
                "-fx-padding: 0 20 0 0;" +
                "-fx-text-fill: #ffffff;"
        );

        ret.getChildren().add(right);

        // Both segments get the same top and bottom margins, so they stay aligned in the row.
        HBox.setMargin(right,
                new Insets(marginTop,
                        0,
                        marginBottom,
                        0)
        );
        HBox.setMargin(left,
                new Insets(marginTop,
                        0,
                        marginBottom,
                        0)
        );
        return ret;
    }

}
