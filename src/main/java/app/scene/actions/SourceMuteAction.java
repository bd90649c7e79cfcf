/*
 * Defines an action that sets the mute state of one audio source through the shared SceneManager,
 * along with the row a user edits it in. Its only settings are the chosen source and an integer
 * state. fromJson and toJsonObject carry these settings together with the enabled flag, and
 * execute sends them on. buildPane creates two combo boxes whose handlers write back into the same
 * fields, so an edit in the row changes what the next execute and the next save use.
 */
package app.scene.actions;

import app.core.action.BaseAction;
import app.core.model3.StringStore;
import app.core.theme.ColorScheme;
import app.events2.ColorUtil;
import app.frames.Messages;
import app.integrations.streaming.streamlabs.SceneManager;
import app.integrations.streaming.streamlabs.SourceRef;

import java.awt.Color;
import java.util.HashSet;

import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.util.Callback;

import org.json.JSONObject;

/**
 * Used to set the mute state of an audio source.
 */

public class SourceMuteAction extends BaseAction {

    /**
     * The static block below adds four integer codes to this set when the class loads; because the
     * set is public and mutable, other code can read or extend it.
     */
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    /**
     * Starts as a default-constructed SourceRef, so execute, getRawName and buildPane have an
     * object to call before setSource or fromJson supplies one.
     */
    private SourceRef source = new SourceRef();
    // 1 = muted, 2 = unmuted, anything else = toggle
    private int state = 2;

    /**
     * Stores the link_ref attribute for this action kind; no other setup happens at construction.
     */
    public SourceMuteAction() {
        putAttribute("link_ref", "sldesktop-mute-volume");

    }


    /**
     * Sends mute=false only when state is 2; every other value sends mute=true. The source is
     * addressed by its resource id, not its name.
     */
    @Override
    public final void execute(StringStore context) {
        boolean mute = true;
        if (state == 2) {
            mute = false;
        }
        SceneManager.getInstance().setMuted(source.getResourceId(), mute);
    }

    @Override
    public final String toJsonString() {
        return toJsonObject().toString();
    }

    /**
     * Writes the type tag, the enabled flag, the source as a nested object and the state number;
     * fromJson reads the same keys back.
     */
    @Override
    public final JSONObject toJsonObject() {
        JSONObject go = new JSONObject();
        go.put("KEY_TYPE", "NORNETIX_TOGGLE_SOURCE_MUTE_ACTION");
        go.put("kIEn", isEnabled());
        go.put("KEY_SOURCE", source.toJsonObject());
        go.put("KEY_STATE", state);
        return go;
    }


    /**
     * Each key is applied only when present, so a missing key keeps the current value. KEY_SOURCE
     * may be a bare string, which is wrapped as an object with a single name field before
     * SourceRef parses it, or it may be a nested object. getInt throws a JSONException when
     * KEY_STATE is not numeric.
     */
    @Override
    public final void fromJson(String jsonString) {
        JSONObject rp = new JSONObject(jsonString);
        if (rp.has("KEY_SOURCE")) {
            if (rp.get("KEY_SOURCE") instanceof String) {
                source = SourceRef.fromJsonObject(new JSONObject().put("name", rp.getString("KEY_SOURCE")));
            } else {
                source = SourceRef.fromJsonObject(rp.getJSONObject("KEY_SOURCE"));
            }
        }


        if (rp.has("KEY_STATE")) {
            state = rp.getInt("KEY_STATE");
        }
        if (rp.has("kIEn")) {
            // optBoolean falls back to true when the stored value is not a boolean.
            setEnabled(rp.optBoolean("kIEn", true));
        }
    }

    @Override
    public final String getLegacyName() {
        return "[" + getDisplayName() + "] " + getRawName();
    }


    /**
     * The name we display to the user
     */
    @Override
    public final String getDisplayName() {
        return "Streamlabs Desktop Volume";
    }

    @Override
    public final String getRawName() {
        // State 1 and state 2 get their own verbs, and any other value gets the toggle wording;
        // each form ends with the source name.
        if (state == 1) {
            return "Mute " + source.getName();
        } else if (state == 2) {
            return "Unmute " + source.getName();
        } else {
            return "Toggle Mute " + source.getName();
        }
    }

    @Override
    public final Color getThemeColor() {
        // Both colors use palette index 19, the same index that SourceVisibilityAction uses.
        return ColorScheme.ColorPalette.getPrimary(19);

    }

    @Override
    public final Color getAccentColor() {
        return ColorScheme.ColorPalette.getAccent(19);

    }

    public final void setSource(SourceRef ref) {
        source = ref;

    }

    public final void setState(int value) {
        state = value;

    }

    @Override
    public final boolean isEdit() {
        return false;
    }

    /**
     * buildPane replaces this box with a new one each time it runs, so the field always points at
     * the box in the most recently built row.
     */
    ComboBox<String> stateBox = new ComboBox<String>();


    ComboBox<SourceRef> sourceBox;

