/*
 * Defines a scene action that starts or stops the Streamlabs Desktop replay buffer, or saves a
 * replay, according to an integer mode: 1 start, 2 stop, 3 save. The mode is saved to and loaded
 * from JSON under kV and is edited through a combo box that buildPane creates.
 * ReplayBufferModeHandler maps the picked label back to a mode through parseMode. execute sends
 * each mode straight to SceneManager without reading any buffer state first.
 */
package app.scene.actions;

import app.core.action.BaseAction;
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

public class ReplayBufferAction extends BaseAction {
    @Override
    public void execute(final StringStore inputStore) {
        // A mode outside 1 to 3 matches no case, so nothing is sent.
        switch (mode) {
            case 1:
                SceneManager.getInstance().startReplayBuffer();
                break;
            case 2:
                SceneManager.getInstance().stopReplayBuffer();
                break;
            case 3:
                SceneManager.getInstance().saveReplay();
                break;
        }
    }

    @Override
    public String toJsonString() {
        return toJsonObject().toString();
    }

    @Override
    public JSONObject toJsonObject() {
        // Writes the type tag, the enabled flag under kIEn and the mode under kV, which are the
        // keys fromJson reads.
        final JSONObject ret = new JSONObject();
        ret.put("KEY_TYPE", TYPE);
        ret.put("kIEn", isEnabled());
        ret.put("kV", mode);

        return ret;
    }

    @Override
    public void fromJson(final String json) {
        // Absent keys keep the current values. A non-numeric kV makes getInt throw, and a kIEn
        // that org.json cannot read as a boolean enables the action.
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
        // Joins the display name and the raw name; for example, mode 3 gives "[Streamlabs Desktop
        // Replay Buffer] Save".
        return new StringBuilder()
                .append("[")
                .append(this.getDisplayName())
                .append("] ")
                .append(this.getRawName())
                .toString();
    }

    @Override
    public String getDisplayName() {
        return "Streamlabs Desktop Replay Buffer";
    }

    @Override
    public String getRawName() {
        // Follows the current mode, so the name changes whenever setMode, fromJson or the selector
        // changes it; a mode outside 1 to 3 gets fixed fallback text.
        return switch (mode) {
            case 1 ->
                    "Start";
            case 2 ->
                    "Stop";
            case 3 ->
                    "Save";
            default ->
                    "Unknown actoin";
        };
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

    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
    private static final String TYPE = "NORNETIX_START_REPLAY_BUFFER_ACTION";
    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    /**
     * Defaults to 1 (start) until it is set from JSON, setMode or the selector.
     */
    private int mode = 1;

    public void setMode(final int newMode) {
        mode = newMode;
    }

    /**
     * Matches the text case-insensitively against the localized start, stop and save labels that
     * buildPane offers. Unmatched text, including null, gives 2 (stop), so save is chosen only
     * when the text equals the save label apart from case.
     */
    public static int parseMode(final String s) {
        if (Messages.getString("General_start").equalsIgnoreCase(s)) return 1;
        if (Messages.getString("General_stop").equalsIgnoreCase(s)) return 2;
        if (Messages.getString("General_save").equalsIgnoreCase(s)) return 3;
        return 2;
    }

    {
        // Instance initializer, so it runs before the body of every constructor of this class.
        putAttribute("link_ref", "sldesktop-set-replay-buffer");
    }

    /**
     * Package-private so ReplayBufferModeHandler can read the selection; each buildPane call
     * replaces it.
     */
    ComboBox<String> modeSelector;
    @Override
    public Pane buildPane(final int width, final int marginTop, final int marginBottom, final int radiusTopLeft, final int radiusBottomLeft) {
        final String colorTheme = ColorUtil.toHex(getThemeColor());
        final String colorAccent = ColorUtil.toHex(getAccentColor());

        final HBox ret = new HBox(0);
        final StackPane left = new StackPane();
        // Only the left corners of this segment are rounded; the postfix label rounds the right
        // ones, so the two form one pill shape.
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
        modeSelector.setCellFactory((list) -> new ReplayBufferModeCell(colorAccent));
        // Selecting a label updates mode at once through parseMode.
        modeSelector.setOnAction(new ReplayBufferModeHandler(this));
        modeSelector.getItems().add(Messages.getString("General_start"));
        modeSelector.getItems().add(Messages.getString("General_stop"));
        modeSelector.getItems().add(Messages.getString("General_save"));
        // Shows the label for the current mode, or leaves the selector empty for a mode outside 1
        // to 3.
        modeSelector.setValue(
                switch (mode) {
                    case 1 -> Messages.getString("General_start");
                    case 2 -> Messages.getString("General_stop");
                    case 3 -> Messages.getString("General_save");
                    default -> null;
                }
        );

        left.getChildren().add(modeSelector);
        ret.getChildren().add(left);


        final Label right = new Label(Messages.getString("NornetixReplayBufferAction.postfix"));
        right.setStyle("-fx-background-color: " + colorTheme + ";" +
                "-fx-background-radius: 0 10 10 0;" +
                " -fx-pref-height: 36px;" +
                "-fx-padding: 0 20 0 0;" +
                "-fx-text-fill: #ffffff;"
        );

        ret.getChildren().add(right);

        // Both segments get the same top and bottom margins so they line up.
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
