/*
 * Defines a Hue action that asks a bridge to apply a stored scene to a room or zone group when it
 * runs, and switches its target on when attached and off when detached. Its settings are the
 * bridge IP, the target id and name, the source type and the scene. They round-trip through
 * toJsonObject and fromJson under fixed keys, and are edited in a row of combo boxes built by
 * buildPane. Every bridge lookup follows one order: the bridge at the stored IP, else the first
 * known bridge, else stop. The combos feed each other: a bridge choice refills names, a type
 * choice refills names through SceneTypeChangeHandler, and selectLight turns a name into an id and
 * refills scenes.
 */
package app.hue.action;

import app.core.action.BaseAction;
import app.core.log.Logger;
import app.core.model3.StringStore;
import app.core.theme.ColorScheme.ColorPalette;
import app.events2.ActionSender;
import app.events2.ColorUtil;
import app.events2.WindowUtil;
import app.frames.Messages;
import app.cyronix.HueBridge;
import app.cyronix.HueBridges;
import app.cyronix.HueResource;
import app.cyronix.HueScene;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashSet;

import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

public class HueSetSceneAction extends BaseAction {

	/**
	 * Filled once by the static block when the class loads; callers test membership by integer
	 * value.
	 */
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
	}

	// keys
	String lightName = "";
	/**
	 * Id of the light, room or zone on the bridge, read according to lightSourceType; it stays
	 * empty until fromJson or selectLight sets it, and the bridge-combo handler clears it again.
	 */
	private String lightId = "";
	/**
	 * Null until fromJson reads a scene key or setScene is called; toJsonObject then leaves out
	 * "kS" and execute sends nothing.
	 */
	private HueScene scene = null;
	/**
	 * While this is empty, refreshLightList leaves the name list empty; lookups that miss this IP
	 * fall back to the first bridge.
	 */
	String bridgeIp = "";
	// 1 = light, 2 = room, 3 = zone
	int lightSourceType = 2;

	// parts
	private ComboBox<String> bridgeCombo;
	/**
	 * The combos are created only in buildPane, so refreshLightList, selectLight and the handlers
	 * need buildPane to have run first; these are package-private so SceneTypeChangeHandler can
	 * read typeCombo.
	 */
	ComboBox<String> typeCombo;
	ComboBox<String> nameCombo;
	ComboBox<HueScene> sceneCombo;

	// Init
	public HueSetSceneAction() {
		putAttribute("link_ref", "hue-set-scene");
	}

	@Override
	public final void execute(StringStore stringStore) {
		// Get action bridge, with fallback to first connected bridge
		HueBridge bridge = HueBridges.findBridge(bridgeIp);
		if (bridge == null) {
			bridge = HueBridges.getFirstBridge();
		}
		if (bridge == null) {
			Logger.getInstance().logError("Philips Hue", "Could not retrieve bridge for given IP, please connect a Philip Hue Bridge to Deck Console or recreate the action and try again");
			return;
		}

		if (scene == null) {
			// A new action whose scene was never picked.
			return;
		}
		JSONObject json = new JSONObject();
		// The request body names only the scene, e.g. {"scene":"<id>"}, and always goes to the
		// group action URL of lightId, whatever lightSourceType holds.
		json.put("scene", scene.getId());
		ActionSender.send(HueBridges.groupActionUrl(bridge, lightId), json.toString());
	}

	@Override
	public final String getType() {
		return "HUE_LIGHT_SCENE_ACTION";
	}

	/**
	 * Builds {"on":true} or {"on":false} and picks the target by lightSourceType: 1 goes to the
	 * light state URL, 2 and 3 to the group action URL, and any other value sends nothing.
	 */
	private void sendOnOff(boolean onOff) {
		HueBridge bridge = HueBridges.findBridge(bridgeIp);
		if (bridge == null) {
			bridge = HueBridges.getFirstBridge();
		}
		if (bridge == null) {
			Logger.getInstance().logError("Philips Hue", "Could not retrieve bridge for given IP, please connect a Philip Hue Bridge to Deck Console or recreate the action and try again");
			return;
		}
		JSONObject json = new JSONObject();
		json.put("on", onOff);
		if (lightSourceType == 1) {
			ActionSender.send(HueBridges.lightStateUrl(bridge, lightId), json.toString());
		} else if (lightSourceType == 2) {
			ActionSender.send(HueBridges.groupActionUrl(bridge, lightId), json.toString());
		} else if (lightSourceType == 3) {
			ActionSender.send(HueBridges.groupActionUrl(bridge, lightId), json.toString());
		}
	}

	@Override
	public final void onAttach() {
		// Attaching switches the target on and detaching, below, switches it off, each through the
		// same bridge fallback as execute.
		sendOnOff(true);
	}

	@Override
	public final void onDetach() {
		sendOnOff(false);
	}

	//
	// JSON
	//
	@Override
	public final String toJsonString() {
		return toJsonObject().toString();
	}

	@Override
	public final JSONObject toJsonObject() {
		JSONObject o = new JSONObject();
		o.put("KEY_TYPE", "HUE_LIGHT_SCENE_ACTION");
		o.put("kIEn", isEnabled());
		o.put("KEY_LIGHT_NAME_VALUE", lightName);
		// The scene is stored as a JSON string nested inside this object rather than as an object,
		// which is why fromJson reads it back with getString.
		if (scene != null)
			o.put("kS", scene.toJson().toString());
		o.put("KEY_LIGHT_ID_VALUE", lightId);
		o.put("KEY_LIGHT_SOURCE_TYPE_VALUE", lightSourceType);
		o.put("kB", bridgeIp);
		return o;
	}

	@Override
	public final void fromJson(String json) {
		// Each key is read only when present, so keys missing from json leave the current field
		// values in place; a stored scene is replaced only when "kS" exists.
		JSONObject o = new JSONObject(json);
		if (o.has("KEY_LIGHT_NAME_VALUE"))
			lightName = o.getString("KEY_LIGHT_NAME_VALUE");
		if (o.has("kS")) {
			scene = new HueScene();
			scene.readJson(o.getString("kS"));
		}
		if (o.has("KEY_LIGHT_ID_VALUE"))
			lightId = o.getString("KEY_LIGHT_ID_VALUE");
		if (o.has("KEY_LIGHT_SOURCE_TYPE_VALUE"))
			lightSourceType = o.getInt("KEY_LIGHT_SOURCE_TYPE_VALUE");
		if (o.has("kB"))
			bridgeIp = o.getString("kB");
		if (o.has("kIEn"))
			setEnabled(o.optBoolean("kIEn", true));
	}

	@Override
	public final String getLegacyName() {
		// For example, with lightSourceType 0 and lightName "Desk" this returns "[Turn Scene]
		// Desk".
		return "[" + getDisplayName() + "] " + getRawName();
	}

	public final void setScene(HueScene scene) {
		this.scene = scene;
	}

	@Override
	public final String getDisplayName() {
		// Types 1, 2 and 3 build the label from two localized strings; any other value falls
		// through to the fixed "Turn Scene".
		if (lightSourceType == 1) {
			return Messages.getString("Action.Hue_onoff_prefix_turn") + " " + Messages.getString("Option.Hue_type_light");
		} else if (lightSourceType == 2) {
			return Messages.getString("Action.Hue_onoff_prefix_turn_room_zone") + " " + Messages.getString("Option.Hue_type_room");
		} else if (lightSourceType == 3) {
			return Messages.getString("Action.Hue_onoff_prefix_turn_room_zone") + " " + Messages.getString("Option.Hue_type_zone");
		}
		return "Turn Scene";
	}

	@Override
	public final String getRawName() {
		return lightName;
	}

	@Override
	public final Color getThemeColor() {
		// Theme and accent both come from palette index 12, so the part backgrounds and the combo
		// backgrounds in buildPane form one matching pair.
		return ColorPalette.getThemeColor(12);
	}

	@Override
	public final Color getAccentColor() {
		return ColorPalette.getAccentColor(12);
	}

	@Override
	public final boolean isEdit() {
		return false;
	}

	//
	// Readable view part builder
	//
	private void refreshBridgeList() {
		// Rebuilds the items from HueBridges.bridges but keeps whatever value the combo already
		// shows.
		bridgeCombo.getItems().clear();
		for (HueBridge bridge : HueBridges.bridges) {
			bridgeCombo.getItems().add(bridge.getIp());
		}
		// Only when no bridge is shown yet does the first listed one become both bridgeIp and the
		// shown value; with no bridges, both stay unchanged.
		if (bridgeCombo.getValue() == null || bridgeCombo.getValue().isEmpty()) {
			if (bridgeCombo.getItems().size() > 0) {
				bridgeIp = bridgeCombo.getItems().get(0);
				bridgeCombo.setValue(bridgeCombo.getItems().get(0));
			}
		}
	}

	final void refreshLightList() {
		nameCombo.getItems().clear();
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
		// Only rooms (2) and zones (3) are listed; for type 1 or any other value, the name list
		// stays empty after the clear above.
		switch (lightSourceType) {
			case 2:
				for (HueResource room : bridge.getRooms()) {
					nameCombo.getItems().add(room.name);
				}
				break;
			case 3:
				for (HueResource room : bridge.getZones()) {
					nameCombo.getItems().add(room.name);
				}
				break;
		}
	}

	void selectLight(String lightName) {
		// Compares the shown type label with the room and zone labels, then the names
		// case-insensitively; the first match sets lightId and lightSourceType. For example, the
		// room label with lightName "kitchen" matches a room named "Kitchen" and sets type 2. With
		// no match lightId keeps its value, so after a bridge change it stays "".
		if (typeCombo.getValue().equalsIgnoreCase(Messages.getString("Option.Hue_type_room"))) {
			for (HueResource room : HueBridges.findBridge(bridgeIp).getRooms()) {
				if (room.name.equalsIgnoreCase(lightName)) {
					lightId = room.id;
					lightSourceType = 2;
					break;
				}
			}
		} else if (typeCombo.getValue().equalsIgnoreCase(Messages.getString("Option.Hue_type_zone"))) {
			for (HueResource room : HueBridges.findBridge(bridgeIp).getZones()) {
				if (room.name.equalsIgnoreCase(lightName)) {
					lightId = room.id;
					lightSourceType = 3;
					break;
				}
			}
		}
		// Runs even without a match, so the scene list is rebuilt for whatever lightId now holds.
		refreshSceneList(lightId);
	}

	/**
	 * The lightId parameter shadows the field; callers pass the field's value.
	 */
	private void refreshSceneList(String lightId) {
		sceneCombo.getItems().clear();
		HueBridge bridge = HueBridges.findBridge(bridgeIp);
		if (bridge == null) {
			bridge = HueBridges.getFirstBridge();
		}
		if (bridge == null) {
			// A placeholder from HueScene.createEmpty keeps the combo non-empty when neither a
			// bridge nor any scene for the group is found.
			sceneCombo.getItems().add(HueScene.createEmpty());
			return;
		}
		ArrayList<HueScene> sceneList;
		sceneList = bridge.getScenesForGroup(lightId);
		if (sceneList.size() > 0) {
			sceneCombo.getItems().addAll(sceneList);
		} else {
			sceneCombo.getItems().add(HueScene.createEmpty());
		}
	}

	/**
	 * radiusTopLeft and radiusBottomLeft are used as the corner radii of the prefix
	 * label, not as grid positions.
	 */
	@Override
	public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
		String rgbTheme = ColorUtil.toRgbString(getThemeColor());
		String rgbAccent = ColorUtil.toRgbString(getAccentColor());
		// Main pane
		HBox pane = new HBox(0);
		// Prefix label
		Label l1 = new Label(Messages.getString("HueSetSceneAction.prefix"));
		// The left corners take the given radii and the right ones stay square, e.g. 10 and 8 give
		// "10 0 0 8"; p5 further on rounds the right end so the row reads as one shape.
		l1.setStyle("-fx-background-color: " + rgbTheme + ";-fx-background-radius: " + radiusTopLeft + " 0 0 " + radiusBottomLeft + "; -fx-pref-height: 36px;-fx-padding: 0 0 0 20;-fx-text-fill: #ffffff;");
		pane.getChildren().add(l1);

		StackPane p2 = new StackPane();
		p2.setStyle("-fx-background-color: " + rgbTheme + ";" +
			"\t-fx-pref-height: 36px;" +
			"-fx-padding: 0 10 0 10;" +
			"-fx-background-radius: 0 0 0 0;" +
			"-fx-text-fill: #ffffff;");
		bridgeCombo = new ComboBox<>();
		bridgeCombo.setStyle("-fx-background-color: " + rgbAccent + ";" +
			"-fx-background-radius: 10 10 10 10;" +
			"-fx-border-width: 0px;" +
			"-fx-text-fill: #ffffff;" +
			"-fx-padding: 0 0 0 10;" +
			"-fx-font-size: 13px;");
		// Set custom cell factory to show bridge icons
		bridgeCombo.setCellFactory(p -> new BridgeCell(rgbAccent));

		// Set custom button cell (what's shown when selected)
		bridgeCombo.setButtonCell(new BridgeButtonCell());
		// The old bridge's group id is dropped; the shown name is looked up on the picked bridge,
		// and stays without an id until a room or zone of it is chosen.
		bridgeCombo.setOnAction(e -> {
			bridgeIp = bridgeCombo.getValue();
			lightId = "";
			refreshLightList();
			selectLight(lightName);
		});
		bridgeCombo.setValue(bridgeIp);
		p2.getChildren().add(bridgeCombo);
		pane.getChildren().add(p2);

		// Combo (room, zone)
		StackPane p3 = new StackPane();
		p3.setStyle("-fx-background-color: " + rgbTheme + ";" +
			"\t-fx-pref-height: 36px;" +
			"-fx-padding: 0 10 0 10;" +
			"-fx-background-radius: 0 0 0 0;" +
			"-fx-text-fill: #ffffff;");
		typeCombo = new ComboBox<>();
		typeCombo.setStyle("-fx-background-color: " + rgbAccent + ";" +
			"-fx-background-radius: 10 10 10 10;" +
			"-fx-border-width: 0px;" +
			"-fx-text-fill: #ffffff;" +
			"-fx-font-size: 13px;");
		typeCombo.setCellFactory(p -> new TypeCell(rgbAccent));
		typeCombo.setOnAction(new SceneTypeChangeHandler(this));
		typeCombo.getItems().add(Messages.getString("Option.Hue_type_room"));
		typeCombo.getItems().add(Messages.getString("Option.Hue_type_zone"));
		// The stored type id is turned into its label; only room and zone are offered in the list,
		// so the light label below can be shown but not chosen again from it.
		typeCombo.setValue(HueResource.typeName(lightSourceType));
		// Fallback to the light type
		if (typeCombo.getValue() == null || typeCombo.getValue().isEmpty()) {
			typeCombo.setValue(Messages.getString("Option.Hue_type_light"));
		}
		p3.getChildren().add(typeCombo);
		pane.getChildren().add(p3);

		// Name combo
		StackPane p4 = new StackPane();
		p4.setStyle("-fx-background-color: " + rgbTheme + ";" +
			"\t-fx-pref-height: 36px;" +
			"-fx-padding: 0 10 0 10;" +
			"-fx-background-radius: 0 0 0 0;" +
			"-fx-text-fill: #ffffff;");
		nameCombo = new ComboBox<>();
		nameCombo.setStyle("-fx-background-color: " + rgbAccent + ";" +
			"-fx-background-radius: 10 10 10 10;" +
			"-fx-border-width: 0px;" +
			"-fx-text-fill: #ffffff;" +
			"-fx-font-size: 13px;");
		nameCombo.setCellFactory(p -> new NameCell(rgbAccent));
		nameCombo.setOnAction(new NameChangeHandler(this));
		// Shows the saved name before the list is filled, since a combo value need not be among
		// its items.
		nameCombo.setValue(lightName);
		p4.getChildren().add(nameCombo);
		pane.getChildren().add(p4);

		// Scene control
		StackPane p5 = new StackPane();
		p5.setStyle("-fx-background-color: " + rgbTheme + ";" +
			"\t-fx-pref-height: 36px;" +
			"-fx-padding: 0 10 0 10;" +
			"-fx-background-radius: 0 10 10 0;" +
			"-fx-text-fill: #ffffff;");
		sceneCombo = new ComboBox<>();
		sceneCombo.setStyle("-fx-background-color: " + rgbAccent + ";" +
			"-fx-background-radius: 10 10 10 10;" +
			"-fx-border-width: 0px;" +
			"-fx-text-fill: #ffffff;" +
			"-fx-font-size: 13px;");
		sceneCombo.setCellFactory(p -> new SceneCell(rgbAccent));
		sceneCombo.setOnAction(new SceneChangeHandler(this));
		sceneCombo.getItems().clear();
		// Scenes are looked up only once a group id is known; the saved scene is then shown even
		// if it is not among the items.
		if (!WindowUtil.isEmpty(lightId)) {
			refreshSceneList(lightId);
		}
		if (scene != null) {
			sceneCombo.setValue(scene);
		}
		p5.getChildren().add(sceneCombo);
		pane.getChildren().add(p5);

		// Margins
		HBox.setMargin(l1, new Insets(marginTop, 0, marginBottom, 0));
		HBox.setMargin(p2, new Insets(marginTop, 0, marginBottom, 0));
		HBox.setMargin(p3, new Insets(marginTop, 0, marginBottom, 0));
		HBox.setMargin(p4, new Insets(marginTop, 0, marginBottom, 0));
		HBox.setMargin(p5, new Insets(marginTop, 0, marginBottom, 0));

		// These run last, after every combo exists, because the refreshes and the action handlers
		// that value changes can fire touch several combos.
		refreshBridgeList();
		refreshLightList();

		return pane;
	}

}
