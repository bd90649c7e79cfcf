/*
 * Configures and runs an action that turns a Hue light, room or zone on at a chosen color
 * temperature. The pane from buildPane holds bridge, type, light and temperature controls, and
 * their handlers write into the shared fields bridgeIp, lightSourceType, lightName, lightId and
 * brightness. toJsonObject and fromJson save and restore those same fields, and execute reads them
 * to pick a bridge and send one state update. buildPane must run before refreshBridges,
 * refreshLights or selectLightByName, because those use the combo boxes it creates.
 */
package app.hue.action;

import app.core.action.BaseAction;
import app.core.log.Logger;
import app.core.model3.StringStore;
import app.core.tagedit.NumberSpinner;
import app.core.theme.ColorScheme;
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
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

public class HueSetColorTempAction extends BaseAction {

    /**
     * Name chosen in the light combo. selectLightByName matches it case-insensitively to find
     * lightId, and getRawName shows it.
     */
    String lightName = "";
    /**
     * Bridge-side id of the chosen resource, used in the URL built by execute. Emptied whenever
     * the bridge or type changes, until a light is picked again.
     */
    private String lightId = "";
    /**
     * Holds a color temperature in Kelvin, not a percentage: execute divides 1,000,000 by it, and
     * the spinner limits it to 2700–6550 in steps of 50.
     */
    private int brightness = 3000;
    /**
     * Empty until fromJson restores it or refreshBridges or the bridge combo sets it. execute and
     * refreshLights treat an unknown IP by falling back to the first bridge.
     */
    private String bridgeIp = "";
    /**
     * Code 1 is a light, 2 a room and 3 a zone, as tested in execute, getDisplayName and
     * refreshLights. Any other value makes execute send nothing.
     */
    int lightSourceType = 1;

    /**
     * The combo and spinner fields stay null until buildPane creates them.
     */
    private ComboBox<String> bridgeCombo;
    ComboBox<String> typeCombo;
    ComboBox<String> lightCombo;
    private NumberSpinner brightnessSlider;

    /**
     * Public, mutable set filled once by the static block below with 0, 1, 4 and 5.
     */
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    public HueSetColorTempAction() {
        putAttribute("link_ref", "hue-set-color-temp");
    }

    @Override
    public final String getType() {
        return "HUE_LIGHT_SET_COLOR_TEMP_ACTION";
    }

    @Override
    public final void execute(StringStore storage) {
        // Falls back to the first connected bridge, so an action saved with an IP that is no
        // longer found still runs against some bridge.
        HueBridge bridge = HueBridges.findBridge(bridgeIp);
        if(bridge == null){
            bridge = HueBridges.getFirstBridge();
        }
        if(bridge==null){
            Logger.getInstance().logError("Philips Hue", "Could not retrieve bridge for given IP, please connect a Philip Hue Bridge to Touch Portal or recreate the action and try again");
            return;
        }
        // The cast truncates. For example, 3000 K gives 333.33 and sends 333, 2700 gives 370, and
        // 6550 gives 152. A stored 0 gives float Infinity, which the int cast turns into
        // Integer.MAX_VALUE.
        JSONObject obj = new JSONObject();
        // the bridge expects the color temperature as 1,000,000 / Kelvin
        float recipMired = (1000000f /brightness);
        // Sets "on" as well, so a light that is off is switched on along with the temperature
        // change.
        obj.put("on", true);
        obj.put("ct", (int)recipMired);
        // Lights use the per-light state URL. Rooms and zones both go to the group action URL with
        // the same body. Any other code sends nothing and logs nothing.
        if (lightSourceType == 1) {
            ActionSender.send(HueBridges.lightStateUrl(bridge, lightId), obj.toString());
        } else {
            if (lightSourceType == 2) {
                ActionSender.send(HueBridges.groupActionUrl(bridge, lightId), obj.toString());
            } else {
                if (lightSourceType == 3) {
                    ActionSender.send(HueBridges.groupActionUrl(bridge, lightId), obj.toString());
                }
            }
        }
    }

    @Override
    public final String toJsonString() {
        // Delegates to toJsonObject, so the string and object forms always hold the same keys.
        return toJsonObject().toString();
    }

