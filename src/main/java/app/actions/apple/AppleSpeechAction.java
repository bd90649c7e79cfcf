/*
 * Holds a text-to-speech action that builds an AppleScript `say` command and hands it to
 * AlertDialogs, warning the user when that call reports AppleScript unavailable. The spoken text
 * is resolved against the StringStore at run time, and a voice clause is added unless the voice is
 * "Default" in any letter case. toJsonObject and fromJson store the text and voice under fixed
 * keys. buildPane builds the editing row, where the text field and the voice picker write their
 * changes straight back into this action's fields.
 */
package app.actions.apple;

import app.core.action.BaseAction;
import app.core.dialogs.AlertDialogs;
import app.core.model3.StringStore;
import app.core.tagedit.InsertTextField;
import app.core.theme.ColorScheme.ColorPalette;
import app.events2.ColorUtil;
import app.events2.VariableResolver;

import java.awt.Color;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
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

public class AppleSpeechAction extends BaseAction {
    /**
     * Null until fromJson reads a text key or the user edits the field in buildPane.
     */
    private String text;
    /**
     * Compared to "default" without regard to case, so any casing of this value leaves out the
     * voice clause.
     */
    private String voice = "Default";

    @Override
    public final void execute(StringStore source){
        // String.valueOf turns a null result from resolve into the four letters "null", so the
        // script always gets a string.
        String spoken = String.valueOf(VariableResolver.resolve(text, source));
        // For example, the spoken text Say "hi" produces the script say "Say \"hi\"".
        String script = "say \"" + escapeAppleScript(spoken) + "\"";
        if(!voice.equalsIgnoreCase("default")){
            //Select voice
            script+= " using \"" + escapeAppleScript(voice) +"\"";
        }
        // Only the boolean result of this call is used here: false brings up the alert, and true
        // does nothing more.
        boolean available = AlertDialogs.isAppleScriptAvailable(script);
        if(!available){
            AlertDialogs.showAlert("No Apple Script found",
                    "Apple functions can only be used when AppleScript is installed on your mac. Please install AppleScript.");
        }
    }

    // Escapes backslashes and quotes so the value stays inside the AppleScript string literal
    private static String escapeAppleScript(String value) {
        // Backslashes are escaped first, so the backslashes added in front of quotes are not
        // doubled again. For example, a"b\c first becomes a"b\\c and then a\"b\\c.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    public final void setVoice(String f){
        voice = f;
    }

    @Override
    public final String toJsonString() {
        return toJsonObject().toString();
    }

