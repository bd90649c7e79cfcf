/*
 * Action that holds one on/off flag, saves it to JSON and loads it back, and shows it in an editor
 * row. buildPane lays out a label and a combo box offering "On" and "Off". Picking an entry
 * rewrites the flag and calls updateLink, and dispose later empties and drops that combo box.
 * getRawName turns the flag into the " ON" or " OFF" text that getLegacyName appends to the
 * display name.
 */
package app.action.customstate;

import app.core.action.BaseAction;
import app.core.model3.StringStore;
import app.core.theme.ColorScheme.ColorPalette;
import app.events2.ColorUtil;
import app.frames.Messages;

import java.awt.Color;
import java.util.HashSet;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

public class SetButtonStateAction extends BaseAction {
	/**
	 * Four integer codes, added once when the class loads; the set is public and mutable.
	 */
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<Integer>();

	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
	}

	public SetButtonStateAction() {
		super();
		this.putAttribute("link_ref", "set_button_state");
	}

	@Override
	public final void dispose() {
		// Null when buildPane never ran. Clearing the items and the cell factory and then nulling
		// the field drops this action's hold on the control and its cells.
		if(comboBox != null) {
			comboBox.getItems().clear();
			comboBox.setCellFactory(null);
			comboBox = null;
		}
		
		super.dispose();
	}
	
	@Override
	public final void execute(StringStore basePoint) {

	}

	@Override
	public final String toJsonString() {
		return this.toJsonObject().toString();
	}

	@Override
	public final JSONObject toJsonObject() {
		JSONObject json = new JSONObject();

		json.put("KEY_TYPE", "LOGIC_SET_BUTTON_STATE_ACTION");
		json.put("kIEn", this.isEnabled());
		json.put("KEY_STATE_TRUEFALSE", state);

		return json;
	}

	@Override
	public final void fromJson(String jsonString) {
		JSONObject json = new JSONObject(jsonString);

		// Each key is optional, and a missing key keeps the current value, so an object holding
		// only KEY_TYPE leaves state false on a new instance; getBoolean throws when the value
		// cannot be read as a boolean.
		if (json.has("KEY_STATE_TRUEFALSE"))
			this.state = json.getBoolean("KEY_STATE_TRUEFALSE");

		// optBoolean falls back to enabled when the key holds something that cannot be read as a
		// boolean.
		if (json.has("kIEn"))
			this.setEnabled(json.optBoolean("kIEn", true));
	}

	@Override
	public final String getLegacyName() {
		// With state true this yields "[Set Button State]  ON", with two spaces because
		// getRawName's suffix already starts with one.
		return "[" + this.getDisplayName() + "] " + this.getRawName();
	}

	@Override
	public final String getDisplayName() {
		return "Set Button State";
	}

	@Override
	public final String getRawName() {
		String suffix = " OFF";
		if (state)
			suffix = " ON";

		return suffix;
	}

	@Override
	public final Color getThemeColor() {
		return ColorPalette.themeColor(1);
	}

	@Override
	public final Color getAccentColor() {
		return ColorPalette.accentColor(1);
	}

	@Override
	public final boolean isEdit() {
		return false;
	}

	private boolean state = false;

	/** State change */
	ComboBox<String> comboBox;

	public final boolean getState() {
		return state;
	}

	public final void setState(boolean state) {
		this.state = state;
	}

	@Override
	public final int getThemeIndex() {
		return 17;
	}

	@Override
	public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
	    final String color = ColorUtil.toHex(ColorPalette.themeColor(1));
	    final String accent = ColorUtil.toHex(ColorPalette.accentColor(1));

	    container = new HBox(0);

	    Label setState = new Label(Messages.getString("LogicSetButtonState.prefix"));
	    setState.setStyle(
	        "-fx-background-color: "+color+";"+
	        "-fx-background-radius: "+radiusTopLeft+" 0 0 "+radiusBottomLeft+"; "+
	        "-fx-pref-height: 36px;"+
	        "-fx-padding: 0 0 0 20;"+
	        "-fx-text-fill: #ffffff;"
	    );
	    container.getChildren().add(setState);

	    StackPane selectStateContainer = new StackPane();
	    selectStateContainer.setStyle(
	        "-fx-background-color: "+color+";"+
	        "\t-fx-pref-height: 36px;"+
	        "-fx-padding: 0 10 0 10;"+
	        "-fx-background-radius: 0 10 10 0;"+
	        "-fx-text-fill: #ffffff;"
	    );

	    comboBox = new ComboBox<>();
	    comboBox.setStyle(
	        "-fx-background-color: "+accent+";"+
	        "-fx-background-radius: 10 10 10 10;"+
	        "-fx-border-width: 0px;"+
	        "-fx-text-fill: #ffffff;"+
	        "-fx-font-size: 13px;"
	    );

	    comboBox.setCellFactory(lv -> new ListCell<>() {
	        @Override
	        protected void updateItem(String item, boolean empty) {
	            super.updateItem(item, empty);
	            if (empty || item == null) {
	                setText(null);
	                setStyle(null);
	            } else {
	                setText(item);
	                // Filled cells take the accent background; empty or null cells reset both text
	                // and style because list cells are reused for other rows.
	                setStyle("-fx-background-color: " + accent + ";");
	            }
	        }
	    });
	    
        comboBox.setOnAction(new EventHandler<ActionEvent>() {
		    @Override
		    public void handle(ActionEvent event) {
		        // Any value other than exactly "On", including null, sets state to false.
		        state = "On".equals(comboBox.getValue());
		        updateLink(link);
		    }
		});
	    
	    // The handler is already attached, so this first value change fires it once; it re-derives
	    // the same state and calls updateLink. ComboBox accepts a value before its two items are
	    // added.
	    comboBox.setValue(state ? "On" : "Off");
	    comboBox.getItems().add("On");
	    comboBox.getItems().add("Off");
	    
	    selectStateContainer.getChildren().add(comboBox);

	    container.getChildren().add(selectStateContainer);

	    return container;
	}
}
