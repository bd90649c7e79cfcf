/*
 * Acts as an event condition on a named state, such as OBS recording, streaming, or the current or
 * previous scene, and fires when that state's value is or is not a chosen value. stateId picks the
 * watched state, state holds the value to compare, and isNotEqual inverts the test; all three are
 * saved to JSON. calculate matches an ObsStateTrigger by state id and asks VariableResolver
 * whether the value matches. buildPane picks the value editor from stateId: a combo of fixed
 * values, or for the two scene ids a dropdown that opens a picker of the connection's scene names.
 */
package app.events.obs;

import app.core.action.BaseAction;
import app.core.model.Option;
import app.core.connection.DeviceConnection;
import app.core.model3.ActionContext;
import app.core.model3.StringStore;
import app.core.tagedit.DropdownClickListener;
import app.core.tagedit.DropdownField;
import app.core.state.ObsStateTrigger;
import app.core.theme.ColorScheme.ColorPalette;
import app.events2.ColorUtil;
import app.events2.VariableResolver;
import app.events2.WindowUtil;
import app.frames.ListPickerDialog;
import app.frames.Messages;
import app.mainwindow.MainStage;
import app.obs.ObsConnection;

import java.util.HashSet;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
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

public class OnStateChangeEvent extends BaseAction {

    /**
     * Shared by every instance and filled once with ids 0, 1 and 3. Unlike the other two events in
     * this package, it also allows 3.
     */
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
    /**
     * The value compared against the watched state, for example "started" or a scene name. It
     * stays empty until loaded or chosen.
     */
    private String state = "";
    /**
     * Selects which state is watched; every comparison of it in this class ignores case.
     */
    private String stateId = "";
    /**
     * When true, the event fires on a mismatch instead of a match.
     */
    private boolean isNotEqual = false;
    /**
     * Both combos are reassigned when buildPane creates them; the two scene ids create only
     * stateCombo.
     */
    ComboBox<String> stateCombo;
    ComboBox<String> valueCombo;
    /**
     * Exists only after buildPane has taken a scene branch. openDialog uses it to place the picker
     * and to show the chosen scene.
     */
    private DropdownField button;