    @Override
    public final JSONObject toJsonObject() {
        JSONObject data = new JSONObject();
        data.put("KEY_TYPE", getType());
        data.put("kIEn", isEnabled());
        data.put("KEY_LIGHT_NAME_VALUE", lightName);
        // The temperature is saved under KEY_BRIGHTNESS_CHANGE_VALUE, and fromJson reads it back
        // from the same key.
        data.put("KEY_BRIGHTNESS_CHANGE_VALUE", brightness);
        data.put("KEY_LIGHT_ID_VALUE", lightId);
        data.put("KEY_LIGHT_SOURCE_TYPE_VALUE", lightSourceType);
        data.put("kB", bridgeIp);
        return data;
    }

    @Override
    public final void fromJson(String data) {
        // Each key is optional, and a missing key keeps the field's current value. getString and
        // getInt throw a JSONException when a key holds the wrong type.
        JSONObject obj = new JSONObject(data);
        if (obj.has("KEY_LIGHT_NAME_VALUE")) {
            lightName = obj.getString("KEY_LIGHT_NAME_VALUE");
        }
        if (obj.has("KEY_BRIGHTNESS_CHANGE_VALUE")) {
            brightness = obj.getInt("KEY_BRIGHTNESS_CHANGE_VALUE");
        }
        if (obj.has("KEY_LIGHT_ID_VALUE")) {
            lightId = obj.getString("KEY_LIGHT_ID_VALUE");
        }
        if (obj.has("KEY_LIGHT_SOURCE_TYPE_VALUE")) {
            lightSourceType = obj.getInt("KEY_LIGHT_SOURCE_TYPE_VALUE");
        }
        if (obj.has("kB")) {
            bridgeIp = obj.getString("kB");
        }
        if (obj.has("kIEn")) {
            // optBoolean falls back to true when the value is not a boolean, so only an explicit
            // false disables the action.
            setEnabled(obj.optBoolean("kIEn", true));
        }
    }

    @Override
    public final String getLegacyName() {
        // For example, with lightName "Desk" and a temperature of 3000, this yields "[" + the
        // display name + "] Desk with 3000%".
        return "[" + getDisplayName() + "] " + getRawName();
    }

    @Override
    public final String getDisplayName() {
        // Builds the localized prefix plus the localized type label. A code outside 1–3 falls
        // through to the fixed English text at the end.
        if (lightSourceType == 1) {
            return Messages.get("Action.Hue_set_color_temperature_prefix") + " " + Messages.get("Option.Hue_type_light");
        } else {
            if (lightSourceType == 2) {
                return Messages.get("Action.Hue_set_color_temperature_prefix") + " " + Messages.get("Option.Hue_type_room");
            } else {
                if (lightSourceType == 3) {
                    return Messages.get("Action.Hue_set_color_temperature_prefix") + " " + Messages.get("Option.Hue_type_zone");
                }
            }
        }
        return "Set Color Temperature for";
    }

    @Override
    public final String getRawName() {
        return lightName + " with " + brightness + "%";
    }

    @Override
    public final Color getThemeColor() {
        // Both the theme and accent colors come from palette slot 12. buildPane uses them as the
        // background and foreground of every control.
        return ColorScheme.ColorPalette.theme(12);
    }

    @Override
    public final Color getAccentColor() {
        return ColorScheme.ColorPalette.accent(12);
    }

    @Override
    public final boolean isEdit() {
        return false;
    }

    /**
     * Rebuilds the IP list from HueBridges.bridges. It picks the first IP only when the combo has
     * no value, so an IP restored from JSON stays shown even when it is absent from the list.
     */
    private void refreshBridges() {
        bridgeCombo.getItems().clear();
        for (HueBridge hue : HueBridges.bridges) {
            bridgeCombo.getItems().add(hue.getIp());
        }
        if (bridgeCombo.getValue() == null || bridgeCombo.getValue().isEmpty()) {
            if (bridgeCombo.getItems().size() > 0) {
                bridgeCombo.setValue(bridgeCombo.getItems().get(0));
                bridgeIp = bridgeCombo.getItems().get(0);
            }
        }
    }

    /**
     * Clears first so names from a previous bridge or type never mix in. It leaves the list empty
     * when bridgeIp is empty, when no bridge exists, or when the type code is outside 1–3.
     */
    final void refreshLights() {
        lightCombo.getItems().clear();
        if (bridgeIp.isEmpty()) {
            return;
        }
        HueBridge bridge = HueBridges.findBridge(bridgeIp);
        if(bridge == null) {
            bridge = HueBridges.getFirstBridge();
            if(bridge == null) return;
        }
        switch (lightSourceType) {
            case 1 -> {
                for (HueResource res : bridge.getLights()) {
                    lightCombo.getItems().add(res.name);
                }
            }
            case 2 -> {
                for (HueResource res : bridge.getRooms()) {
                    lightCombo.getItems().add(res.name);
                }
            }
            case 3 -> {
                for (HueResource res : bridge.getZones()) {
                    lightCombo.getItems().add(res.name);
                }
            }
            default -> {
            }
        }
    }

