/*
 * Stores, saves and runs an action that sets an effect on a single light, a room or a zone of a
 * bridge, and builds the editor row used to pick them. All state lives in the fields. fromJson and
 * toJsonObject move them to and from JSON, and execute turns them into one JSON body with an
 * "effect" key sent to a bridge URL. buildPane creates four combo boxes whose handlers write back
 * bridgeIp, sourceType, lightId and lightState. populateLights and selectLight read the bridge
 * found by bridgeIp and the current type, so those two fields must be set before they run.
 */
package app.hue.action;

import app.core.action.BaseAction;
import app.core.theme.ColorScheme.ColorPalette;
import app.core.model3.StringStore;
import app.core.log.Logger;
import app.events2.ActionSender;
import app.events2.ColorUtil;
import app.frames.Messages;
import app.cyronix.HueBridge;
import app.cyronix.HueBridges;
import app.cyronix.HueResource;

import java.awt.Color;
import java.util.HashSet;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

public class HueEffectAction extends BaseAction {

	/**
	 * Shared, mutable set holding the integers 0, 1, 4 and 5, filled once by the static block; as
	 * a HashSet its iteration order does not follow the order of adding.
	 */
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
	}

	/**
	 * Name shown in the light combo and in getRawName; execute sends lightId, not this name, and
	 * selectLight derives the id from a name.
	 */
	String lightName = "";
	private String lightId = "";
	/**
	 * Effect as picked in the state combo, "None" or "Colorloop"; execute lowercases it, so
	 * "Colorloop" is sent as "colorloop".
	 */
	private String lightState = "None";
	/**
	 * IP string used to look up the bridge; empty means no bridge chosen, which makes
	 * populateLights leave the light list empty.
	 */
	String bridgeIp = "";
	// 1 = light, 2 = room, 3 = zone
	int sourceType = 1;

	/**
	 * The combos are created only in buildPane; populateBridges, populateLights and selectLight
	 * dereference them, so these methods may only run after it.
	 */
	private ComboBox<String> bridgeCombo;

	ComboBox<String> typeCombo;
	ComboBox<String> lightCombo;
	ComboBox<String> stateCombo;

	public HueEffectAction() {
		putAttribute("link_ref", "hue-set-effect");
	}

	@Override
	public final void execute(StringStore pStringStore) {
		// An IP that is empty or not found falls back to the first known bridge, so the action
		// still runs on some bridge; only when there is no bridge at all does it log and stop.
		HueBridge bridge = HueBridges.findBridge(bridgeIp);
		if (bridge == null) {
			bridge = HueBridges.getFirstBridge();
		}
		if (bridge == null) {
			Logger.getInstance().logError("Philips Hue", "Could not retrieve bridge for given IP, please connect a Philip Hue Bridge to Control Deck or recreate the action and try again");
			return;
		}
		JSONObject obj = new JSONObject();
		// Each branch builds the same body, for example {"effect":"colorloop"}. A light goes to
		// the light state URL, while rooms and zones both go to the group action URL with lightId
		// as the group id. A sourceType other than 1, 2 or 3 sends nothing.
		if (sourceType == 1) {
			obj.put("effect", lightState.toLowerCase());
			ActionSender.send(HueBridges.lightStateUrl(bridge, lightId), obj.toString());
		} else if (sourceType == 2) {
			obj.put("effect", lightState.toLowerCase());
			ActionSender.send(HueBridges.groupActionUrl(bridge, lightId), obj.toString());
		} else if (sourceType == 3) {
			obj.put("effect", lightState.toLowerCase());
			ActionSender.send(HueBridges.groupActionUrl(bridge, lightId), obj.toString());
		}
	}

	@Override
	public final String toJsonString() {
		return toJsonObject().toString();
	}

	@Override
	public final JSONObject toJsonObject() {

		JSONObject obj = new JSONObject();
		// These keys must match the ones read in fromJson: "kB" carries bridgeIp and "kIEn"
		// carries the enabled flag.
		obj.put("KEY_TYPE", "HUE_LIGHT_EFFECT_ACTION");
		obj.put("kIEn", isEnabled());
		obj.put("KEY_LIGHT_NAME_VALUE", lightName);
		obj.put("KEY_LIGHT_STATE_VALUE", lightState);
		obj.put("KEY_LIGHT_ID_VALUE", lightId);
		obj.put("KEY_LIGHT_SOURCE_TYPE_VALUE", sourceType);
		obj.put("kB", bridgeIp);

		return obj;
	}

	@Override
	public final void fromJson(String jsonString) {

		// Every key is optional, so a field whose key is absent keeps its current value, such as
		// the defaults "None" and 1.
		JSONObject obj = new JSONObject(jsonString);
		if (obj.has("KEY_LIGHT_NAME_VALUE")) {
			lightName = obj.getString("KEY_LIGHT_NAME_VALUE");
		}
		if (obj.has("KEY_LIGHT_STATE_VALUE")) {
			lightState = obj.getString("KEY_LIGHT_STATE_VALUE");
		}
		if (obj.has("KEY_LIGHT_ID_VALUE")) {
			lightId = obj.getString("KEY_LIGHT_ID_VALUE");
		}
		if (obj.has("KEY_LIGHT_SOURCE_TYPE_VALUE")) {
			sourceType = obj.getInt("KEY_LIGHT_SOURCE_TYPE_VALUE");
		}
		if (obj.has("kB")) {
			bridgeIp = obj.getString("kB");
		}
		if (obj.has("kIEn")) {
			// The key is known to exist here, so the default of true applies only when its value
			// cannot be read as a boolean.
			boolean isEnabled = obj.optBoolean("kIEn", true);
			setEnabled(isEnabled);
		}
	}

	@Override
	public final String getLegacyName() {
		return "[" + getDisplayName() + "] " + getRawName();
	}

	public final void setLightState(String state){
		lightState = state;
	}

	@Override
	public final String getDisplayName() {
		// Joins the localized effect prefix with the localized type name; a sourceType outside 1
		// to 3 falls back to the fixed English text.
		if (sourceType == 1) {
			return Messages.getString("Action.Hue_effect_prefix") + " " + Messages.getString("Option.Hue_type_light");
		} else if (sourceType == 2) {
			return Messages.getString("Action.Hue_effect_prefix") + " " + Messages.getString("Option.Hue_type_room");
		} else if (sourceType == 3) {
			return Messages.getString("Action.Hue_effect_prefix") + " " + Messages.getString("Option.Hue_type_zone");
		}
		return "Set Effect";
	}

	@Override
	public final String getRawName() {
		// Any state other than "none", case ignored, is described as a colorloop. For example,
		// lightName "Desk" with state "Colorloop" gives "Desk to " followed by " a Colorloop".
		String name = lightState.equalsIgnoreCase("none") ? " None" : " a Colorloop";
		return lightName + " to " + name;
	}

	@Override
	public final Color getThemeColor() {
		return ColorPalette.themeColor(12);
	}

	@Override
	public final Color getAccentColor() {
		return ColorPalette.accentColor(12);
	}

	@Override
	public final boolean isEdit() {
		return true;
	}

	private void populateBridges() {
		// Rebuilds the list from each known bridge's IP. Only when the combo has no value does it
		// pick the first IP and copy it into bridgeIp, so an already chosen value is kept even if
		// it is not in the list.
		bridgeCombo.getItems().clear();
		for (HueBridge bridge : HueBridges.bridges) {
			bridgeCombo.getItems().add(bridge.getIp());
		}
		if (bridgeCombo.getValue() == null || bridgeCombo.getValue().isEmpty()) {
			if (bridgeCombo.getItems().size() > 0) {
				bridgeCombo.setValue(bridgeCombo.getItems().get(0));
				bridgeIp = bridgeCombo.getItems().get(0);
			}
		}
	}

	final void populateLights() {
		lightCombo.getItems().clear();
		// An empty bridgeIp leaves the list cleared; otherwise an IP that is not found falls back
		// to the first bridge, as in execute.
		if (bridgeIp.isEmpty()) {
			return;
		}
		HueBridge bridge = HueBridges.findBridge(bridgeIp);
		if (bridge == null) {
			bridge = HueBridges.getFirstBridge();
		}
		if (bridge == null) {
			return;
		}
		// sourceType picks lights, rooms or zones; any other value leaves the list empty.
		switch (sourceType) {
			case 1:
				for (HueResource light : bridge.getLights()) {
					lightCombo.getItems().add(light.name);
				}
				break;
			case 2:
				for (HueResource room : bridge.getRooms()) {
					lightCombo.getItems().add(room.name);
				}
				break;
			case 3:
				for (HueResource room : bridge.getZones()) {
					lightCombo.getItems().add(room.name);
				}
				break;
		}
	}

	// Looks up the id of the named resource for the selected type; nothing changes when no match is found
	void selectLight(String name) {
		// The branch is chosen by comparing the type combo's shown text with the localized type
		// names. sourceType is set together with lightId, so the two agree after a match. The
		// first resource whose name matches, case ignored, wins, so duplicate names resolve to the
		// earlier resource.
		if (typeCombo.getValue().equalsIgnoreCase(Messages.getString("Option.Hue_type_light"))) {
			for (HueResource res : HueBridges.findBridge(bridgeIp).getLights()) {
				if (res.name.equalsIgnoreCase(name)) {
					lightId = res.id;
					sourceType = 1;
					return;
				}
			}
		} else if (typeCombo.getValue().equalsIgnoreCase(Messages.getString("Option.Hue_type_room"))) {
			for (HueResource res : HueBridges.findBridge(bridgeIp).getRooms()) {
				if (res.name.equalsIgnoreCase(name)) {
					lightId = res.id;
					sourceType = 2;
					return;
				}
			}
		} else if (typeCombo.getValue().equalsIgnoreCase(Messages.getString("Option.Hue_type_zone"))) {
			for (HueResource res : HueBridges.findBridge(bridgeIp).getZones()) {
				if (res.name.equalsIgnoreCase(name)) {
					lightId = res.id;
					sourceType = 3;
					return;
				}
			}
		}
	}

	@Override
	public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {

		// self lets the anonymous handlers below write to this action's fields.
		final HueEffectAction self = this;
		final String bg = ColorUtil.toCssColor(getThemeColor());
		final String accent = ColorUtil.toCssColor(getAccentColor());
		final HBox hBox = new HBox();
		hBox.setSpacing(0);

		final Label label = new Label(self.getDisplayName());
		// Only the label takes the caller's left radii and only the last pane rounds the right
		// side, so the five children read as one rounded strip.
		label.setStyle("-fx-background-color: " + bg + ";" +
				"-fx-background-radius: " + radiusTopLeft + " 0 0 " + radiusBottomLeft + ";" +
				" -fx-pref-height: 36px;" +
				"-fx-padding: 0 0 0 20;-fx-text-fill: #ffffff;");
		hBox.getChildren().add(label);


		final StackPane stackPane = new StackPane();
		stackPane.setStyle("-fx-background-color: " + bg + ";" +
				"\t-fx-pref-height: 36px;" +
				"-fx-padding: 0 10 0 10;" +
				"-fx-background-radius: 0 0 0 0;" +
				"-fx-text-fill: #ffffff;");

		bridgeCombo = new ComboBox<>();
		bridgeCombo.setStyle("-fx-background-color: " + accent + ";-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;" +
				"-fx-text-fill: #ffffff;-fx-padding: 0 0 0 10;-fx-font-size: 13px;");

		bridgeCombo.setCellFactory((ListView<String> l) -> new ListCell<String>() {
			@Override
			protected final void updateItem(String item, boolean empty) {
				super.updateItem(item, empty);
				if (empty || item == null) {
					setText(null);
					setStyle(null);
				} else {
					setText(item);
					setGraphic(new ImageView(HueBridges.icon));
					setStyle("-fx-background-color: " + accent + ";");
				}
			}
		});
		// The button cell shows the chosen IP with the bridge icon but, unlike the list cells,
		// sets no background.
		bridgeCombo.setButtonCell(new ListCell<String>() {
			@Override
			protected final void updateItem(String item, boolean empty) {
				super.updateItem(item, empty);
				if (empty || item == null) {
					setText(null);
					setStyle(null);
				} else {
					setText(item);
					setGraphic(new ImageView(HueBridges.icon));
				}
			}
		});
		bridgeCombo.setOnAction(new EventHandler<>() {
			public final void handle(final ActionEvent e) {
				// The old bridge's lightId is dropped; the shown name is looked up on the picked
				// bridge, and stays without an id until a light of it is chosen.
				self.bridgeIp = self.bridgeCombo.getValue();
				self.lightId = "";
				self.populateLights();
				self.selectLight(self.lightName);
			}
		});
		bridgeCombo.setValue(bridgeIp);
		stackPane.getChildren().add(bridgeCombo);
		hBox.getChildren().add(stackPane);


		final StackPane stackPane2 = new StackPane();
		stackPane2.setStyle("-fx-background-color: " + bg + ";" +
				"\t-fx-pref-height: 36px;" +
				"-fx-padding: 0 10 0 10;" +
				"-fx-background-radius: 0 0 0 0;" +
				"-fx-text-fill: #ffffff;");

		typeCombo = new ComboBox<>();
		typeCombo.setStyle("-fx-background-color: " + accent + ";-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;" +
				"-fx-text-fill: #ffffff;-fx-font-size: 13px;");

		typeCombo.setCellFactory((ListView<String> l) -> new ListCell<>() {
			@Override
			protected final void updateItem(String item, boolean empty) {
				super.updateItem(item, empty);
				if (empty || item == null) {
					setText(null);
					setStyle(null);
				} else {
					setText(item);
					setStyle("-fx-background-color: " + accent + ";");
				}
			}
		});
		// Changing the type refills the light list for that type and drops the old type's lightId
		// until a name is picked.
		typeCombo.setOnAction(new EventHandler<>() {
			public final void handle(final ActionEvent e) {
				self.sourceType = HueResource.typeIdFromName(self.typeCombo.getValue());
				self.lightId = "";
				self.populateLights();
			}
		});

		// These items are the same localized strings that selectLight compares against; if
		// typeName gives no usable value, the combo falls back to the light type.
		typeCombo.getItems().add(Messages.getString("Option.Hue_type_light"));
		typeCombo.getItems().add(Messages.getString("Option.Hue_type_room"));
		typeCombo.getItems().add(Messages.getString("Option.Hue_type_zone"));
		typeCombo.setValue(HueResource.typeName(sourceType));
		if (typeCombo.getValue() == null || typeCombo.getValue().isEmpty()) {
			typeCombo.setValue(Messages.getString("Option.Hue_type_light"));
		}
		stackPane2.getChildren().add(typeCombo);
		hBox.getChildren().add(stackPane2);


		final StackPane stackPane3 = new StackPane();
		stackPane3.setStyle("-fx-background-color: " + bg + ";" +
				"\t-fx-pref-height: 36px;" +
				"-fx-padding: 0 10 0 10;" +
				"-fx-background-radius: 0 0 0 0;" +
				"-fx-text-fill: #ffffff;");

		lightCombo = new ComboBox<>();
		lightCombo.setStyle("-fx-background-color: " + accent + ";-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;" +
				"-fx-text-fill: #ffffff;-fx-font-size: 13px;");

		lightCombo.setCellFactory((ListView<String> l) -> new ListCell<>() {
			@Override
			protected final void updateItem(String item, boolean empty) {
				super.updateItem(item, empty);
				if (empty || item == null) {
					setText(null);
					setStyle(null);
				} else {
					setText(item);
					setStyle("-fx-background-color: " + accent + ";");
				}
			}
		});
		lightCombo.setOnAction(new LightSelectionHandler(self));
		lightCombo.setValue(self.lightName);
		stackPane3.getChildren().add(lightCombo);
		hBox.getChildren().add(stackPane3);


		final StackPane stackPane4 = new StackPane();
		stackPane4.setStyle("-fx-background-color: " + bg + ";" +
				"\t-fx-pref-height: 36px;" +
				"-fx-padding: 0 10 0 10;" +
				"-fx-background-radius: 0 10 10 0;" +
				"-fx-text-fill: #ffffff;");

		stateCombo = new ComboBox<>();
		stateCombo.setStyle("-fx-background-color: " + accent + ";-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;" +
				"-fx-text-fill: #ffffff;-fx-font-size: 13px;");

		stateCombo.setCellFactory((ListView<String> l) -> new ListCell<String>() {
			@Override
			protected final void updateItem(String item, boolean empty) {
				super.updateItem(item, empty);
				if (empty || item == null) {
					setText(null);
					setStyle(null);
				} else {
					setText(item);
					setStyle("-fx-background-color: " + accent + ";");
				}
			}
		});
		stateCombo.setOnAction(new StateSelectionHandler(self));
		stateCombo.getItems().clear();
		stateCombo.getItems().add("None");
		stateCombo.getItems().add("Colorloop");
		stateCombo.setValue(lightState);
		stackPane4.getChildren().add(stateCombo);
		hBox.getChildren().add(stackPane4);


		// All five children get the same top and bottom margins from the caller, so they line up
		// vertically.
		HBox.setMargin(label, new Insets(marginTop, 0, marginBottom, 0));
		HBox.setMargin(stackPane, new Insets(marginTop, 0, marginBottom, 0));
		HBox.setMargin(stackPane2, new Insets(marginTop, 0, marginBottom, 0));
		HBox.setMargin(stackPane3, new Insets(marginTop, 0, marginBottom, 0));
		HBox.setMargin(stackPane4, new Insets(marginTop, 0, marginBottom, 0));


		// Filled last because populateLights clears lightCombo, which only exists once the combos
		// above are built; populateBridges may also set bridgeIp from the first bridge before
		// populateLights reads it.
		self.populateBridges();
		self.populateLights();

		return hBox;
	}
}
