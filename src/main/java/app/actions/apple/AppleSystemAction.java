/*
 * Runs one of ten fixed macOS system actions chosen by an integer code: volume up or down by 10,
 * mute toggle, set volume to 20, 50 or 100, and play, pause, previous or next track on a named
 * media application. execute maps the code to an AppleScript snippet and passes it to
 * AlertDialogs, showing an alert when AppleScript is reported unavailable. getRawName maps the
 * same codes to labels, and the JSON methods store only the code. buildPane offers only codes 1 to
 * 3 in its picker.
 */
package app.actions.apple;

import app.core.action.BaseAction;
import app.core.dialogs.AlertDialogs;
import app.core.model3.OptionItem;
import app.core.model3.StringStore;
import app.core.theme.ColorScheme.ColorPalette;
import app.events2.ColorUtil;

import java.awt.Color;
import java.util.ArrayList;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

public class AppleSystemAction extends BaseAction {

    /**
     * Starts at 0, which matches no case, so execute sends an empty script and getRawName returns
     * "Unknown" until a code is set.
     */
    private int code;

    @Override
    public final void execute(StringStore source){
        // Stays empty for any code outside 1 to 10, and the empty script is still passed on below.
        String script = "";
        switch (code){
            case 1:
                // Adds 10 to the current output volume. The text after "--" is an AppleScript
                // comment.
                script = "set volume output volume (output volume of (get volume settings) + 10) --100%";
                break;

            case 2:
                script = "set volume output volume (output volume of (get volume settings) - 10) --0%";
                break;

            case 3: {
                // Reads the current muted flag and sets the opposite, so each run toggles mute.
                script = "set curVolume to get volume settings\n" +
                        "if output muted of curVolume is false then\n" +
                        "\tset volume with output muted\n" +
                        "else\n" +
                        "\tset volume without output muted\n" +
                        "end if";
                break;
            }

            case 4:
                // Cases 4 to 6 unmute and set an absolute level in one command.
                script = "set volume without output muted output volume 20 --100%";

                break;

            case 5:
                script = "set volume without output muted output volume 50 --100%";

                break;

            case 6:
                script = "set volume without output muted output volume 100 --100%";

                break;

            case 7: {
                // Cases 7 to 10 send a playback command to a media application by name.
                script = "tell application \"iTunes\" to play";

                break;
            }

            case 8: {
                script = "tell application \"iTunes\" to pause";

                break;
            }

            case 9: {
                script = "tell application \"iTunes\" to previous track";

                break;
            }

            case 10: {
                script = " tell application \"iTunes\" to next track";

                break;
            }

        }

        // Only the boolean result is used here: false shows the alert.
        boolean available = AlertDialogs.isAppleScriptAvailable(script);
        if(!available){
            AlertDialogs.showAlert("No Apple Script found",
                    "Apple functions can only be used when AppleScript is installed on your mac. Please install AppleScript.");
        }
    }

    /**
     * Set the action code to run
     * @param f action code to run
     */
    public final void setCode(int f){
        // No range check is done here. An out-of-range value is kept as is.
        code = f;
    }

    @Override
    public final String toJsonString() {
        return toJsonObject().toString();
    }