    // contexts in which this event may be used
    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(3);
    }

    @Override
    public void execute(StringStore stringStore) {

    }

    // returns 1 to execute, 2 to ignore
    @Override
    public int calculate(Option conditional, ActionContext eventData, int controlId, int keyCode, StringStore stringStore, DeviceConnection selectedConnectionFromUi) {
        // Triggers of any other type give 2. Triggers whose state id differs from stateId,
        // ignoring case, also give 2.
        if (conditional instanceof ObsStateTrigger) {
            ObsStateTrigger trigger = (ObsStateTrigger) conditional;

            String otherStateId = trigger.getStateId();
            if (stateId.equalsIgnoreCase(otherStateId)) {

                // The result is 1 exactly when the match result differs from isNotEqual. For
                // example, with state "started" and isNotEqual true, a resolver reporting no match
                // gives 1 and a match gives 2. The trigger's own id is passed here, which equals
                // stateId apart from case.
                boolean triggerState = VariableResolver.getInstance().matches(otherStateId, state, stringStore);

                if (triggerState && !isNotEqual) {
                    return 1;
                } else if (!triggerState && isNotEqual) {
                    return 1;
                }
            }

        }
        return 2;
    }

    @Override
    public String toJsonString() {
        return toJsonObject().toString();
    }

    @Override
    public String getType() {
        return "ON_STATE_CHANGE";
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject obj = new JSONObject();
        // Writes the three fields that fromJson reads back; KEY_TYPE is the same string getType
        // returns.
        obj.put("KEY_TYPE", "ON_STATE_CHANGE");
        obj.put("KEY_STATE", state);
        obj.put("KEY_IS_NOT_EQUAL", isNotEqual);
        obj.put("KEY_STATE_ID", stateId);
        return obj;
    }

    @Override
    public void fromJson(String json) {
        JSONObject jsonObject = new JSONObject(json);
        // Each key is optional and a missing one keeps the current value. JSON holding only
        // KEY_STATE_ID therefore leaves state empty and the test as "is".
        if (jsonObject.has("KEY_STATE")) {
            state = jsonObject.getString("KEY_STATE");
        }
        if (jsonObject.has("KEY_STATE_ID")) {
            stateId = jsonObject.getString("KEY_STATE_ID");
        }
        if(jsonObject.has("KEY_IS_NOT_EQUAL")) {
            isNotEqual = jsonObject.getBoolean("KEY_IS_NOT_EQUAL");
        }
    }

    @Override
    public String getLegacyName() {
        return "[" + getDisplayName() + "] " + getRawName();
    }


    @Override
    public String getDisplayName() {
        // Maps the four known ids to localized titles. Any other id, including the empty default,
        // gets the fixed English fallback. The same title heads the row in buildPane.
        if (stateId.equalsIgnoreCase("STATE_ID_ON_OBS_RECORDING_STATE")) {
            return Messages.getString("OnStateChangeEvent.on_obs_recording");
        } else if (stateId.equalsIgnoreCase("STATE_ID_ON_OBS_STREAMING_STATE")) {
            return Messages.getString("OnStateChangeEvent.on_obs_streaming");
        } else if (stateId.equalsIgnoreCase("STATE_ID_ON_OBS_SCENE_CHANGED")) {
            return Messages.getString("OnStateChangeEvent.on_obs_scene_change");
        } else if (stateId.equalsIgnoreCase("STATE_ID_ON_OBS_PREVIOUS_SCENE_CHANGED")) {
            return Messages.getString("OnStateChangeEvent.on_obs_previous_scene_change");
        }
        return "On state changes to";
    }

    @Override
    public String getRawName() {
        // With isNotEqual true and state "stopped" this yields " IS NOT stopped". For an unknown
        // id, getLegacyName then builds "[On state changes to]  IS NOT stopped".
        if (isNotEqual) {
            return " IS NOT " + state;
        }
        if (state == null) {
            return "";
        }
        return state;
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
        return true;
    }

    @Override
    public boolean isEventAction() {
        return true;
    }

    public String getState() {
        return state;
    }

    /**
     * The setters change only their fields; a row that is already built keeps its old values until
     * buildPane runs again.
     */
    public void setState(String state) {
        this.state = state;
    }

    public boolean getIsNotEqual() {
        return isNotEqual;
    }

    public void setIsNotEqual(boolean isNotEqual) {
        this.isNotEqual = isNotEqual;
    }

    public String getStateId() {
        return stateId;
    }

    public void setStateId(String stateId) {
        this.stateId = stateId;
    }

    /**
     * Must follow a buildPane call that took a scene branch, because button is used both for
     * positioning and in the callback. The picker lists the shared ObsConnection's scene names as
     * they are when it opens. Choosing one writes state and the button text.
     */
    final void openDialog() {
        String black = ColorUtil.toHex(ColorPalette.getThemeColor(0));
        String white = ColorUtil.toHex(ColorPalette.getAccentColor(0));
        ListPickerDialog dialog = new ListPickerDialog(400, 200, black, white, ObsConnection.getInstance().getSceneNames(), selectedItem -> {
            state = selectedItem;
            button.setText(selectedItem);
        });
        WindowUtil.positionBelow(dialog, button);
        dialog.initOwner(MainStage.instance);
        dialog.show();
    }

    @Override
    public Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
        String black = ColorUtil.toHex(ColorPalette.getThemeColor(0));
        String white = ColorUtil.toHex(ColorPalette.getAccentColor(0));

        // A new row is built on every call, in this order: title, the is/is not combo, an optional
        // scene label, and the value cell.
        HBox container = new HBox(0);
        Label titleLabel = new Label(getDisplayName());
        titleLabel.setStyle("-fx-background-color: " + black + ";" +
                "-fx-background-radius: 10 0 0 0; " +
                "-fx-pref-height: 36px;" +
                "-fx-padding: 0 0 0 20;" +
                "-fx-text-fill: #ffffff;");
        container.getChildren().add(titleLabel);

        StackPane isPane = new StackPane();
        isPane.setStyle("-fx-background-color: " + black + ";" +
                "\t-fx-pref-height: 36px;" +
                "-fx-padding: 0 10 0 10;" +
                "-fx-background-radius: 0 0 0 0;" +
                "-fx-text-fill: #ffffff;");
        stateCombo = new ComboBox<>();
        stateCombo.setStyle("-fx-background-color: " + white + ";" +
                "-fx-background-radius: 10 10 10 10;" +
                "-fx-border-width: 0px;" +
                "-fx-text-fill: #ffffff;" +
                "-fx-font-size: 13px;");
        // Cells that show a value get the accent background. Empty cells reset their text and
        // style because ListCell instances are reused.
        stateCombo.setCellFactory(new Callback<ListView<String>, ListCell<String>>() {
            @Override
            public ListCell<String> call(final ListView<String> param) {
                return new ListCell<String>() {
                    @Override
                    protected void updateItem(String str, boolean empty) {
                        super.updateItem(str, empty);
                        if (empty || str == null) {
                            this.setText(null);
                            this.setStyle(null);
                        } else {
                            this.setText(str);
                            this.setStyle("-fx-background-color: " + white + ";");
                        }
                    }
                };
            }
        });
        stateCombo.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent arg0) {
                // "is" gives false because it does not start with "is not"; "is not" gives true.
                isNotEqual = stateCombo.getSelectionModel().getSelectedItem().startsWith("is not");
                updateLink(link);
            }
        });
        // Set before the items exist; a ComboBox value need not be among its items, so the saved
        // choice still shows.
        stateCombo.setValue((isNotEqual) ? "is not" : "is");
        stateCombo.getItems().add("is");
        stateCombo.getItems().add("is not");
        isPane.getChildren().add(stateCombo);
        container.getChildren().add(isPane);

        // Both scene ids insert the same "scene changed to" label between the comparison and the
        // value. All other ids go straight to the value cell.
        if (stateId.equalsIgnoreCase("STATE_ID_ON_OBS_SCENE_CHANGED")) {
            Label titleLabel2 = new Label(Messages.getString("OnStateChangeEvent.scene_changed_to"));
            titleLabel2.setStyle("-fx-background-color: " + black + ";" +
                    "-fx-background-radius: 0 0 0 0; " +
                    "-fx-pref-height: 36px;" +
                    "-fx-padding: 0 0 0 0;" +
                    "-fx-text-fill: #ffffff;");
            container.getChildren().add(titleLabel2);

            HBox.setMargin(titleLabel2, new Insets(marginTop, 0, marginBottom, 0));
        }
        if (stateId.equalsIgnoreCase("STATE_ID_ON_OBS_PREVIOUS_SCENE_CHANGED")) {
            Label titleLabel2 = new Label(Messages.getString("OnStateChangeEvent.scene_changed_to"));
            titleLabel2.setStyle("-fx-background-color: " + black + ";" +
                    "-fx-background-radius: 0 0 0 0; " +
                    "-fx-pref-height: 36px;" +
                    "-fx-padding: 0 0 0 0;" +
                    "-fx-text-fill: #ffffff;");
            container.getChildren().add(titleLabel2);

            HBox.setMargin(titleLabel2, new Insets(marginTop, 0, marginBottom, 0));
        }

        StackPane valuePane = new StackPane();
        // This last cell carries the top-right rounded corner that closes the row.
        valuePane.setStyle("-fx-background-color: " + black + ";" +
                "\t-fx-pref-height: 36px;" +
                "-fx-padding: 0 10 0 10;" +
                "-fx-background-radius: 0 10 0 0;" +
                "-fx-text-fill: #ffffff;");

        // Ids other than the two scene ids get valueCombo, whose selection is copied into state.
        // The scene ids get a DropdownField that opens the scene picker instead.
        if (!stateId.equalsIgnoreCase("STATE_ID_ON_OBS_SCENE_CHANGED") && !stateId.equalsIgnoreCase("STATE_ID_ON_OBS_PREVIOUS_SCENE_CHANGED")) {
            valueCombo = new ComboBox<>();
            valueCombo.setStyle("-fx-background-color: " + white + ";" +
                    "-fx-background-radius: 10 10 10 10;" +
                    "-fx-border-width: 0px;" +
                    "-fx-text-fill: #ffffff;" +
                    "-fx-font-size: 13px;");
            valueCombo.setCellFactory(new Callback<ListView<String>, ListCell<String>>() {
                @Override
                public ListCell<String> call(final ListView<String> param) {
                    return new ListCell<String>() {
                        @Override
                        protected void updateItem(String str, boolean empty) {
                            super.updateItem(str, empty);
                            if (empty || str == null) {
                                this.setText(null);
                                this.setStyle(null);
                            } else {
                                this.setText(str);
                                this.setStyle("-fx-background-color: " + white + ";");
                            }
                        }
                    };
                }
            });
            valueCombo.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent arg0) {
                    state = valueCombo.getSelectionModel().getSelectedItem();

                    updateLink(link);
                }
            });
            // Shows the saved value before the options are filled in below, since a ComboBox value
            // need not match an item.
            valueCombo.setValue(state);
            valuePane.getChildren().add(valueCombo);
        } else {
            // Only this branch sets button, which openDialog depends on.
            button = new DropdownField(new DropdownClickListener() {
                @Override
                public void onClick(DropdownField dropdownField) {
                    openDialog();
                }
            });
            button.setColors(white, black);
            button.setText(state);
            valuePane.getChildren().add(button);
        }

        container.getChildren().add(valuePane);
        // Only the vertical margins come from the caller, so adjacent cells touch side by side.
        HBox.setMargin(titleLabel, new Insets(marginTop, 0, marginBottom, 0));
        HBox.setMargin(valuePane, new Insets(marginTop, 0, marginBottom, 0));
        HBox.setMargin(isPane, new Insets(marginTop, 0, marginBottom, 0));
        // Clearing first and then refilling by stateId gives six recording values or four
        // streaming values. For an id outside the listed four, the combo has no options but still
        // shows state as its value.
        if (valueCombo != null) {
            valueCombo.getItems().clear();
            if (stateId.equalsIgnoreCase("STATE_ID_ON_OBS_RECORDING_STATE")) {
                valueCombo.getItems().addAll("starting", "started", "stopping", "stopped", "paused", "resumed");
            } else if (stateId.equalsIgnoreCase("STATE_ID_ON_OBS_STREAMING_STATE")) {
                valueCombo.getItems().addAll("starting", "started", "stopping", "stopped");
            } else if (stateId.equalsIgnoreCase("STATE_ID_ON_OBS_SCENE_CHANGED")) {
                valueCombo.getItems().addAll(ObsConnection.getInstance().getSceneNames());
            } else if (stateId.equalsIgnoreCase("STATE_ID_ON_OBS_PREVIOUS_SCENE_CHANGED")) {
                valueCombo.getItems().addAll(ObsConnection.getInstance().getSceneNames());
            }
        }
        return container;
    }
}