    @Override
    public final JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        // The type value here is the same as the one getType returns, and "kV" is the key that
        // fromJson reads back for the voice.
        jsonObject.put("KEY_TYPE", "KEY_APPLE_TEXT_TO_SPEECH_SPECIAL");
        jsonObject.put("KEY_APPLE_TEXT_TO_SPEECH_STRING", text);
        jsonObject.put("kV", voice);
        return jsonObject;
    }

    @Override
    public final void fromJson(String actionString) {
        // A missing text key leaves the current text as it is. The voice is always overwritten,
        // unlike the text.
        JSONObject obj = new JSONObject(actionString);
        if(obj.has("KEY_APPLE_TEXT_TO_SPEECH_STRING")){
            this.text = obj.getString("KEY_APPLE_TEXT_TO_SPEECH_STRING");
        }
        // A missing "kV" gives "Default", so execute then omits the voice clause.
        voice = obj.optString("kV", "Default");
    }

    @Override
    public final String getLegacyName() {
        // For example, the text hello gives "[Speech] hello", and a null text gives "[Speech]
        // null".
        return "[" + getDisplayName() + "] " + getRawName();
    }

    @Override
    public final String getDisplayName() {
        return "Speech";
    }

    @Override
    public final String getRawName() {
        return text;
    }

    @Override
    public final Color getThemeColor() {
        return ColorPalette.primary(8);
    }

    @Override
    public final Color getAccentColor() {
        return ColorPalette.accent(8);
    }

    @Override
    public final boolean isEdit() {
        return false;
    }

    @Override
    public final String getType() {
        return "KEY_APPLE_TEXT_TO_SPEECH_SPECIAL";
    }

    @Override
    public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
        // A final alias, so the anonymous listener and handler below can write this action's
        // fields.
        final AppleSpeechAction action = this;
        final String backgroundColorHex = ColorUtil.toHex(action.getThemeColor());
        final String mainColor = ColorUtil.toHex(action.getAccentColor());
        final HBox keyPane = new HBox(0.0);
        final Label prefix = new Label(action.getDisplayName());
        // Only the left corners use the caller's radii, because this label starts the row.
        prefix.setStyle("-fx-background-color: " + backgroundColorHex + ";-fx-background-radius: "+radiusTopLeft + " 0 0 "+radiusBottomLeft+"; " +
                "-fx-pref-height: 36px;" +
                "-fx-padding: 0 0 0 20;" +
                "-fx-text-fill: #ffffff;");
        keyPane.getChildren().add(prefix);

        final StackPane keyCombination = new StackPane();
        keyCombination.setStyle("-fx-background-color: " + backgroundColorHex + ";" +
                "	-fx-pref-height: 36px;" +
                "-fx-padding: 0 10 0 10;" +
                "-fx-background-radius: 0 0 0 0;" +
                "-fx-text-fill: #ffffff;");
        final InsertTextField keyCombinationField = new InsertTextField();
        keyCombinationField.setColors(mainColor, backgroundColorHex);
        // Each edit to the field is copied into text, so the action always holds what the field
        // shows.
        keyCombinationField.getTextField().textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observableValue, String s, String t1) {
                if(!s.equals(t1)){
                    action.text = t1;
                }
            }
        });
        // Fills the field with the stored text.
        keyCombinationField.setText(this.text);
        keyCombination.getChildren().add(keyCombinationField);
        keyPane.getChildren().add(keyCombination);

        final Label usingPrefixValue = new Label("using voice");
        usingPrefixValue.setStyle("-fx-background-color: " + backgroundColorHex + ";" +
                "-fx-background-radius: 0 0 0 0; " +
                "-fx-pref-height: 36px;" +
                "-fx-padding: 0 0 0 0;"+
                "-fx-text-fill: #ffffff;");
        keyPane.getChildren().add(usingPrefixValue);

        final StackPane usingPicker = new StackPane();
        // The right corners are rounded by 10, because this picker closes the row.
        usingPicker.setStyle("-fx-background-color: " + backgroundColorHex + ";" +
                "	-fx-pref-height: 36px;" +
                "-fx-padding: 0 10 0 10;" +
                "-fx-background-radius: 0 10 10 0;" +
                "-fx-text-fill: #ffffff;");
        // Voice choices come from AppleActionRepository. A chosen item is stored by its getName
        // value, which later becomes the voice clause in execute.
        ComboBox<ActionStore> voiceBox = new ComboBox<ActionStore> ();
        voiceBox.setStyle("-fx-background-color: " + mainColor + ";" +
                "-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;-fx-text-fill: #ffffff;");
        voiceBox.setCellFactory(item->{

            return new ListCell<ActionStore>(){
                @Override
                protected void updateItem(ActionStore obj, boolean empty) {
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
        voiceBox.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent actionEvent) {
                if(voiceBox.getValue()!=null){
                    action.setVoice(voiceBox.getValue().getName());
                }
            }
        });
        // Preselects the entry that matches the current voice before the full list is added.
        voiceBox.setValue(AppleActionRepository.getInstance().findByName(action.voice));
        voiceBox.getItems().addAll(AppleActionRepository.getInstance().getAll());
        usingPicker.getChildren().add(voiceBox);
        keyPane.getChildren().add(usingPicker);

        // All four children get the same top and bottom margins, so they line up in one row.
        HBox.setMargin(prefix,new Insets(marginTop,0,marginBottom,0));
        HBox.setMargin(usingPrefixValue,new Insets(marginTop,0,marginBottom,0));
        HBox.setMargin(keyCombination,new Insets(marginTop,0,marginBottom,0));
        HBox.setMargin(usingPicker,new Insets(marginTop,0,marginBottom,0));
        return keyPane;
    }
}