    /**
     * Matches case-insensitively and keeps the first match, so two resources whose names differ
     * only in case resolve to the first one listed. When nothing matches, lightId and
     * lightSourceType are left unchanged. The bridge falls back to the first one, as in execute
     * and refreshLights.
     */
    private void selectLightByName(String name) {
        HueBridge bridge = HueBridges.findBridge(bridgeIp);
        if(bridge == null) {
            bridge = HueBridges.getFirstBridge();
            if(bridge == null) return;
        }
        // The type is read from the combo's label rather than from lightSourceType, and the code
        // is then set to match. buildPane gives typeCombo a non-empty value before any handler can
        // call this.
        if (typeCombo.getValue().equalsIgnoreCase(Messages.get("Option.Hue_type_light"))) {
            for (HueResource res : bridge.getLights()) {
                if (res.name.equalsIgnoreCase(name)) {
                    lightId = res.id;
                    lightSourceType = 1;
                    return;
                }
            }
        } else {
            if (typeCombo.getValue().equalsIgnoreCase(Messages.get("Option.Hue_type_room"))) {
                for (HueResource res : bridge.getRooms()) {
                    if (res.name.equalsIgnoreCase(name)) {
                        lightId = res.id;
                        lightSourceType = 2;
                        return;
                    }
                }
            } else {
                if (typeCombo.getValue().equalsIgnoreCase(Messages.get("Option.Hue_type_zone"))) {
                    for (HueResource res : bridge.getZones()) {
                        if (res.name.equalsIgnoreCase(name)) {
                            lightId = res.id;
                            lightSourceType = 3;
                            return;
                        }
                    }
                }
            }
        }
    }

