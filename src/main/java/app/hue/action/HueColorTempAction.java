/*
 * Defines a Philips Hue action that shifts the color temperature of one light, room or zone by a
 * stored amount, and builds the row used to edit it. The row's bridge, type and name combo boxes
 * and its number spinner write into the fields bridgeIp, lightSourceType, lightId, lightName and
 * brightnessChange. toJsonObject and fromJson save and restore those same fields, and execute
 * reads them to pick a bridge and a URL and send one JSON body holding ct_inc. TypeChangeHandler
 * works on typeCombo, lightSourceType and lightId and calls refreshLights, so these members are
 * package-visible.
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

import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

public class HueColorTempAction extends BaseAction {
    /**
     * Filled once when the class loads; a HashSet keeps no order, so the order of the adds below
     * has no effect.
     */
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    /**
     * Saved name of the chosen light, room or zone; the name combo shows it and selectLight
     * matches on it, while lightId holds the id that goes into request URLs.
     */
    String lightName = "";
    String lightId = "";
    /**
     * Spinner value from -500 to 500 in steps of 50; execute scales it to a mired step, and
     * getRawName shows it unchanged.
     */
    private int brightnessChange = 0;
    /**
     * IP of the chosen bridge; an empty value makes refreshLights leave the name list empty.
     */
    String bridgeIp = "";

    // 1 = light, 2 = room, 3 = zone
    int lightSourceType = 1;
    private ComboBox<String> bridgeCombo;
    ComboBox<String> typeCombo;
    ComboBox<String> lightCombo;
    private NumberSpinner brightnessSlider;

    public HueColorTempAction() {
        putAttribute("link_ref", "hue-change-color-temp");
    }

    @Override
    public final void execute(StringStore store) {
        // Falls back to the first known bridge when the saved IP matches none, so an action whose
        // IP is unknown still targets a bridge.
        HueBridge bridge = HueBridges.findBridge(bridgeIp);
        if (bridge == null)
            bridge = HueBridges.getFirstBridge();

        // Only when no bridge is known at all does the action log an error and send nothing.
        if (bridge == null) {
            Logger.getInstance().logError("Philips Hue", "Could not retrieve bridge for given IP, please connect a Philip Hue Bridge to Touch Portal or recreate the action and try again");
            return;
        }

        JSONObject requestObject = new JSONObject();
        // scales the spinner value into a mired increment for the bridge
        float mired = (brightnessChange / 50f) * 3.81f;

        // The cast truncates toward zero: a spinner value of 100 gives 100/50*3.81 = 7.62, sent as
        // 7, and -500 gives -38.1, sent as -38.
        requestObject.put("ct_inc", (int) mired);

        Logger.getInstance().logInfo("Philips Hue", "Mired: " + (int) mired);

        // Lights use the light state URL, while rooms and zones both use the group action URL with
        // lightId as the group id; any other type value sends nothing.
        if (lightSourceType == 1) {
            ActionSender.send(HueBridges.lightStateUrl(bridge, lightId), requestObject.toString());
        } else if (lightSourceType == 2) {
            ActionSender.send(HueBridges.groupActionUrl(bridge, lightId), requestObject.toString());
        } else if (lightSourceType == 3) {
            ActionSender.send(HueBridges.groupActionUrl(bridge, lightId), requestObject.toString());
        }
    }

    @Override
    public final String getType() {
        return "HUE_LIGHT_CHANGE_COLOR_TEMP_ACTION";
    }

    @Override
    public final String toJsonString() {
        return toJsonObject().toString();
    }

    @Override
    public final JSONObject toJsonObject() {
        // Writes the same fields that fromJson reads back, under the same keys; kB holds the
        // bridge IP and kIEn the enabled flag.
        JSONObject obj = new JSONObject();
        obj.put("KEY_TYPE", getType());

        obj.put("kIEn", isEnabled());

        obj.put("KEY_LIGHT_NAME_VALUE", lightName);
        obj.put("KEY_BRIGHTNESS_CHANGE_VALUE", brightnessChange);
        obj.put("KEY_LIGHT_ID_VALUE", lightId);

        obj.put("KEY_LIGHT_SOURCE_TYPE_VALUE", lightSourceType);
        obj.put("kB", bridgeIp);
        return obj;
    }

    @Override
    public final void fromJson(String json) {
        // Each key is read only if it is present, so a missing key keeps the field's current
        // value, such as an empty bridgeIp that later makes execute fall back to the first bridge.
        JSONObject json1 = new JSONObject(json);
        if (json1.has("KEY_LIGHT_NAME_VALUE")) lightName = json1.getString("KEY_LIGHT_NAME_VALUE");
        if (json1.has("KEY_BRIGHTNESS_CHANGE_VALUE"))
            brightnessChange = json1.getInt("KEY_BRIGHTNESS_CHANGE_VALUE");
        if (json1.has("KEY_LIGHT_ID_VALUE")) lightId = json1.getString("KEY_LIGHT_ID_VALUE");

        if (json1.has("KEY_LIGHT_SOURCE_TYPE_VALUE"))
            lightSourceType = json1.getInt("KEY_LIGHT_SOURCE_TYPE_VALUE");
        if (json1.has("kB")) bridgeIp = json1.getString("kB");

        // optBoolean falls back to true when the stored value can't be read as a boolean.
        if (json1.has("kIEn")) setEnabled(json1.optBoolean("kIEn", true));
    }

    @Override
    public final String getLegacyName() {
        return "[" + getDisplayName() + "] " + getRawName();
    }

    @Override
    public final String getDisplayName() {
        // Joins the localized prefix to the localized type word; a lightSourceType outside 1 to 3
        // gets the fixed English text at the end instead.
        if (lightSourceType == 1)
            return Messages.getString("Action.Hue_change_color_temp_prefix") + " " + Messages.getString("Option.Hue_type_light");
        if (lightSourceType == 2)
            return Messages.getString("Action.Hue_change_color_temp_prefix") + " " + Messages.getString("Option.Hue_type_room");
        if (lightSourceType == 3)
            return Messages.getString("Action.Hue_change_color_temp_prefix") + " " + Messages.getString("Option.Hue_type_zone");
        return "Change Color Temperature for";
    }

    @Override
    public final String getRawName() {
        // For example, lightName Desk and brightnessChange -100 give "Desk with -100 Kelvin".
        return lightName + " with " + brightnessChange + " Kelvin";
    }

    @Override
    public final Color getThemeColor() {
        return ColorPalette.theme(12);
    }

    @Override
    public final Color getAccentColor() {
        return ColorPalette.accent(12);
    }

    @Override
    public final boolean isEdit() {
        return false;
    }

    /**
     * Refills the bridge list with the IP of each known bridge. Only when no value is selected
     * does it select the first IP and copy it into bridgeIp, so a saved IP stays the selection.
     */
    private void refreshBridges() {
        bridgeCombo.getItems().clear();

        for (HueBridge h : HueBridges.bridges) {
            bridgeCombo.getItems().add(h.getIp());
        }
        if (bridgeCombo.getValue() == null || bridgeCombo.getValue().isEmpty()) {
            if (bridgeCombo.getItems().size() > 0) {
                bridgeCombo.setValue(bridgeCombo.getItems().get(0));
                bridgeIp = bridgeCombo.getItems().get(0);
            }
        }
    }

    /**
     * Clears the name list first, so each early return below leaves it empty. It then lists the
     * names of the lights, rooms or zones, chosen by lightSourceType, on the bridge for bridgeIp,
     * or on the first bridge when that IP matches none. An unknown type lists nothing.
     */
    final void refreshLights() {
        lightCombo.getItems().clear();

        if (bridgeIp.isEmpty())
            return;

        HueBridge bridge = HueBridges.findBridge(bridgeIp);

        if (bridge == null)
            bridge = HueBridges.getFirstBridge();

        if (bridge == null)
            return;

        switch (lightSourceType) {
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
                for (HueResource zone : bridge.getZones()) {
                    lightCombo.getItems().add(zone.name);
                }
                break;
        }
    }

    /**
     * Looks on the bridge for bridgeIp among the kind that typeCombo shows, matches the name
     * ignoring case, and takes the first match's id together with its type id. When nothing
     * matches, lightId and lightSourceType keep their values.
     */
    void selectLight(String name) {
        if (typeCombo.getValue().equalsIgnoreCase(Messages.getString("Option.Hue_type_light"))) {
            HueBridge bridge = HueBridges.findBridge(bridgeIp);
            for (HueResource light : bridge.getLights()) {
                if (light.name.equalsIgnoreCase(name)) {
                    lightId = light.id;
                    lightSourceType = 1;
                    break;
                }
            }
        } else if (typeCombo.getValue().equalsIgnoreCase(Messages.getString("Option.Hue_type_room"))) {
            HueBridge bridge = HueBridges.findBridge(bridgeIp);
            for (HueResource room : bridge.getRooms()) {
                if (room.name.equalsIgnoreCase(name)) {
                    lightId = room.id;
                    lightSourceType = 2;
                    break;
                }
            }
        } else if (typeCombo.getValue().equalsIgnoreCase(Messages.getString("Option.Hue_type_zone"))) {
            HueBridge bridge = HueBridges.findBridge(bridgeIp);
            for (HueResource zone : bridge.getZones()) {
                if (zone.name.equalsIgnoreCase(name)) {
                    lightId = zone.id;
                    lightSourceType = 3;
                    break;
                }
            }
        }
    }

    @Override
    public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
        String themeColor = ColorUtil.toCssColor(getThemeColor());
        String accentColor = ColorUtil.toCssColor(getAccentColor());

        // One row: the type prefix label, the bridge, type and name combo boxes, the word "by",
        // and the spinner, each 36px high on the theme color.
        HBox line1 = new HBox(0);

        Label prefix = new Label(getDisplayName());
        // Only this first part takes the caller's left corner radii, and the spinner's pane at the
        // end rounds the right side, so the row reads as one rounded bar.
        prefix.setStyle("-fx-background-color: " + themeColor + ";-fx-background-radius: " + radiusTopLeft + " 0 0 " + radiusBottomLeft + "; -fx-pref-height: 36px;" +
                "-fx-padding: 0 0 0 20;" +
                "-fx-text-fill: #ffffff;");
        line1.getChildren().add(prefix);

        StackPane temp = new StackPane();
        temp.setStyle("-fx-background-color: " + themeColor + ";" +
                "\t-fx-pref-height: 36px;" +
                "-fx-padding: 0 10 0 10;" +
                "-fx-background-radius: 0 0 0 0;" +
                "-fx-text-fill: #ffffff;");
        bridgeCombo = new ComboBox<>();
        bridgeCombo.setStyle("-fx-background-color: " + accentColor + ";" +
                "-fx-background-radius: 10 10 10 10;" +
                "-fx-border-width: 0px;" +
                "-fx-text-fill: #ffffff;" +
                "-fx-padding: 0 0 0 10;" +
                "-fx-font-size: 13px;");
        // The drop-down cells add the accent background to the icon and IP, while the button cell
        // shows only the icon and IP.
        bridgeCombo.setCellFactory(listView -> new BridgeCell(accentColor));
        bridgeCombo.setButtonCell(new BridgeButtonCell());
        // The old bridge's lightId is dropped; the shown name is looked up on the picked bridge,
        // and stays without an id until a light of it is chosen.
        bridgeCombo.setOnAction(e -> {
            bridgeIp = bridgeCombo.getValue();
            lightId = "";
            refreshLights();
            selectLight(lightName);
        });
        // Shows the saved bridge IP; if that value is null or empty, refreshBridges at the end of
        // this method replaces it with the first bridge.
        bridgeCombo.setValue(bridgeIp);
        temp.getChildren().add(bridgeCombo);
        line1.getChildren().add(temp);

        StackPane temp2 = new StackPane();
        temp2.setStyle("-fx-background-color: " + themeColor + ";" +
                "\t-fx-pref-height: 36px;" +
                "-fx-padding: 0 10 0 10;" +
                "-fx-background-radius: 0 0 0 0;" +
                "-fx-text-fill: #ffffff;");

        typeCombo = new ComboBox<>();
        typeCombo.setStyle("-fx-background-color: " + accentColor + ";" +
                "-fx-background-radius: 10 10 10 10;" +
                "-fx-border-width: 0px;" +
                "-fx-text-fill: #ffffff;" +
                "-fx-font-size: 13px;");
        typeCombo.setCellFactory(listView -> new TypeCell(accentColor));
        typeCombo.setOnAction(new TypeChangeHandler(this));

        typeCombo.getItems().add(Messages.getString("Option.Hue_type_light"));
        typeCombo.getItems().add(Messages.getString("Option.Hue_type_room"));
        typeCombo.getItems().add(Messages.getString("Option.Hue_type_zone"));
        // The saved type id is turned back into its label; if typeName gives null or empty for it,
        // the light label is used so the combo starts with a label.
        typeCombo.setValue(HueResource.typeName(lightSourceType));
        if (typeCombo.getValue() == null || typeCombo.getValue().isEmpty())
            typeCombo.setValue(Messages.getString("Option.Hue_type_light"));

        temp2.getChildren().add(typeCombo);
        line1.getChildren().add(temp2);

        StackPane temp3 = new StackPane();
        temp3.setStyle("-fx-background-color: " + themeColor + ";" +
                "\t-fx-pref-height: 36px;" +
                "-fx-padding: 0 10 0 10;" +
                "-fx-background-radius: 0 0 0 0;" +
                "-fx-text-fill: #ffffff;");
        lightCombo = new ComboBox<>();
        lightCombo.setStyle("-fx-background-color: " + accentColor + ";" +
                "-fx-background-radius: 10 10 10 10;" +
                "-fx-border-width: 0px;" +
                "-fx-text-fill: #ffffff;" +
                "-fx-font-size: 13px;");
        lightCombo.setCellFactory(listView -> new LightCell(accentColor));
        lightCombo.setOnAction(new LightChangeHandler(this));
        // Shows the saved name, although the list itself is filled only by refreshLights at the
        // end of this method.
        lightCombo.setValue(lightName);
        temp3.getChildren().add(lightCombo);
        line1.getChildren().add(temp3);

        Label middle = new Label("by");
        middle.setStyle("-fx-background-color: " + themeColor + ";" + "-fx-pref-height: 36px;" + "-fx-text-fill: #ffffff;");
        line1.getChildren().add(middle);

        StackPane stackPane = new StackPane();
        stackPane.setStyle("-fx-background-color: " + themeColor + ";" +
                "\t-fx-pref-height: 36px;" +
                "-fx-padding: 0 10 0 10;" +
                "-fx-background-radius: 0 10 10 0;" +
                "-fx-text-fill: #ffffff;");

        brightnessSlider = new NumberSpinner();
        // The spinner reports a boxed Double, which is unboxed and truncated to an int so that
        // brightnessChange follows each change.
        brightnessSlider.setListener((newValue, previous) -> brightnessChange = (int) (double) newValue);
        // With limits of -500 and 500, the scaling in execute gives at most 38 mired per run in
        // either direction.
        brightnessSlider.setMinValue(-500d);
        brightnessSlider.setMaxValue(500d);
        brightnessSlider.setStep(50d);
        brightnessSlider.applyStyles(accentColor, themeColor);
        brightnessSlider.setValue(brightnessChange);

        stackPane.getChildren().add(brightnessSlider);
        line1.getChildren().add(stackPane);

        // Only top and bottom margins are set, so the parts touch side by side and form one
        // unbroken bar.
        HBox.setMargin(prefix, new Insets(marginTop, 0, marginBottom, 0));
        HBox.setMargin(middle, new Insets(marginTop, 0, marginBottom, 0));
        HBox.setMargin(temp, new Insets(marginTop, 0, marginBottom, 0));
        HBox.setMargin(temp2, new Insets(marginTop, 0, marginBottom, 0));
        HBox.setMargin(temp3, new Insets(marginTop, 0, marginBottom, 0));
        HBox.setMargin(stackPane, new Insets(marginTop, 0, marginBottom, 0));

        // refreshBridges runs first so that an empty bridgeIp is filled from the first bridge
        // before refreshLights, which returns early on an empty bridgeIp, lists the names.
        refreshBridges();
        refreshLights();
        return line1;
    }
}
