/*
 * Holds one Philips Hue alert setting (target light, room or zone, bridge address and a
 * None/Active state), sends it to a bridge as a JSON alert payload, saves and restores it as JSON,
 * and builds an editable row of combo boxes. buildPane creates the four boxes and wires handlers
 * that write the shared fields bridgeIp, sourceType, lightId, lightName and lightState, which
 * execute, toJsonObject and the name getters later read. refreshLights and selectLight dereference
 * combo boxes that only buildPane creates, so they are used from inside the built pane. The bridge
 * is looked up by address each time rather than kept.
 */
package app.hue.action;

import app.core.action.BaseAction;
import app.core.log.Logger;
import app.core.model3.StringStore;
import app.core.theme.ColorScheme;
import app.events2.ColorUtil;
import app.events2.ActionSender;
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
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

public class HueLightAlertAction extends BaseAction {

	// States in which this action may be used
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
	}

	/*-- Instance Data --*/

	String lightName = "";
	/**
	 * Bridge id of the chosen light or group; it stays empty until selectLight matches a name, and
	 * execute sends to it as is.
	 */
	private String lightId = "";
	/**
	 * Compared case-insensitively with "none"; any other text counts as an active alert.
	 */
	private String lightState = "None";

	/**
	 * An empty value makes refreshLights list nothing; when no bridge has this address, execute
	 * and refreshLights fall back to the first bridge.
	 */
	private String bridgeIp = "";
	// 1 = light, 2 = room, 3 = zone
	int sourceType = 1;
	
	/*-- UI Components --*/
	
	private ComboBox<String> bridgeBox;
	/**
	 * These boxes stay null until buildPane assigns them.
	 */
	ComboBox<String> typeBox;
	ComboBox<String> lightBox;
	ComboBox<String> stateBox;
	
	public HueLightAlertAction() {
		super();
		putAttribute("link_ref", "hue-set-alert");
	}

	@Override
	public final void execute(StringStore context) {
		// Falls back to the first known bridge when the stored address matches none, so an action
		// saved against a bridge that changed address still fires.
		HueBridge bridge;
		if ((bridge = HueBridges.findBridge(bridgeIp)) == null) {
			bridge = HueBridges.getFirstBridge();
		}
		if (bridge == null) {
			// Nothing is sent when no bridge exists at all.
			Logger.getInstance().logError("Philips Hue", "Could not retrieve bridge for given IP, please connect a Philip Hue Bridge to Panelhub or recreate the action and try again");
			return;
		}

		JSONObject payload = new JSONObject();
		// Maps the stored state to the alert value: "None" or "NONE" gives "none", while "Active"
		// or any other text gives "select".
		String value = lightState.toLowerCase().equalsIgnoreCase("none") ? "none" : "select";

		// Types 1 posts to the light's state URL, 2 and 3 post the same payload to the group
		// action URL, and any other type sends nothing.
		if (sourceType == 1) {
			payload.put("alert", value.toLowerCase());
			ActionSender.sendJson(HueBridges.lightStateUrl(bridge, lightId),
					payload.toString());
		} else if (sourceType == 2) {
			payload.put("alert", value.toLowerCase());
			ActionSender.sendJson(HueBridges.groupActionUrl(bridge, lightId),
					payload.toString());
		} else if (sourceType == 3) {
			payload.put("alert", value.toLowerCase());
			ActionSender.sendJson(HueBridges.groupActionUrl(bridge, lightId),
					payload.toString());
		}
	}

	@Override
	public final String toJsonString() {
		return toJsonObject().toString();
	}

	@Override
	public final JSONObject toJsonObject() {
		JSONObject data = new JSONObject();
		// Type tag written for the loader; fromJson never reads it back.
		data.put("KEY_TYPE", "HUE_LIGHT_ALERT_ACTION");

		data.put("kIEn", isEnabled());
		data.put("KEY_LIGHT_NAME_VALUE", lightName);
		data.put("KEY_LIGHT_STATE_VALUE", lightState);
		data.put("KEY_LIGHT_ID_VALUE", lightId);
		data.put("KEY_LIGHT_SOURCE_TYPE_VALUE", sourceType);
		data.put("kB", bridgeIp);

		return data;
	}
	
	@Override
	public final void fromJson(String jsonString) {
		// Each key is optional; a missing key leaves the field at its current value, so an empty
		// object keeps the defaults.
		final JSONObject data = new JSONObject(jsonString);

		if (data.has("KEY_LIGHT_NAME_VALUE")) {
			this.lightName = data.getString("KEY_LIGHT_NAME_VALUE");
		}

		if (data.has("KEY_LIGHT_STATE_VALUE")) {
			this.lightState = data.getString("KEY_LIGHT_STATE_VALUE");
		}

		if (data.has("KEY_LIGHT_ID_VALUE")) {
			this.lightId = data.getString("KEY_LIGHT_ID_VALUE");
		}

		if (data.has("KEY_LIGHT_SOURCE_TYPE_VALUE")) {
			this.sourceType = data.getInt("KEY_LIGHT_SOURCE_TYPE_VALUE");
		}

		if (data.has("kB")) {
			this.bridgeIp = data.getString("kB");
		}

		if (data.has("kIEn")) {
			// A present but non-boolean value enables the action, since optBoolean falls back to
			// true.
			this.setEnabled(data.optBoolean("kIEn", true));
		}
	}

	@Override
	public final String getLegacyName() {
		// Joins the bracketed display name with the raw name, for example "[<alert prefix> <light
		// type>] Desk to  Active".
		return "[" + getDisplayName() + "] " + getRawName();
	}

	public final void setLightState(String state) {
		this.lightState = state;
	}

	@Override
	public final String getDisplayName() {
		// A type outside 1 to 3 gets the fixed, untranslated label "Set Alert".
		if (sourceType == 1) {
			return Messages.getString("Action.Hue_alert_prefix") + " "
					+ Messages.getString("Option.Hue_type_light");
		} else if (sourceType == 2) {
			return Messages.getString("Action.Hue_alert_prefix") + " "
					+ Messages.getString("Option.Hue_type_room");
		} else if (sourceType == 3) {
			return Messages.getString("Action.Hue_alert_prefix") + " "
					+ Messages.getString("Option.Hue_type_zone");
		} else {
			return "Set Alert";
		}
	}

	@Override
	public final String getRawName() {
		// stateStr starts with a space, so name "Desk" and state "Active" give "Desk to  Active"
		// with two spaces.
		String stateStr = lightState.equalsIgnoreCase("none") ? " None" : " Active";
		return lightName + " to " + stateStr;
	}
	
	@Override
	public final Color getThemeColor() {
		return ColorScheme.ColorPalette.themeColor(12);
	}

	@Override
	public final Color getAccentColor() {
		return ColorScheme.ColorPalette.accentColor(12);
	}

	@Override
	public final boolean isEdit() {
		return true;
	}

	/*-- Util Functions --*/

	private void refreshBridges() {
		// Rebuilds the list from the bridges known right now, so bridges added since the last
		// build appear.
		bridgeBox.getItems().clear();
		for (HueBridge bridge : HueBridges.bridges) {
			bridgeBox.getItems().add(bridge.getIp());
		}

		if ((bridgeBox.getValue() == null
				|| bridgeBox.getValue().isEmpty()) && bridgeBox.getItems().size() > 0) {
			// Only when nothing is chosen and a bridge exists is the first one picked; bridgeIp is
			// set too so the field matches the shown value.
			bridgeBox.setValue(bridgeBox.getItems().get(0));
			bridgeIp = bridgeBox.getItems().get(0);
		}
	}

	final void refreshLights() {
		// The list is cleared first, so an empty address or missing bridge leaves it empty rather
		// than stale.
		lightBox.getItems().clear();
		if (bridgeIp.isEmpty()) {
			return;
		}

		HueBridge bridge;
		if ((bridge = HueBridges.findBridge(bridgeIp)) == null) {
			bridge = HueBridges.getFirstBridge();
		}
		if (bridge == null) {
			return;
		}

		// Fills the list with names of the kind given by sourceType; an unknown type leaves it
		// empty.
		switch (sourceType) {
			case 1:
				for (HueResource light : bridge.getLights()) {
					lightBox.getItems().add(light.name);
				}
				break;

			case 2:
				for (HueResource group : bridge.getRooms()) {
					lightBox.getItems().add(group.name);
				}
				break;

			case 3:
				for (HueResource group : bridge.getZones()) {
					lightBox.getItems().add(group.name);
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Finds the entry whose name matches case-insensitively on the bridge at bridgeIp, with no
	 * fallback bridge, and stores its id together with the matching sourceType. The kind is chosen
	 * by comparing the shown type text with the localized option labels. The first match wins, and
	 * when nothing matches lightId keeps its old value.
	 */
	private void selectLight(String name) {
		if (this.typeBox.getValue().equalsIgnoreCase(Messages.getString("Option.Hue_type_light"))) {
			HueBridge bridge = HueBridges.findBridge(bridgeIp);
			for (HueResource light : bridge.getLights()) {
				if (light.name.equalsIgnoreCase(name)) {
					this.lightId = light.id;
					this.sourceType = 1;
					break;
				}
			}
		} else if (this.typeBox.getValue().equalsIgnoreCase(Messages.getString("Option.Hue_type_room"))) {
			HueBridge bridge = HueBridges.findBridge(bridgeIp);
			for (HueResource group : bridge.getRooms()) {
				if (group.name.equalsIgnoreCase(name)) {
					this.lightId = group.id;
					this.sourceType = 2;
					break;
				}
			}
		} else if (this.typeBox.getValue().equalsIgnoreCase(Messages.getString("Option.Hue_type_zone"))) {
			HueBridge bridge = HueBridges.findBridge(bridgeIp);
			for (HueResource group : bridge.getZones()) {
				if (group.name.equalsIgnoreCase(name)) {
					this.lightId = group.id;
					this.sourceType = 3;
					break;
				}
			}
		}
	}

	/*-- Custom Pane Building --*/

	@Override
	public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
		// Fields are written through this reference from the anonymous handlers below.
		final HueLightAlertAction action = this;
		final String themeColor = ColorUtil.toHex(getThemeColor());
		final String accentColor = ColorUtil.toHex(action.getAccentColor());

		HBox root = new HBox(0);

		// Main Label
		Label title = new Label(action.getDisplayName());
		// Only the left corners are rounded here; actionPane rounds the right corners, so the five
		// parts read as one pill.
		title.setStyle("-fx-background-color: " + themeColor + ";" +
				"-fx-background-radius: "+radiusTopLeft+" 0 0 "+radiusBottomLeft+"; " +
				"-fx-pref-height: 36px;" +
				"-fx-padding: 0 0 0 20;" +
				"-fx-text-fill: #ffffff;");
		root.getChildren().add(title);

		// Bridge select
		StackPane bridgeSelectPane = new StackPane();
		bridgeSelectPane.setStyle("-fx-background-color: " + themeColor + ";" +
				"\t-fx-pref-height: 36px;" +
				"-fx-padding: 0 10 0 10;" +
				"-fx-background-radius: 0 0 0 0;" +
				"-fx-text-fill: #ffffff;");

		// A fresh box replaces any earlier one on each build, and the handlers write to this
		// action's fields.
		action.bridgeBox = new ComboBox<>();
		action.bridgeBox.setStyle(
				"-fx-background-color: "+accentColor+";"+
				"-fx-background-radius: 10 10 10 10;" +
				"-fx-border-width: 0px;" +
				"-fx-text-fill: #ffffff;" +
				"-fx-padding: 0 0 0 10;" +
				"-fx-font-size: 13px;");
		action.bridgeBox.setCellFactory(c -> new ListCell<String>() {
			@Override
			protected void updateItem(String ip, boolean empty) {
				super.updateItem(ip, empty);

				if (empty || ip == null) {
					this.setText(null);
					this.setStyle(null);
					return;
				}

				this.setText(ip);
				// A new ImageView is made per cell, since one JavaFX node can have only one
				// parent.
				this.setGraphic(new ImageView(HueBridges.icon));

				this.setStyle("-fx-background-color: " + accentColor + ";");
			}
		});
		action.bridgeBox.setButtonCell(new ListCell<String>() {
			@Override
			protected void updateItem(String ip, boolean empty) {
				super.updateItem(ip, empty);
				if (empty || ip == null) {
					this.setText(null);
					this.setStyle(null);
				} else {
					this.setText(ip);
					this.setGraphic(new ImageView(HueBridges.icon));
				}
			}
		});
		action.bridgeBox.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent t) {
				// The old bridge's lightId is dropped; the shown name is looked up on the picked
				// bridge, and stays without an id until a light of it is chosen.
				action.bridgeIp = action.bridgeBox.getValue();
				action.lightId = "";
				action.refreshLights();
				action.selectLight(action.lightName);
			}
		});
		// Shows the stored address before the list is filled; refreshBridges at the end keeps it
		// unless it is null or empty.
		action.bridgeBox.setValue(action.bridgeIp);
		bridgeSelectPane.getChildren().add(action.bridgeBox);

		root.getChildren().add(bridgeSelectPane);

		// Source Type
		StackPane sourceTypePane = new StackPane();
		sourceTypePane.setStyle("-fx-background-color: " + themeColor + ";" +
				"\t-fx-pref-height: 36px;" +
				"-fx-padding: 0 10 0 10;" +
				"-fx-background-radius: 0 0 0 0;" +
				"-fx-text-fill: #ffffff;");

		action.typeBox = new ComboBox<>();
		action.typeBox.setStyle(
				"-fx-background-color: "+accentColor+";"+
				"-fx-background-radius: 10 10 10 10;" +
				"-fx-border-width: 0px;" +
				"-fx-text-fill: #ffffff;"+
				"-fx-font-size: 13px;");
		action.typeBox.setCellFactory(c -> new ListCell<String>() {
			@Override
			protected void updateItem(String ip, boolean empty) {
				super.updateItem(ip, empty);

				if (empty || ip == null) {
					this.setText(null);
					this.setStyle(null);
					return;
				}

				this.setText(ip);

				this.setStyle("-fx-background-color: " + accentColor + ";");
			}
		});
		action.typeBox.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent t) {
				// Changing the type reloads the name list and drops the old type's lightId until a
				// new name is picked.
				action.sourceType = HueResource.typeIdFromName(action.typeBox.getValue());
				action.lightId = "";
				action.refreshLights();
			}
		});
		action.typeBox.getItems().add(Messages.getString("Option.Hue_type_light"));
		action.typeBox.getItems().add(Messages.getString("Option.Hue_type_room"));
		action.typeBox.getItems().add(Messages.getString("Option.Hue_type_zone"));
		// If typeName yields no text for the stored type, the check below falls back to the light
		// option.
		action.typeBox.setValue(HueResource.typeName(action.sourceType));
		if (action.typeBox.getValue() == null
				|| action.typeBox.getValue().isEmpty()) {
			action.typeBox.setValue(Messages.getString("Option.Hue_type_light"));
		}

		sourceTypePane.getChildren().add(action.typeBox);

		root.getChildren().add(sourceTypePane);

		// Light Name
		StackPane lightSelectPane = new StackPane();
		lightSelectPane.setStyle("-fx-background-color: " + themeColor + ";" +
				"\t-fx-pref-height: 36px;" +
				"-fx-padding: 0 10 0 10;" +
				"-fx-background-radius: 0 0 0 0;" +
				"-fx-text-fill: #ffffff;");

		action.lightBox = new ComboBox<>();
		action.lightBox.setStyle(
				"-fx-background-color: "+accentColor+";"+
				"-fx-background-radius: 10 10 10 10;" +
				"-fx-border-width: 0px;" +
				"-fx-text-fill: #ffffff;"+
				"-fx-font-size: 13px;");
		action.lightBox.setCellFactory(c -> new ListCell<String>() {
			@Override
			protected void updateItem(String ip, boolean empty) {
				super.updateItem(ip, empty);

				if (empty || ip == null) {
					this.setText(null);
					this.setStyle(null);
					return;
				}

				this.setText(ip);

				this.setStyle("-fx-background-color: " + accentColor + ";");
			}
		});
		action.lightBox.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent t) {
				// A cleared box is stored as an empty name instead of null, so getRawName and
				// toJsonObject never see null.
				action.lightName = action.lightBox.getValue() == null ? "" : action.lightBox.getValue();
				// selectLight dereferences the type value and the bridge found by address without
				// checks, so both are tested first.
				if (action.typeBox.getValue() != null && HueBridges.findBridge(action.bridgeIp) != null) {
					action.selectLight(action.lightName);
				}
			}
		});
		action.lightBox.setValue(action.lightName);
		lightSelectPane.getChildren().add(action.lightBox);

		root.getChildren().add(lightSelectPane);

		// State
		StackPane actionPane = new StackPane();
		// Right corners are rounded here to close the row begun by the title label.
		actionPane.setStyle("-fx-background-color: " + themeColor + ";" +
				"\t-fx-pref-height: 36px;" +
				"-fx-padding: 0 10 0 10;" +
				"-fx-background-radius: 0 10 10 0;" +
				"-fx-text-fill: #ffffff;");

		action.stateBox = new ComboBox<>();
		action.stateBox.setStyle(
				"-fx-background-color: "+accentColor+";"+
				"-fx-background-radius: 10 10 10 10;" +
				"-fx-border-width: 0px;" +
				"-fx-text-fill: #ffffff;" +
				"-fx-font-size: 13px;");
		action.stateBox.setCellFactory(c -> new ListCell<String>() {
			@Override
			protected void updateItem(String state, boolean empty) {
				super.updateItem(state, empty);

				if (empty || state == null) {
					this.setText(null);
					this.setStyle(null);
					return;
				}

				this.setText(state);

				this.setStyle("-fx-background-color: " + accentColor + ";");
			}
		});
		action.stateBox.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent t) {
				// Stores the shown text, "None" or "Active"; execute turns "Active" into the
				// "select" alert.
				action.setLightState(action.stateBox.getValue());
			}
		});
		// The state options are fixed labels, so a stored state outside these two still shows as
		// text but matches no item.
		action.stateBox.getItems().clear();
		action.stateBox.getItems().add("None");
		action.stateBox.getItems().add("Active");
		action.stateBox.setValue(action.lightState);
		actionPane.getChildren().add(action.stateBox);

		root.getChildren().add(actionPane);

		// Outer margins
		HBox.setMargin(title, new Insets(marginTop, 0, marginBottom, 0));
		// Every part gets the same top and bottom margin so the row aligns vertically.
		HBox.setMargin(bridgeSelectPane, new Insets(marginTop, 0, marginBottom, 0));
		HBox.setMargin(sourceTypePane, new Insets(marginTop, 0, marginBottom, 0));
		HBox.setMargin(lightSelectPane, new Insets(marginTop, 0, marginBottom, 0));
		HBox.setMargin(actionPane, new Insets(marginTop, 0, marginBottom, 0));

		// Bridges are refreshed first because that step may set bridgeIp, which refreshLights
		// needs to be non-empty before it lists anything.
		refreshBridges();
		refreshLights();

		return root;
	}

}
