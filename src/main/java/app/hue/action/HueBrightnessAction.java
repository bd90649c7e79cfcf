/*
 * Defines an action that raises or lowers the brightness of a Philips Hue light, room or zone by a
 * signed percent. The chosen bridge IP, target id, name, type and percent live in fields. fromJson
 * and toJsonObject persist these fields, and execute turns them into a bri_inc request sent
 * through ActionSender. The row built by buildPane edits them. Picking a bridge or type clears the
 * stored id and reloads the target list through refreshLights, and picking a name maps it back to
 * an id through selectLight, so the id is set only when a name matches on the current bridge.
 */
package app.hue.action;

import app.core.action.BaseAction;
import app.core.log.Logger;
import app.core.model3.StringStore;
import app.core.tagedit.NumberSpinner;
import app.core.theme.ColorScheme.ColorPalette;
import app.events2.ActionSender;
import app.events2.ColorUtil;
import app.frames.Messages;
import app.cyronix.HueBridge;
import app.cyronix.HueBridges;
import app.cyronix.HueResource;

import java.awt.Color;
import java.util.HashSet;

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
import javafx.util.Callback;

import org.json.JSONObject;

public class HueBrightnessAction extends BaseAction {


	/**
	 * Filled once with four integer codes by the static block below when the class is loaded.
	 */
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
	}

	/**
	 * Shown name of the target; it is what the target list displays and what selectLight matches,
	 * ignoring case, to recover lightId.
	 */
	String lightName = "";
	/**
	 * Bridge-side id of the target light or group; empty until selectLight finds a match, and put
	 * into the request URL as it is by execute.
	 */
	private String lightId = "";
	/**
	 * Signed percent change; the spinner limits edits to -40..40, but a value read by fromJson is
	 * kept without a range check.
	 */
	private int brightnessChange = 0;
	/**
	 * IP of the chosen bridge; when findBridge knows no bridge for it, execute and refreshLights
	 * use the first known bridge, and refreshLights shows nothing while it is empty.
	 */
	private String bridgeIp = "";
	// 1 = light, 2 = room, 3 = zone
	int lightSourceType = 1;
	private ComboBox<String> bridgeCombo;
	ComboBox<String> typeCombo;

	ComboBox<String> lightCombo;
	private NumberSpinner brightnessSlider;

	/**
	 * Sets the link_ref attribute; all other state keeps its field defaults until fromJson or the
	 * pane changes it.
	 */
	public 	HueBrightnessAction () {
		this.putAttribute("link_ref", "hue-change-brightness");
	}


	@Override
	public final void execute(StringStore store) {

		// The saved IP is tried first, so a saved action keeps addressing the bridge it was made
		// for when several are known.
		HueBridge bridge = HueBridges.findBridge(bridgeIp);
		if (bridge == null) {
			// fall back to the first known bridge
			bridge = HueBridges.getFirstBridge();
		}
		// With no bridge at all the action only logs and sends nothing.
		if (bridge == null) {
			Logger.getInstance().logError("Philips Hue", "Could not retrieve bridge for given IP, please connect a Philip Hue Bridge to Touch Portal or recreate the action and try again");
			return;
		}

		JSONObject stateBody = new JSONObject();
		// The percent is scaled to a 254-step range: 20 gives 0.2 × 254 = 50.8, cast to 50; -40
		// gives -101.6, which the cast truncates toward zero to -101.
		stateBody.put("bri_inc", (int)(((float)brightnessChange/100)*254.0F));

		// A light goes to its state URL, while rooms and zones both go to the group action URL;
		// any other type value sends nothing.
		if (lightSourceType == 1) {
			ActionSender.send(HueBridges.lightStateUrl(bridge, lightId), stateBody.toString());
		} else if (lightSourceType == 2) {
			ActionSender.send(HueBridges.groupActionUrl(bridge, lightId), stateBody.toString());
		} else if (lightSourceType == 3) {
			ActionSender.send(HueBridges.groupActionUrl(bridge, lightId), stateBody.toString());
		}

	}

	@Override
	public final String getType() {
		return "HUE_LIGHT_CHANGE_BRIGHTNESS_ACTION";
	}



	@Override
	public final String toJsonString() {
		return this.toJsonObject().toString();
	}

	@Override
	public final JSONObject toJsonObject() {
		// Keys here must match those fromJson reads; kIEn holds the enabled flag and kB the bridge
		// IP.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("KEY_TYPE", "HUE_LIGHT_CHANGE_BRIGHTNESS_ACTION");
		jsonObject.put("kIEn", this.isEnabled());
		jsonObject.put("KEY_LIGHT_NAME_VALUE", this.lightName);
		jsonObject.put("KEY_BRIGHTNESS_CHANGE_VALUE", this.brightnessChange);
		jsonObject.put("KEY_LIGHT_ID_VALUE", this.lightId);
		jsonObject.put("KEY_LIGHT_SOURCE_TYPE_VALUE", this.lightSourceType);
		jsonObject.put("kB", this.bridgeIp);
		return jsonObject;
	}

	@Override
	public final void fromJson(String jsonString) {
		// Each field is overwritten only when its key is present, so partial JSON keeps the field
		// defaults, such as type 1 when no type key exists; a present key of the wrong type makes
		// getString or getInt throw a JSONException.
		JSONObject jsonObject = new JSONObject(jsonString);
		if (jsonObject.has("KEY_LIGHT_NAME_VALUE")) {
			this.lightName = jsonObject.getString("KEY_LIGHT_NAME_VALUE");
		}
		if (jsonObject.has("KEY_BRIGHTNESS_CHANGE_VALUE")) {
			this.brightnessChange = jsonObject.getInt("KEY_BRIGHTNESS_CHANGE_VALUE");
		}
		if (jsonObject.has("KEY_LIGHT_ID_VALUE")) {
			this.lightId = jsonObject.getString("KEY_LIGHT_ID_VALUE");
		}
		if (jsonObject.has("KEY_LIGHT_SOURCE_TYPE_VALUE")) {
			this.lightSourceType = jsonObject.getInt("KEY_LIGHT_SOURCE_TYPE_VALUE");
		}
		if (jsonObject.has("kB")) {
			this.bridgeIp = jsonObject.getString("kB");
		}
		if (jsonObject.has("kIEn")) {
			// optBoolean falls back to true when the stored value is not a boolean.
			setEnabled(jsonObject.optBoolean("kIEn", true));
		}
	}

	@Override
	public final String getLegacyName() {
		// For a light named Desk and a change of -20 this gives the display name in brackets
		// followed by "Desk with -20%".
		return "[" + getDisplayName()+"] "+getRawName();
	}

	@Override
	public final String getDisplayName() {
		// Prefix and type word come from Messages, so the label follows the locale; a type other
		// than 1, 2 or 3 gets a fixed English text.
		if(lightSourceType == 1) {
			return Messages.getString("Action.Hue_change_brightness_prefix") + " " + Messages.getString("Option.Hue_type_light");
		} else if(lightSourceType == 2) {
			return Messages.getString("Action.Hue_change_brightness_prefix") + " " + Messages.getString("Option.Hue_type_room");
		} else if(lightSourceType == 3) {
			return Messages.getString("Action.Hue_change_brightness_prefix") + " " + Messages.getString("Option.Hue_type_zone");
		}
		return "Change Brightness for";
	}

	@Override
	public final String getRawName() {
		return lightName + " with " + brightnessChange + "%";
	}

	@Override
	public final Color getThemeColor() {
		// Theme and accent colors use the same palette index, so the row background and its combos
		// belong together.
		return ColorPalette.themeColor(12);
	}



	@Override
	public final Color getAccentColor() {
		return ColorPalette.accentColor(12);
	}

	@Override
	public final boolean isEdit() {
		return false;
	}

	/**
	 * Rebuilds the bridge list from HueBridges.bridges; when no value is selected or it is empty,
	 * it selects the first entry and copies it into bridgeIp, so refreshLights, called right after
	 * in buildPane, can load that bridge's targets.
	 */
	private void refreshBridges() {
		this.bridgeCombo.getItems().clear();
		for (HueBridge bridge : HueBridges.bridges) {
			bridgeCombo.getItems().add(bridge.getIp());
		}
		if (this.bridgeCombo.getValue() == null || this.bridgeCombo.getValue().isEmpty()) {
			if (this.bridgeCombo.getItems().size() > 0) {
				this.bridgeCombo.setValue(this.bridgeCombo.getItems().get(0));
				this.bridgeIp = this.bridgeCombo.getItems().get(0);
			}
		}
	}

	final void refreshLights() {
		// The list is emptied first, so every early return below leaves it empty rather than
		// showing another bridge's targets.
		this.lightCombo.getItems().clear();

		if (this.bridgeIp.isEmpty()) {
			return;
		}

		HueBridge bridge = HueBridges.findBridge(this.bridgeIp);
		if (bridge == null) {
			bridge = HueBridges.getFirstBridge();
		}
		if (bridge ==  null) {
			return;
		}

		// The list shown follows lightSourceType; any value other than 1, 2 or 3 leaves it empty.
		switch (lightSourceType) {
			case 1:
				for (HueResource light : bridge.getLights()) {
					this.lightCombo.getItems().add(light.name);
				}
				break;
			case 2:
				for (HueResource room : bridge.getRooms()) {
					this.lightCombo.getItems().add(room.name);
				}
				break;
			case 3:
				for (HueResource zone : bridge.getZones()) {
					this.lightCombo.getItems().add(zone.name);
				}
		}


	}

	/**
	 * Decides the type from the type combo's text, compared ignoring case with the localized
	 * labels, not from lightSourceType. The first resource whose name equals the given one,
	 * ignoring case, sets lightId and the type; with no match both keep their values. The bridge
	 * is looked up by exact IP, with no fallback to the first bridge.
	 */
	private void selectLight(String light) {
		if(this.typeCombo.getValue().equalsIgnoreCase(Messages.getString("Option.Hue_type_light"))) {
			HueBridge bridge = HueBridges.findBridge(this.bridgeIp);
			for (HueResource lightSrc : bridge.getLights()) {
				if (lightSrc.name.equalsIgnoreCase(light)) {
					this.lightId = lightSrc.id;
					this.lightSourceType = 1;
					return;
				}
			}
		} else if(this.typeCombo.getValue().equalsIgnoreCase(Messages.getString("Option.Hue_type_room"))) {
			HueBridge bridge = HueBridges.findBridge(this.bridgeIp);
			for (HueResource lightSrc : bridge.getRooms()) {
				if (lightSrc.name.equalsIgnoreCase(light)) {
					this.lightId = lightSrc.id;
					this.lightSourceType = 2;
					return;
				}
			}
		} else if(this.typeCombo.getValue().equalsIgnoreCase(Messages.getString("Option.Hue_type_zone"))) {
			HueBridge bridge = HueBridges.findBridge(this.bridgeIp);
			for (HueResource lightSrc : bridge.getZones()) {
				if (lightSrc.name.equalsIgnoreCase(light)) {
					this.lightId = lightSrc.id;
					this.lightSourceType = 3;
					return;
				}
			}
		}

	}

	@Override
	public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
		// Kept so the anonymous handlers below can name this action's fields.
		HueBrightnessAction action = this;
		String bgColor = ColorUtil.toCssColor(getThemeColor());
		String comboColor = ColorUtil.toCssColor(getAccentColor());

		// Children are added left to right: label, bridge, type, target, the word "by", the
		// spinner and a percent sign, so the row reads as a sentence.
		HBox pane = new HBox(0.0);

		Label hueLabel = new Label(this.getDisplayName());
		// Only this label takes the left radii passed in, and the percent label rounds the right
		// end, so the row draws as one rounded bar.
		hueLabel.setStyle("-fx-background-color: " + bgColor + ";" +
				"-fx-background-radius: " + radiusTopLeft + " 0 0 " + radiusBottomLeft + "; " +
				"-fx-pref-height: 36px;" +
				"-fx-padding: 0 0 0 20;" +
				"-fx-text-fill: #ffffff;"
				);
		pane.getChildren().add(hueLabel);


		StackPane pane1 = new StackPane();
		pane1.setStyle("-fx-background-color: " + bgColor + ";"+
				"\t-fx-pref-height: 36px;"+
				"-fx-padding: 0 10 0 10;"+
				"-fx-background-radius: 0 0 0 0;"+
				"-fx-text-fill: #ffffff;"
				);


		this.bridgeCombo = new ComboBox<>();
		this.bridgeCombo.setStyle("-fx-background-color: " + comboColor + ";" +
				"-fx-background-radius: 10 10 10 10;" +
				"-fx-border-width: 0px;" +
				"-fx-text-fill: #ffffff;" +
				"-fx-padding: 0 0 0 10;" +
				"-fx-font-size: 13px;"
				);


		// List cells show each bridge IP with the bridge icon on the accent color; empty cells
		// clear text and style so a reused cell does not keep an old entry.
		this.bridgeCombo.setCellFactory(new Callback<ListView<String>, ListCell<String>>() {
			private final String color = comboColor;
			@Override
			public ListCell<String> call(ListView<String> listView) {
				return new ListCell<String>() {
					@Override
					protected void updateItem(String item, boolean empty) {
						super.updateItem(item, empty);
						if (empty || item == null) {
							setText(null);
							setStyle(null);
						} else {
							setText(item);
							setGraphic(new ImageView(HueBridges.icon));
							setStyle("-fx-background-color: " + color + ";");
						}
					}
				};
			}
		});
		// The button cell shows the chosen IP with the same icon, but without the accent
		// background.
		this.bridgeCombo.setButtonCell(new ListCell<String>() {
			@Override
			protected void updateItem(String item, boolean empty) {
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




		this.bridgeCombo.setOnAction(new EventHandler<javafx.event.ActionEvent>() {
			@Override
			public void handle(javafx.event.ActionEvent event) {
				// The old bridge's lightId is dropped; the shown name is looked up on the picked
				// bridge, and stays without an id until a light of it is chosen.
				bridgeIp = bridgeCombo.getValue();
				lightId = "";
				refreshLights();
				selectLight(lightName);
			}
		});

		// Shows the saved bridge IP before the list is filled; refreshBridges at the end keeps it
		// and picks the first bridge only when this is null or empty.
		this.bridgeCombo.setValue(this.bridgeIp);
		pane1.getChildren().add(this.bridgeCombo);
		pane.getChildren().add(pane1);


		StackPane pane2 = new StackPane();
		pane2.setStyle("-fx-background-color: " + bgColor + ";"+
				"\t-fx-pref-height: 36px;"+
				"-fx-padding: 0 10 0 10;"+
				"-fx-background-radius: 0 0 0 0;"+
				"-fx-text-fill: #ffffff;"
				);
		this.typeCombo = new ComboBox<>();
		this.typeCombo.setStyle("-fx-background-color: " + comboColor + ";" +
				"-fx-background-radius: 10 10 10 10;" +
				"-fx-border-width: 0px;" +
				"-fx-text-fill: #ffffff;" +
				"-fx-font-size: 13px;"
				);


		this.typeCombo.setCellFactory(new Callback<ListView<String>, ListCell<String>>() {
			private final String color = comboColor;
			@Override
			public ListCell<String> call(ListView<String> listView) {
				return new ListCell<String>() {
					@Override
					protected void updateItem(String item, boolean empty) {
						super.updateItem(item, empty);
						if (empty || item == null) {
							setText(null);
							setStyle(null);
						} else {
							setText(item);
							setStyle("-fx-background-color: " + color + ";");
						}
					}
				};
			}
		});

		this.typeCombo.setOnAction(new EventHandler<javafx.event.ActionEvent>() {
			@Override
			public void handle(javafx.event.ActionEvent event) {
				// Maps the shown label back to a type number and clears the id, since an id from
				// one list does not name an entry of another; the target list is then reloaded for
				// the new type.
				action.lightSourceType = HueResource.typeIdFromName(action.typeCombo.getValue());
				action.lightId = "";
				refreshLights();
			}
		});


		// Items are added before the value is set, in the order light, room, zone.
		this.typeCombo.getItems().add(Messages.getString("Option.Hue_type_light"));
		this.typeCombo.getItems().add(Messages.getString("Option.Hue_type_room"));
		this.typeCombo.getItems().add(Messages.getString("Option.Hue_type_zone"));

		// typeName turns the stored number into its label; if that gives null or empty, the check
		// below uses the light label instead.
		this.typeCombo.setValue(HueResource.typeName(action.lightSourceType));


		if (this.typeCombo.getValue() == null || this.typeCombo.getValue().isEmpty()) {
			this.typeCombo.setValue(Messages.getString("Option.Hue_type_light"));
		}
		pane2.getChildren().add(this.typeCombo);
		pane.getChildren().add(pane2);


		StackPane pane3 = new StackPane();
		pane3.setStyle("-fx-background-color: " + bgColor + ";"+
				"\t-fx-pref-height: 36px;"+
				"-fx-padding: 0 10 0 10;"+
				"-fx-background-radius: 0 0 0 0;"+
				"-fx-text-fill: #ffffff;"
				);

		this.lightCombo = new ComboBox<>();
		this.lightCombo.setStyle("-fx-background-color: " + comboColor + ";" +
				"-fx-background-radius: 10 10 10 10;" +
				"-fx-border-width: 0px;" +
				"-fx-text-fill: #ffffff;" +
				"-fx-font-size: 13px;"
				);


		this.lightCombo.setCellFactory(new Callback<ListView<String>, ListCell<String>>() {
			private final String color = comboColor;
			@Override
			public ListCell<String> call(ListView<String> listView) {
				return new ListCell<String>() {
					@Override
					protected void updateItem(String item, boolean empty) {
						super.updateItem(item, empty);
						if (empty || item == null) {
							setText(null);
							setStyle(null);
						} else {
							setText(item);
							setStyle("-fx-background-color: " + color + ";");
						}
					}
				};
			}
		});

		this.lightCombo.setOnAction(new EventHandler<javafx.event.ActionEvent>() {
			@Override
			public void handle(javafx.event.ActionEvent event) {
				// Store the picked name and map it to its id (also fired while the pane is built).
				lightName = lightCombo.getValue() == null ? "" : lightCombo.getValue();
				// Maps to an id only when a type is chosen and a bridge is known under bridgeIp,
				// since selectLight looks the bridge up with no fallback.
				if (typeCombo.getValue() != null && HueBridges.findBridge(bridgeIp) != null) {
					selectLight(lightName);
				}
			}
		});


		// Shows the saved name before the list is filled; a change of value here can fire the
		// handler above.
		this.lightCombo.setValue(this.lightName);

		pane3.getChildren().add(this.lightCombo);
		pane.getChildren().add(pane3);




		Label byLabel = new Label("by");
		byLabel.setStyle("-fx-background-color: " + bgColor + ";" +
				"-fx-pref-height: 36px;" +
				"-fx-text-fill: #ffffff;"
				);

		pane.getChildren().add(byLabel);


		StackPane pane4 = new StackPane();
		pane4.setStyle("-fx-background-color: " + bgColor + ";"+
				"\t-fx-pref-height: 36px;"+
				"-fx-padding: 0 5 0 10;"+
				"-fx-background-radius: 0 0 0 0;"+
				"-fx-text-fill: #ffffff;"
				);

		this.brightnessSlider = new NumberSpinner();
		// Each spinner change goes straight into brightnessChange, which execute reads on its next
		// run.
		this.brightnessSlider.setListener((newValue, oldValue) -> {
			// Update the brightness change when the spinner value changes
			int brightnessValue = (int) newValue;
			System.out.println("Change value: " + String.valueOf(brightnessValue));
			action.brightnessChange = brightnessValue;

		});

		this.brightnessSlider.applyStyles(comboColor, bgColor);
		// Edits are capped at ±40 percent, which execute turns into at most ±101 bri_inc steps.
		this.brightnessSlider.setMinValue(-40.0);
		this.brightnessSlider.setMaxValue(40.0);
		// The saved percent is shown once the bounds are in place.
		this.brightnessSlider.setValue(this.brightnessChange);
		pane4.getChildren().add(this.brightnessSlider);
		pane.getChildren().add(pane4);


		Label percentLabel = new Label("%");
		percentLabel.setStyle("-fx-background-color: " + bgColor + ";" +
				"-fx-background-radius: 0 10 10 0;" +
				"-fx-pref-height: 36px;" +
				"-fx-padding: 0 10 0 0;" +
				"-fx-text-fill: #ffffff;"
				);
		pane.getChildren().add(percentLabel);



		// Every child gets the same top and bottom margins so the pieces of the row line up at one
		// height.
		HBox.setMargin(hueLabel, new Insets(marginTop, 0, marginBottom, 0));

		HBox.setMargin(byLabel, new Insets(marginTop, 0, marginBottom, 0));
		HBox.setMargin(percentLabel, new Insets(marginTop, 0, marginBottom, 0));
		HBox.setMargin(pane1, new Insets(marginTop, 0, marginBottom, 0));
		HBox.setMargin(pane2, new Insets(marginTop, 0, marginBottom, 0));
		HBox.setMargin(pane3, new Insets(marginTop, 0, marginBottom, 0));
		HBox.setMargin(pane4, new Insets(marginTop, 0, marginBottom, 0));


		// Filled last, after all combos exist, because refreshLights writes to lightCombo and
		// reads bridgeIp, which refreshBridges may just have set.
		refreshBridges();
		refreshLights();
		return pane;
	}

}