    @Override
    public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {

        // Builds one row: a left block with rounded left corners holding the mute/unmute box, a
        // label, and a right block with rounded right corners holding the source box.
        HBox hbox = null;
        SourceMuteAction action = this;
        String colorString = ColorUtil.toHex(action.getThemeColor());
        String accentString = ColorUtil.toHex(action.getAccentColor());
        {// hbox
            hbox = new HBox(0.0f);

            StackPane addInNameContainer = new StackPane();
            addInNameContainer.setStyle("-fx-background-color: " + colorString + ";" + "\t" +
                    "-fx-pref-height: 36px;" + "-fx-padding: 0 10 0 10;" + "-fx-background-radius: 10 0 0 10;" + "-fx-text-fill: #ffffff;");


            action.stateBox = new ComboBox<String>();
            action.stateBox.setStyle("-fx-background-color: " + accentString + ";" +
                    "-fx-background-radius: 10 10 10 10;" +
                    "-fx-border-width: 0px;-fx-text-fill: #ffffff;" +
                    "-fx-font-size: 13px;");

            // Each popup cell shows its text on the accent color; empty or null cells clear both
            // text and style, so a reused cell does not keep an old entry.
            action.stateBox.setCellFactory(
                    new Callback<ListView<String>, ListCell<String>>() {
                        @Override
                        public final ListCell<String> call(ListView<String> p) {
                            return new ListCell<String>() {

                                @Override
                                protected void updateItem(String item, boolean empty) {
                                    super.updateItem(item, empty);
                                    if (item == null || empty) {
                                        setText(null);
                                        setStyle(null);
                                        return;
                                    }


                                    setText(item);

                                    setStyle("-fx-background-color: " + accentString + ";");


                                }
                            };
                        }
                    }

            );

            // Any value other than the unmute text, compared case-insensitively, stores state 1;
            // the box only offers mute and unmute, so the handler writes 1 or 2.
            action.stateBox.setOnAction((ActionEvent e) -> {

                String comboValue = action.stateBox.getValue();
                int val = 1;
                if (comboValue.equalsIgnoreCase(Messages.getString("General.unmute"))) {
                    val = 2;
                }
                action.setState(val);

            });

            // State 1 selects mute, and every other state shows unmute. The action handler is
            // already installed and a ComboBox fires onAction when its value changes, so this
            // setValue also runs the handler and stores the matching 1 or 2.
            if (action.state == 1) {
                action.stateBox.setValue(Messages.getString("General.mute"));
            } else {
                action.stateBox.setValue(Messages.getString("General.unmute"));
            }

            // The items are added after the value is set; a ComboBox can show a value that is not
            // in its list.
            action.stateBox.getItems().add(Messages.getString("General.mute"));
            action.stateBox.getItems().add(Messages.getString("General.unmute"));


            addInNameContainer.getChildren().add(action.stateBox);
            hbox.getChildren().add(addInNameContainer);


            Label vLabel = new Label(Messages.getString("NornetixToggleMuteVolumeAction.audio_source_prefix"));
            vLabel.setStyle("-fx-background-color: " + colorString + ";" +
                    "-fx-pref-height: 36px;" +
                    "-fx-padding: 0 0 0 0;" +
                    "-fx-text-fill: #ffffff;");
            hbox.getChildren().add(vLabel);


            StackPane audioSourcesContainer = new StackPane();
            audioSourcesContainer.setStyle("-fx-background-color: " + colorString + ";" + "\t" +
                    "-fx-pref-height: 36px;" + "-fx-padding: 0 10 0 10;" + "-fx-background-radius: 0 10 10 0;" + "-fx-text-fill: #ffffff;");


            action.sourceBox = new ComboBox<SourceRef>();
            action.sourceBox.setStyle("-fx-background-color: " + accentString + ";" +
                    "-fx-background-radius: 10 10 10 10;" +
                    "-fx-border-width: 0px;-fx-text-fill: #ffffff;" +
                    "-fx-font-size: 13px;");

            action.sourceBox.setCellFactory(
                    new Callback<ListView<SourceRef>, ListCell<SourceRef>>() {
                        @Override
                        public final ListCell<SourceRef> call(ListView<SourceRef> p) {
                            return new ListCell<SourceRef>() {

                                @Override
                                protected void updateItem(SourceRef item, boolean empty) {
                                    super.updateItem(item, empty);
                                    if (item == null || empty) {
                                        setText(null);
                                        setStyle(null);
                                        return;
                                    }


                                    setText(item.toString());

                                    setStyle("-fx-background-color: " + accentString + ";");


                                }
                            };
                        }
                    }

            );
            // This handler is installed before the setValue below, so selecting the saved source
            // also fires it.
            action.sourceBox.setOnAction(new MuteSourceChangeHandler(action));

            action.sourceBox.setValue(action.source);

            // Fills the list with the sources SceneManager currently reports; the saved source
            // stays selected even if it is not among them.
            action.sourceBox.getItems().addAll(SceneManager.getInstance().getSources());

            audioSourcesContainer.getChildren().add(action.sourceBox);
            hbox.getChildren().add(audioSourcesContainer);


            {// apply margins
                // Only top and bottom margins are set, so the three pieces sit flush against each
                // other horizontally.
                Insets insets = new Insets(marginTop, 0.0, marginBottom, 0.0);
                HBox.setMargin(vLabel, insets);
                HBox.setMargin(audioSourcesContainer, insets);
                HBox.setMargin(addInNameContainer, insets);
            }
        }
        return hbox;
    }


}