    @Override
    public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
        String backColor = ColorUtil.toHexString(getThemeColor());
        String frontColor = ColorUtil.toHexString(getAccentColor());
        HBox box = new HBox(0);
        // The label takes the left corner radii passed in, and the spinner box at the far right
        // rounds the right corners, so the row reads as one rounded bar.
        Label actionLabel = new Label(getDisplayName());
        // Styles
        actionLabel.setStyle("-fx-background-color: "+backColor+";"
                + "-fx-background-radius: " + radiusTopLeft + " 0 0 " + radiusBottomLeft + "; -fx-pref-height: 36px;"
                + "-fx-padding: 0 0 0 20;" + "-fx-text-fill: #ffffff;");
        box.getChildren().add(actionLabel);
        // Add bridge combo
        StackPane bridgeBox = new StackPane();
        bridgeBox.setStyle("-fx-background-color: "+backColor+";"
                + "\t-fx-pref-height: 36px;-fx-padding: 0 10 0 10;-fx-background-radius: 0 0 0 0;"
                + "-fx-text-fill: #ffffff;");
        this.bridgeCombo = new ComboBox<>();
        bridgeCombo.setStyle("-fx-background-color: "+frontColor+";"
                + "-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;-fx-text-fill: #ffffff;"
                + "-fx-padding: 0 0 0 10;-fx-font-size: 13px;");
        // Each list cell shows the bridge icon on the accent background. Empty cells clear text
        // and style, because JavaFX reuses cells for other items.
        bridgeCombo.setCellFactory(lv -> new ListCell<String>() {
            private final String color = frontColor;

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
        });
        // The button cell shows the chosen IP with the icon but keeps the combo's own background.
        bridgeCombo.setButtonCell(new ListCell<String>() {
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
        bridgeCombo.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // The old bridge's lightId is dropped; the shown name is looked up on the picked
                // bridge, and stays without an id until a light of it is chosen.
                bridgeIp = bridgeCombo.getValue();
                lightId = "";
                refreshLights();
                selectLightByName(lightName);
            }
        });
        // Shows the saved IP before any items exist. The refreshBridges call at the end of
        // buildPane fills the list, and chooses the first IP when this value is empty.
        bridgeCombo.setValue(bridgeIp);
        bridgeBox.getChildren().add(bridgeCombo);
        box.getChildren().add(bridgeBox);
        // Add light type combo
        StackPane lightTypeBox = new StackPane();
        lightTypeBox.setStyle("-fx-background-color: "+backColor+";"
                + "\t-fx-pref-height: 36px;-fx-padding: 0 10 0 10;-fx-background-radius: 0 0 0 0;"
                + "-fx-text-fill: #ffffff;");
        this.typeCombo = new ComboBox<>();
        typeCombo.setStyle("-fx-background-color: "+frontColor+";"
                + "-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;-fx-text-fill: #ffffff;"
                + "-fx-font-size: 13px;");
        typeCombo.setCellFactory(lv -> new ListCell<String>() {
            private final String color = frontColor;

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
        });
        typeCombo.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Changing the type refills the light list and drops the old type's lightId until a
                // new light is picked.
                lightSourceType = HueResource.typeIdFromName(typeCombo.getValue());
                lightId = "";
                refreshLights();
            }
        });
        // selectLightByName compares the combo value against these same Messages strings, so the
        // labels here and there must come from the same keys.
        typeCombo.getItems().add(Messages.get("Option.Hue_type_light"));
        typeCombo.getItems().add(Messages.get("Option.Hue_type_room"));
        typeCombo.getItems().add(Messages.get("Option.Hue_type_zone"));
        typeCombo.setValue(HueResource.typeName(lightSourceType));
        // Falls back to the Light label when typeName yields nothing usable, so typeCombo never
        // holds a null or empty value when selectLightByName reads it.
        if (typeCombo.getValue() == null || typeCombo.getValue().isEmpty()) {
            typeCombo.setValue(Messages.get("Option.Hue_type_light"));
        }
        lightTypeBox.getChildren().add(typeCombo);
        box.getChildren().add(lightTypeBox);
        // Add light combo
        StackPane lightBox = new StackPane();
        lightBox.setStyle("-fx-background-color: "+backColor+";"
                + "\t-fx-pref-height: 36px;-fx-padding: 0 10 0 10;-fx-background-radius: 0 0 0 0;"
                + "-fx-text-fill: #ffffff;");
        this.lightCombo = new ComboBox<>();
        lightCombo.setStyle("-fx-background-color: "+frontColor+";"
                + "-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;-fx-text-fill: #ffffff;"
                + "-fx-font-size: 13px;");
        lightCombo.setCellFactory(lv -> new ListCell<String>() {
            private final String color = frontColor;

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
        });
        // Stores the picked name and resolves its id. If no resource matches, lightId keeps its
        // previous value, which may be empty after a bridge or type change.
        lightCombo.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                lightName = lightCombo.getValue();
                selectLightByName(lightName);
            }
        });
        // Shows the saved name before refreshLights fills the list at the end of buildPane.
        lightCombo.setValue(lightName);
        lightBox.getChildren().add(lightCombo);
        box.getChildren().add(lightBox);
        // Color temperature spinner
        StackPane sliderBox = new StackPane();
        sliderBox.setStyle("-fx-background-color: "+backColor+";"
                + "\t-fx-pref-height: 36px;-fx-padding: 0 5 0 10;-fx-background-radius: 0 10 10 0;"
                + "-fx-text-fill: #ffffff;");
        brightnessSlider = new NumberSpinner();
        // These limits map to ct values from 370 (2700 K) down to 152 (6550 K), using execute's
        // truncating formula.
        brightnessSlider.setMinValue(2700.0);
        brightnessSlider.setMaxValue(6550.0);
        brightnessSlider.setStep(50.0);
        brightnessSlider.useWideField();
        // Every spinner change is written back into brightness as a truncated int, so toJsonObject
        // and execute see the value without reading the control.
        brightnessSlider.setListener((val, _old) -> brightness = (int) val);
        brightnessSlider.applyStyles(frontColor, backColor);
        brightnessSlider.setValue(brightness);
        sliderBox.getChildren().add(brightnessSlider);
        box.getChildren().add(sliderBox);
        // Configure
        HBox.setMargin(actionLabel, new Insets(marginTop, 0, marginBottom, 0));
        HBox.setMargin(bridgeBox, new Insets(marginTop, 0, marginBottom, 0));
        HBox.setMargin(lightTypeBox, new Insets(marginTop, 0, marginBottom, 0));
        HBox.setMargin(lightBox, new Insets(marginTop, 0, marginBottom, 0));
        HBox.setMargin(sliderBox, new Insets(marginTop, 0, marginBottom, 0));
        // Runs last, after every combo exists. refreshBridges may set bridgeIp from the first IP,
        // and refreshLights must come after it, because it returns an empty list while bridgeIp is
        // empty.
        refreshBridges();
        refreshLights();
        return box;
    }
}
