/*
 * Acts as an event condition that fires when one button on one device reaches a chosen on or off
 * state. calculate checks an ObsStateTrigger's position, device id and state against the pressed
 * control, the connection selected in the UI and the stored state. The boolean state is saved to
 * JSON and edited with an On/Off combo box; picking a value writes state and passes the inherited
 * link to updateLink.
 */
package app.events.obs;

import app.core.action.BaseAction;
import app.core.model.Option;
import app.core.connection.DeviceConnection;
import app.core.model3.ActionContext;
import app.core.model3.Position;
import app.core.model3.StringStore;
import app.core.triggers.obs.ObsStateTrigger;
import app.core.theme.ColorScheme.ColorPalette;
import app.events2.ColorUtil;
import app.frames.Messages;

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

public class OnButtonChangeEvent extends BaseAction {

    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
    /**
     * The state this event waits for: true means On and false means Off. It stays false until it
     * is loaded or chosen.
     */
    private boolean state = false;
    /**
     * Reassigned by every buildPane call, so it refers to the most recently built row.
     */
    ComboBox<String> combo;

    // contexts in which this event may be used
    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
    }

    /**
     * Every instance gets the same link_ref property at construction.
     */
    public OnButtonChangeEvent() {
        setProperty("link_ref", "when-button-state-changes");
    }


    @Override
    public void execute(StringStore stringStore) {

    }

    // returns 1 to execute, 2 to ignore
    @Override
    public int calculate(Option conditional, ActionContext eventData, int controlId, int keyCode, StringStore stringStore, DeviceConnection selectedConnectionFromUi) {
        // Any other kind of conditional falls through to 2. A match needs every check to pass: the
        // trigger's position equals a Position built from controlId and keyCode, a connection is
        // selected, and its device id equals the trigger's, ignoring case. Only then is the
        // trigger's state compared with state. For example, a trigger reporting true matches only
        // when state is true (On).
        if (conditional instanceof ObsStateTrigger) {
            ObsStateTrigger trigger = (ObsStateTrigger) conditional;

            if (trigger.getPosition().sameAs(new Position(controlId, keyCode)) &&
                    selectedConnectionFromUi != null && selectedConnectionFromUi.getDeviceId().equalsIgnoreCase(trigger.getDeviceId())) {
                boolean triggerState = trigger.getState();

                if (triggerState == state) {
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
    public JSONObject toJsonObject() {
        // KEY_STATE_TRUEFALSE holds the boolean that fromJson reads back; KEY_TYPE marks the kind
        // of event.
        JSONObject obj = new JSONObject();
        obj.put("KEY_TYPE", "ON_BUTTON_STATE_CHANGE");
        obj.put("KEY_STATE_TRUEFALSE", state);
        return obj;
    }

    @Override
    public void fromJson(String json) {
        JSONObject jsonObject = new JSONObject(json);
        // A missing key keeps the current value. getBoolean throws a JSONException if the key
        // holds anything other than a boolean or a "true"/"false" string.
        if (jsonObject.has("KEY_STATE_TRUEFALSE")) {
            state = jsonObject.getBoolean("KEY_STATE_TRUEFALSE");
        }
    }

    @Override
    public String getLegacyName() {
        return "[" + getDisplayName() + "] " + getRawName();
    }

    @Override
    public String getDisplayName() {
        return "On Button State Change";
    }

    @Override
    public String getRawName() {
        // The leading space carries into getLegacyName, giving "[On Button State Change]  ON" with
        // two spaces.
        if (state) {
            return " ON";
        } else {
            return " OFF";
        }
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


    public boolean getState() {
        return state;
    }

    /**
     * Changes only the field; a combo that is already built keeps its displayed value.
     */
    public void setState(boolean state) {
        this.state = state;
    }

    @Override
    public Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
        String black = ColorUtil.toHex(ColorPalette.getThemeColor(0));
        String white = ColorUtil.toHex(ColorPalette.getAccentColor(0));

        // A new row is built on every call. Fixed min, pref and max heights of 36px keep both
        // cells the same height.
        HBox container = new HBox(0);
        Label titleLabel = new Label(Messages.getString("OnButtonChangeEvent.prefix"));
        titleLabel.setStyle("-fx-background-color: " + black + ";" +
                "-fx-background-radius: 10 0 0 0; " +
                "-fx-pref-height: 36px; -fx-min-height: 36px; -fx-max-height: 36px;" +
                "-fx-padding: 0 0 0 20;" +
                "-fx-text-fill: #ffffff;");
        container.getChildren().add(titleLabel);

        StackPane inputPane = new StackPane();
        inputPane.setStyle("-fx-background-color: " + black + "; " +
                "-fx-pref-height: 36px; -fx-min-height: 36px; -fx-max-height: 36px;" +
                "-fx-padding: 0 10 0 10;" +
                "-fx-background-radius: 0 10 0 0;" +
                "-fx-text-fill: #ffffff;");
        combo = new ComboBox<>();
        combo.setStyle("-fx-background-color: " + white + ";" +
                "-fx-background-radius: 10 10 10 10;" +
                "-fx-border-width: 0px;" +
                "-fx-text-fill: #ffffff;" +
                "-fx-font-size: 13px;");
        // Cells that show a value get the accent background. Empty cells reset their text and
        // style because ListCell instances are reused for different items.
        combo.setCellFactory(new Callback<ListView<String>, ListCell<String>>() {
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
        combo.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent arg0) {
                // "On" gives true and "Off" gives false, since "Off" does not start with "On".
                state = combo.getSelectionModel().getSelectedItem().startsWith("On");
                updateLink(link);
            }
        });
        // The value is set before the items are added. A ComboBox value need not be one of its
        // items, so the saved state shows either way.
        combo.setValue((state) ? "On" : "Off");
        combo.getItems().add("On");
        combo.getItems().add("Off");
        inputPane.getChildren().add(combo);
        container.getChildren().add(inputPane);

        // Only the vertical margins come from the caller; the side insets are zero so the label
        // and combo cells touch.
        HBox.setMargin(titleLabel, new Insets(marginTop, 0, marginBottom, 0));
        HBox.setMargin(inputPane, new Insets(marginTop, 0, marginBottom, 0));

        return container;
    }

}