    @Override
    public final JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("KEY_TYPE", "KEY_APPLE_SPECIAL");
        // The type value here is the same as the one getType returns.
        jsonObject.put("KEY_APPLE_SPECIAL_CODE", code);
        return jsonObject;
    }

    @Override
    public final void fromJson(String actionString) {
        JSONObject obj = new JSONObject(actionString);
        // A missing key keeps the current code. A value that is not an integer makes getInt throw
        // a JSONException.
        if(obj.has("KEY_APPLE_SPECIAL_CODE")){
            this.code = obj.getInt("KEY_APPLE_SPECIAL_CODE");
        }
    }

    @Override
    public final String getLegacyName() {
        return "[" + getDisplayName() + "] " + getRawName();
    }

    @Override
    public final String getDisplayName() {
        return "Apple System";
    }

    @Override
    public final String getRawName() {
        // These labels follow the same numbering as execute, so the two switches must change
        // together.
        switch (this.code){
            case 1:
                return "Volume up";

            case 2:
                return "Volume down";

            case 3:
                return "Mute volume";

            case 4:
                return "Volume 20%";

            case 5:
                return "Volume 50%";

            case 6:
                return "Volume 100%";

            case 7:
                return "iTunes Play track";

            case 8:
                return "iTunes Pause track";

            case 9:
                return "iTunes previous track";

            case 10:
                return "iTunes next track";
        }
        return "Unknown";
    }

    @Override
    public final Color getThemeColor() {
        return ColorPalette.primary(4);
    }

    @Override
    public final Color getAccentColor() {
        return ColorPalette.accent(4);
    }

    @Override
    public final boolean isEdit() {
        return false;
    }

    @Override
    public final String getType() {
        return "KEY_APPLE_SPECIAL";
    }

    @Override
    public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
        final AppleSystemAction action = this;
        // Uses the same palette slot, 4, as getThemeColor and getAccentColor.
        final String backgroundColorHex = ColorUtil.toHex(ColorPalette.primary(4));
        final String mainColor = ColorUtil.toHex(ColorPalette.accent(4));

        final HBox keyPane = new HBox(0.0);
        final Label prefix = new Label(action.getDisplayName());
        prefix.setStyle("-fx-background-color: " + backgroundColorHex + ";" +
                "-fx-background-radius: "+radiusTopLeft + " 0 0 "+radiusBottomLeft+"; " +
                "-fx-pref-height: 36px;" +
                "-fx-padding: 0 0 0 20;" +
                "-fx-text-fill: #ffffff;");
        keyPane.getChildren().add(prefix);

        // Only codes 1 to 3 can be picked here. Codes 4 to 10 come only from setCode or fromJson.
        final ArrayList<OptionItem> optionItems = new ArrayList<>();
        optionItems.add(new OptionItem(1,"Volume up"));
        optionItems.add(new OptionItem(2,"Volume down"));
        optionItems.add(new OptionItem(3,"Mute volume"));

        final StackPane optionPicker = new StackPane();
        optionPicker.setStyle("-fx-background-color: " + backgroundColorHex + ";" +
                "	-fx-pref-height: 36px;" +
                "-fx-padding: 0 10 0 10;" +
                "-fx-background-radius: 0 10 10 0;" +
                "-fx-text-fill: #ffffff;");
        ComboBox<OptionItem> optionBox = new ComboBox<OptionItem> ();
        optionBox.setStyle("-fx-background-color: " + mainColor + ";" +
                "-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;-fx-text-fill: #ffffff;");
        optionBox.setCellFactory(item->{

            return new ListCell<OptionItem> (){
                @Override
                protected void updateItem(OptionItem obj, boolean empty) {
                    super.updateItem(obj, empty);

                    if (empty || obj == null) {
                        setText(null);
                        setStyle(null);
                    } else {
                        setText(obj.toString());
                        setStyle("-fx-background-color: " + mainColor + ";");
                    }
                }
            };
        });
        optionBox.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent actionEvent) {
                if(optionBox.getValue()!=null){
                    // The chosen item's id becomes the code that execute and the JSON methods use.
                    action.setCode(optionBox.getValue().getItemId());
                }
            }
        });
        OptionItem selected = null;

        // For example, code 2 preselects "Volume down". Code 7 shows "Volume up" but stays 7, and
        // code 0 shows "Volume up" and is stored as 1.
        switch (action.code){
            case 1:{
                selected = new OptionItem(1,"Volume up");
                break;
            }
            case 2:{
                selected = new OptionItem(2,"Volume down");
                break;
            }
            case 3:{
                selected = new OptionItem(3,"Mute volume");
                break;
            }
            // Any code other than 1 to 3 is shown as "Volume up" in the picker. A code outside 1 to
            // 10 is stored as 1 to match; codes 4 to 10 do not change until the user picks an item.
            default: {
                selected = new OptionItem(1,"Volume up");
                if(action.code < 1 || action.code > 10){
                    action.setCode(1);
                }
            }
        }
        // The value is set before the items are added to the box.
        optionBox.setValue(selected);

        optionBox.getItems().addAll(optionItems);

        optionPicker.getChildren().add(optionBox);

        keyPane.getChildren().add(optionPicker);

        // Only the label and the picker are children here, so only they get the row margins.
        HBox.setMargin(prefix,new Insets(marginTop,0,marginBottom,0));
        HBox.setMargin(optionPicker,new Insets(marginTop,0,marginBottom,0));
        return keyPane;
    }
}
