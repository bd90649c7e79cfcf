/*
 * Stores one free-text value as an event action, saves it to JSON with an enabled flag, and builds
 * an editor row with a dark title label beside an auto-sizing text area. The row is built once and
 * cached in container, so later buildPane calls return the same nodes until dispose clears them.
 * Each edit goes through textListener into text, then resizes the row and passes the inherited
 * link to updateLink.
 */
package app.events.obs;

import app.core.action.BaseAction;
import app.core.model3.StringStore;
import app.core.tagedit.AutoSizeTextArea;
import app.core.theme.ColorScheme.ColorPalette;
import app.events2.ColorUtil;
import app.events2.Notification;
import app.frames.Messages;

import java.util.HashSet;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

public class AutoUpdaterEvent extends BaseAction {

    /**
     * Shared by every instance; the static block below fills it once with ids 0 and 1.
     */
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
    private String text = "";
    private Label titleLabel;
    private StackPane inputPane;
    private AutoSizeTextArea textInput;
    private HBox container;
    /**
     * Fires on each edit of the text area once buildPane has attached it. The equality check skips
     * notifications that carry no real change, so text, the row height and updateLink are only
     * touched when the value differs.
     */
    @SuppressWarnings("Duplicates")
    private ChangeListener<String> textListener = (arg0, oldValue, newValue) -> {
        if (!oldValue.equals(newValue)) {
            text = newValue;
            updateLabel();
            updateLink(link);
        }
    };

    // contexts in which this event may be used
    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
    }

    /**
     * Every instance gets the same link_ref property at construction, before any JSON is loaded.
     */
    public AutoUpdaterEvent() {
        setProperty("link_ref", "dynamic_text_updater");
    }

    @Override
    public void execute(StringStore stringStore) {
    }

    @Override
    public String toJsonString() {
        return toJsonObject().toString();
    }

    @Override
    public String getType() {
        return "AUTO_UPDATE_EVENT";
    }

    @Override
    public void dispose() {
        // Detaching the listener first means the old text area no longer writes into text. Nulling
        // container makes the next buildPane build a fresh row, because all three cached nodes are
        // then null.
        if (textInput != null) {
            textInput.getTextArea().textProperty().removeListener(textListener);
        }
        inputPane = null;
        titleLabel = null;
        textInput = null;
        if (container != null) {
            container.getChildren().clear();
            container = null;
        }
    }

    @Override
    public JSONObject toJsonObject() {
        // Writes kIEn and kTxt, the two keys fromJson reads back; KEY_TYPE is written but not read
        // in this class.
        JSONObject obj = new JSONObject();
        obj.put("KEY_TYPE", "AUTO_UPDATE_EVENT");
        obj.put("kIEn", isEnabled());
        obj.put("kTxt", text);
        return obj;
    }

    @Override
    public void fromJson(String json) {
        JSONObject jsonObject = new JSONObject(json);
        // A missing key leaves the current value in place. kIEn falls back to true through
        // optBoolean when its value is not a boolean. Only the field changes here, so a row built
        // earlier keeps showing its old text.
        if (jsonObject.has("kTxt")) {
            text = jsonObject.getString("kTxt");
        }
        if (jsonObject.has("kIEn")) {
            setEnabled(jsonObject.optBoolean("kIEn", true));
        }
    }

    @Override
    public String getLegacyName() {
        // With text "abc" this yields "[Auto Updater] abc".
        return "[" + getDisplayName() + "] " + getRawName();
    }

    @Override
    public String getDisplayName() {
        return "Auto Updater";
    }

    @Override
    public String getRawName() {
        return text;
    }

    @Override
    public java.awt.Color getThemeColor() {
        return ColorPalette.getThemeColor(0);
    }

    @Override
    public java.awt.Color getAccentColor() {
        return ColorPalette.getAccentColor(0);
    }

    @Override
    public boolean isEdit() {
        return false;
    }

    @Override
    public boolean isEventAction() {
        return true;
    }

    public String getText() {
        return text;
    }

    // resizes the text input and matches the title label's height to it
    private void updateLabel() {
        // Needs textInput and titleLabel from buildPane. The label gets the area's computed height
        // plus 13 pixels, so a computed height of 23 sets it to 36, the row's preferred height.
        textInput.resize();
        int rHeight = textInput.getComputedHeight() + 13;
        Notification.setControlHeight(titleLabel, rHeight);
    }

    @Override
    public Pane buildPane(final int width, final int marginTop, final int marginBottom, final int radiusTopLeft, final int radiusBottomLeft) {
        String black = ColorUtil.toHex(ColorPalette.getThemeColor(0));
        String white = ColorUtil.toHex(ColorPalette.getAccentColor(0));

        // A cached container is returned as it is, so the width, margins and radii passed to later
        // calls have no effect until dispose runs.
        if (container == null) {
            container = new HBox(0);
            if (titleLabel == null) {
                titleLabel = new Label(Messages.getString("AutoUpdaterEvent.prefix"));
                titleLabel.setStyle("-fx-background-color: " + black + ";" +
                        "-fx-background-radius: " + radiusTopLeft + " 0 0 " + radiusBottomLeft + "; " +
                        "-fx-pref-height: 36px;" +
                        "-fx-padding: 0 0 0 20;" +
                        "-fx-text-fill: #ffffff;");
                container.getChildren().add(titleLabel);
            }
            if (inputPane == null) {
                inputPane = new StackPane();
                inputPane.setStyle("-fx-background-color: " + black + ";" +
                        "\t-fx-pref-height: 36px;" +
                        "-fx-padding: 0 10 0 10;" +
                        "-fx-background-radius: 0 10 10 0;" +
                        "-fx-text-fill: #ffffff;");
                textInput = new AutoSizeTextArea((byte) 0);
                textInput.setColors(white, black);
                // This listener is detached only in dispose.
                textInput.getTextArea().textProperty().addListener(textListener);
                textInput.setText(text);

                // Hiding the scroll bars and the first height sync are queued on the JavaFX
                // application thread, so they run after buildPane has returned its container.
                Platform.runLater(() -> {
                    textInput.hideScrollBars();
                    updateLabel();
                });

                inputPane.getChildren().add(textInput);
                StackPane.setMargin(textInput, new Insets(6, 0, 6, 0));
                container.getChildren().add(inputPane);
            }
            HBox.setMargin(titleLabel, new Insets(marginTop, 0, marginBottom, 0));
            HBox.setMargin(inputPane, new Insets(marginTop, 0, marginBottom, 0));
            return container;
        } else {
            return container;
        }
    }

}
