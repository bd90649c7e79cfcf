/*
 * Philips Hue brightness action. It keeps a bridge IP, a source type, the source's name and id and
 * a brightness percentage as properties, and turns them into a Hue state request. execute sends
 * the stored percentage and onSizeChanged sends the size it is given; both are scaled to 0..254
 * and posted through ActionSender to the light or group URL of the resolved bridge.
 * createConnectorPane and buildPane build rows of combo boxes whose handlers write back into the
 * same properties, then fill the bridge and source lists through loadBridges and loadLights. The
 * combo fields are shared with the package's handler classes and are replaced on every pane build.
 */
package app.hue.action;

import app.core.action.BaseAction;
import app.core.log.Logger;
import app.core.model3.StringStore;
import app.core.tagedit.NumberSpinner;
import app.events2.ActionSender;
import app.events2.ColorUtil;
import app.frames.Messages;
import app.cyronix.HueBridge;
import app.cyronix.HueBridges;
import app.cyronix.HueResource;

import java.util.HashSet;

import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

public class HueSetBrightnessAction extends BaseAction {
    /**
     * Public set, filled once by the static block below when the class loads and shared by every
     * instance; its numbers are kept as given.
     */
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
        IS_ALLOWED_IN.add(6);
    }

    /**
     * Package-visible so the handler classes can read the chosen values. Each pane build assigns
     * new combos here, so after a rebuild these fields refer to the newest pane only.
     */
    ComboBox<String> bridgeCombo;
    ComboBox<String> lightTypeCombo;
    ComboBox<String> lightCombo;
    /**
     * Only buildPane creates the spinner; the connector pane has no brightness control.
     */
    private NumberSpinner brightnessSlider;

    /**
     * Attributes hold fixed descriptive values, such as the type key that matches getType and the
     * name that getDisplayName falls back to. Properties hold the settings that the panes edit and
     * that execute reads.
     */
    public HueSetBrightnessAction() {
        putAttribute("kActionType", "HUE_LIGHT_SET_BRIGHTNESS_ACTION");
        putAttribute("kName", "Set Philips Hue Source Brightness");
        putAttribute("kMN", Messages.getString("TouchObjectFrame.MenuItem_hue_set_brightness"));
        putAttribute("kCI", 15);
        putAttribute("kColorIndex", 12);
        putAttribute("kIsEvent", false);
        putAttribute("kIsEdit", false);
        putAttribute("kISC", true);
        putAttribute("link_ref", "hue-set-brightness");
        putAttribute("orderNr", 3);

        putProperty("kB","");    //Hue bridge IP
        // Name shown in the source combo and in getRawName. The requests use the id stored beside
        // it, which selectLight looks up from this name.
        putProperty("KEY_LIGHT_NAME_VALUE", "");
        putProperty("KEY_LIGHT_ID_VALUE", "");
        // 1 = light, 2 = room, 3 = zone
        putProperty("KEY_LIGHT_SOURCE_TYPE_VALUE", 1);

        // Brightness percentage, default 50, which execute scales to 127 on the Hue 0..254 range.
        putProperty("KEY_BRIGHTNESS_CHANGE_VALUE", 50);
        // A 0 to 100 range at scale 1, the same percent scale that execute and onSizeChanged
        // convert to bri.
        setProperty("kRangeScale", 1.0);
        setProperty("kRangeStart", 0.0);
        setProperty("kRangeEnd", 100.0);
    }

    /**
     * Resolves the bridge from the stored IP and falls back to the first known bridge when no
     * bridge matches; with no bridge at all it logs and stops.
     */
    @Override
    public final void execute(StringStore instances) {
        String bridgeIp = (String) getProperty("kB");
        HueBridge bridge = HueBridges.findBridge(bridgeIp);
        if (bridge == null)
            bridge = HueBridges.getFirstBridge();
        if (bridge == null) {
            Logger.getInstance().logError("Philips Hue", "Could not retrieve bridge for given IP, please connect a Philip Hue Bridge to Touch Portal or recreate the action and try again");
            return;
        }
        // The int cast truncates the float product: 50% gives 127, 100% gives 254, and 33% gives
        // 83.82, which is sent as 83.
        JSONObject state = new JSONObject();
        // percentage mapped onto the Hue brightness range 0..254
        state.put("bri", (int)((Integer)getProperty("KEY_BRIGHTNESS_CHANGE_VALUE") / 100f * 254f));
        // Type 1 addresses a single light's state. Types 2 and 3 (rooms and zones) both go to the
        // group action URL with their id. Any other type sends nothing.
        if ((Integer)getProperty("KEY_LIGHT_SOURCE_TYPE_VALUE") == 1) {
            String id = (String) getProperty("KEY_LIGHT_ID_VALUE");
            ActionSender.send(HueBridges.lightStateUrl(bridge, id), state.toString());
        } else if ((Integer)getProperty("KEY_LIGHT_SOURCE_TYPE_VALUE") == 2) {
            String id = (String) getProperty("KEY_LIGHT_ID_VALUE");
            ActionSender.send(HueBridges.groupActionUrl(bridge, id), state.toString());
        } else if ((Integer)getProperty("KEY_LIGHT_SOURCE_TYPE_VALUE") == 3) {
            String id = (String) getProperty("KEY_LIGHT_ID_VALUE");
            ActionSender.send(HueBridges.groupActionUrl(bridge, id), state.toString());
        }
    }

    /**
     * Same request path as execute, but the brightness comes from the size argument instead of the
     * stored property, and the property is left unchanged.
     */
    @Override
    public final void onSizeChanged(final double size) {
        String bridgeIp = (String) getProperty("kB");
        HueBridge bridge = HueBridges.findBridge(bridgeIp);
        if (bridge == null)
            bridge = HueBridges.getFirstBridge();
        if (bridge == null) {
            Logger.getInstance().logError("Philips Hue", "Could not retrieve bridge for given IP, please connect a Philip Hue Bridge to Touch Portal or recreate the action and try again");
            return;
        }
        JSONObject state = new JSONObject();
        // size is read as a percentage: 75.0 gives 190.5, truncated to 190.
        state.put("bri", (int)((float)size / 100f * 254f));
        if ((Integer)getProperty("KEY_LIGHT_SOURCE_TYPE_VALUE") == 1) {
            String id = (String) getProperty("KEY_LIGHT_ID_VALUE");
            ActionSender.send(HueBridges.lightStateUrl(bridge, id), state.toString());
        } else if ((Integer)getProperty("KEY_LIGHT_SOURCE_TYPE_VALUE") == 2) {
            String id = (String) getProperty("KEY_LIGHT_ID_VALUE");
            ActionSender.send(HueBridges.groupActionUrl(bridge, id), state.toString());
        } else if ((Integer)getProperty("KEY_LIGHT_SOURCE_TYPE_VALUE") == 3) {
            String id = (String) getProperty("KEY_LIGHT_ID_VALUE");
            ActionSender.send(HueBridges.groupActionUrl(bridge, id), state.toString());
        }
    }

    @Override
    public final String getType() {
        return "HUE_LIGHT_SET_BRIGHTNESS_ACTION";
    }

    /**
     * Puts the display name in brackets before the raw name, for example "[prefix type] Desk with
     * 50%".
     */
    @Override
    public final String getLegacyName() {
        return "[" + getDisplayName() + "] " + getRawName();
    }

    /**
     * Writes only the type property. It neither clears the stored id nor reloads the source list;
     * the type handlers do both after calling it.
     */
    public final void setLightSourceType(int type) {
        setProperty("KEY_LIGHT_SOURCE_TYPE_VALUE", type);
    }

    /**
     * Builds the label from a localized prefix and the localized type name; a type outside 1..3
     * falls back to the kName attribute.
     */
    @Override
    public final String getDisplayName() {
        if ((int) getProperty("KEY_LIGHT_SOURCE_TYPE_VALUE") == 1)
            return Messages.getString("Action.Hue_set_brightness_prefix") + " " + Messages.getString("Option.Hue_type_light");
        if ((int) getProperty("KEY_LIGHT_SOURCE_TYPE_VALUE") == 2)
            return Messages.getString("Action.Hue_set_brightness_prefix") + " " + Messages.getString("Option.Hue_type_room");
        if ((int) getProperty("KEY_LIGHT_SOURCE_TYPE_VALUE") == 3)
            return Messages.getString("Action.Hue_set_brightness_prefix") + " " + Messages.getString("Option.Hue_type_zone");
        return (String)getAttribute("kName");
    }

    /**
     * Joins the stored source name and percentage: "Kitchen" and 50 give "Kitchen with 50%", and
     * an empty name gives " with 50%".
     */
    @Override
    public final String getRawName() {
        return (String)getProperty("KEY_LIGHT_NAME_VALUE") + " with " + this.getProperty("KEY_BRIGHTNESS_CHANGE_VALUE") + "%";
    }

    /**
     * Builds the compact row: a prefix label rounded on the left, then the bridge, type and source
     * combos, with the last box rounded on the right. Unlike buildPane it has no brightness
     * spinner and uses fixed 2px margins.
     */
    @Override
    public final Pane createConnectorPane() {
        String themeHexColor = ColorUtil.toHex(getThemeColor());
        String accentHexColor = ColorUtil.toHex(getAccentColor());

        HBox connectorBox = new HBox(0);
        Label txt = new Label(Messages.getString("HueSetBrightnessAction.prefix"));
        txt.setStyle("-fx-background-color: " + themeHexColor + ";"
                + "-fx-background-radius: 10 0 0 10; -fx-pref-height: 36px;"
                + "-fx-padding: 0 0 0 20;" //padding top right bottom left
                + "-fx-text-fill: #ffffff;");

        connectorBox.getChildren().add(txt);
        StackPane brbox = new StackPane();
        brbox.setStyle("-fx-background-color: " + themeHexColor + ";"
                + "\t-fx-pref-height: 36px;"
                + "-fx-padding: 0 10 0 10;" //padding top right bottom left
                + "-fx-background-radius: 0 0 0 0;"
                + "-fx-text-fill: #ffffff;");
        // The drop-down list and the closed button use separate cell classes; the handler writes
        // the picked IP to kB and reloads the sources for it.
        bridgeCombo = new ComboBox();
        bridgeCombo.setStyle("-fx-background-color: " + accentHexColor + ";"
                + "-fx-background-radius: 10 10 10 10;"
                + "-fx-border-width: 0px;"
                + "-fx-text-fill: #ffffff;"
                + "-fx-padding: 0 0 0 10;"
                + "-fx-font-size: 13px;");
        bridgeCombo.setCellFactory((ListView<String> list) -> {
            return new BridgeListCell(accentHexColor);
        });
        bridgeCombo.setButtonCell(new BridgeComboButtonCell());
        bridgeCombo.setOnAction(new BridgeActionHandler(this));
        bridgeCombo.setValue((String)getProperty("kB"));

        brbox.getChildren().add(bridgeCombo);
        connectorBox.getChildren().add(brbox);


        StackPane typebox = new StackPane();
        typebox.setStyle("-fx-background-color: " + themeHexColor + ";"
                + "\t-fx-pref-height: 36px;"
                + "-fx-padding: 0 10 0 10;" //padding top right bottom left
                + "-fx-background-radius: 0 0 0 0;"
                + "-fx-text-fill: #ffffff;");
        lightTypeCombo = new ComboBox();
        lightTypeCombo.setStyle("-fx-background-color: " + accentHexColor + ";"
                + "-fx-background-radius: 10 10 10 10;"
                + "-fx-border-width: 0px;"
                + "-fx-text-fill: #ffffff;"
                + "-fx-font-size: 13px;");
        lightTypeCombo.setCellFactory((ListView<String> list) -> {
            return new LightTypeListCell(accentHexColor);
        });
        lightTypeCombo.setOnAction(new LightTypeChangeHandler(this));
        lightTypeCombo.getItems().add(Messages.getString("Option.Hue_type_light"));
        lightTypeCombo.getItems().add(Messages.getString("Option.Hue_type_room"));
        lightTypeCombo.getItems().add(Messages.getString("Option.Hue_type_zone"));
        // The combo shows the localized name of the stored type; when typeName returns null or an
        // empty string, the light option is shown instead.
        lightTypeCombo.setValue(HueResource.typeName((int)getProperty("KEY_LIGHT_SOURCE_TYPE_VALUE")));
        if (lightTypeCombo.getValue() == null || lightTypeCombo.getValue().isEmpty())
            lightTypeCombo.setValue(Messages.getString("Option.Hue_type_light"));

        typebox.getChildren().add(lightTypeCombo);
        connectorBox.getChildren().add(typebox);


        StackPane cbbox = new StackPane();
        cbbox.setStyle("-fx-background-color: " + themeHexColor + ";"
                + "\t-fx-pref-height: 36px;"
                + "-fx-padding: 0 10 0 10;" //padding top right bottom left
                + "-fx-background-radius: 0 10 10 0;"
                + "-fx-text-fill: #ffffff;");
        lightCombo = new ComboBox();
        lightCombo.setStyle("-fx-background-color: " + accentHexColor + ";"
                + "-fx-background-radius: 10 10 10 10;"
                + "-fx-border-width: 0px;"
                + "-fx-text-fill: #ffffff;"
                + "-fx-font-size: 13px;");
        lightCombo.setCellFactory((ListView<String> list) -> {
            return new SourceListCell(accentHexColor);
        });
        lightCombo.setOnAction(new LightSelectHandler(this));
        // Shows the stored source name before loadLights has filled the list below.
        lightCombo.setValue((String)getProperty("KEY_LIGHT_NAME_VALUE"));

        cbbox.getChildren().add(lightCombo);
        connectorBox.getChildren().add(cbbox);

        HBox.setMargin(txt, new Insets(2, 0, 2, 0)); // top, right, bottom, left
        HBox.setMargin(brbox, new Insets(2, 0, 2, 0)); // top, right, bottom, left
        HBox.setMargin(typebox, new Insets(2, 0, 2, 0)); // top, right, bottom, left
        HBox.setMargin(cbbox, new Insets(2, 0, 2, 0)); // top, right, bottom, left

        // Bridges are loaded first because loadBridges may store the first IP in kB, and
        // loadLights reads kB to choose the bridge whose sources it lists.
        loadBridges();
        loadLights();
        return connectorBox;
    }

    /**
     * Refills the bridge combo with one IP per known bridge. Only when nothing is selected and at
     * least one bridge exists does it select the first IP and store it in kB. With no bridges the
     * list stays empty and kB keeps its value.
     */
    private void loadBridges() {
        bridgeCombo.getItems().clear();
        for (HueBridge bridge : HueBridges.bridges)
            bridgeCombo.getItems().add(bridge.getIp());
        if ((bridgeCombo.getValue() == null || bridgeCombo.getValue().isEmpty()) && bridgeCombo.getItems().size() > 0) {
            bridgeCombo.setValue(bridgeCombo.getItems().get(0));
            setProperty("kB", bridgeCombo.getItems().get(0));
        }
    }

    /**
     * Refills the source combo with names from the bridge in kB, or from the first bridge when
     * that IP is not found. It takes lights, rooms or zones according to the stored type. An empty
     * kB, no bridge at all, or a type outside 1..3 leaves the list empty.
     */
    final void loadLights() {
        lightCombo.getItems().clear();
        // An empty IP means no bridge has been chosen yet, so nothing is listed, even though a
        // fallback bridge might exist.
        if (((String)getProperty("kB")).isEmpty()) return;
        HueBridge bridge = HueBridges.findBridge((String)getProperty("kB"));
        if (bridge == null)
            bridge = HueBridges.getFirstBridge();
        if (bridge == null)
            return;
        switch ((int)getProperty("KEY_LIGHT_SOURCE_TYPE_VALUE")) {
            case 1: {
                for (HueResource light : bridge.getLights())
                    lightCombo.getItems().add(light.name);
                break;
            }
            case 2: {
                for (HueResource room : bridge.getRooms())
                    lightCombo.getItems().add(room.name);
                break;
            }
            case 3: {
                for (HueResource zone : bridge.getZones())
                    lightCombo.getItems().add(zone.name);
                break;
            }
        }
    }

    /**
     * Maps a source name back to its id. The type is taken from the type combo's shown text, and
     * the first case-insensitive name match on the kB bridge supplies the id, which is stored
     * along with the numeric type. With no match, the stored id and type are left as they were.
     */
    void selectLight(String selectedLight) {
        if (lightTypeCombo.getValue().equalsIgnoreCase(Messages.getString("Option.Hue_type_light"))) {
            HueBridge bridge = HueBridges.findBridge((String) getProperty("kB"));
            for (HueResource light : bridge.getLights()) {
                if (light.name.equalsIgnoreCase(selectedLight)) {
                    setProperty("KEY_LIGHT_ID_VALUE", light.id);
                    setLightSourceType(1);
                    return;
                }
            }
        } else if (lightTypeCombo.getValue().equalsIgnoreCase(Messages.getString("Option.Hue_type_room"))) {
            HueBridge bridge = HueBridges.findBridge((String) getProperty("kB"));
            for (HueResource room : bridge.getRooms()) {
                if (room.name.equalsIgnoreCase(selectedLight)) {
                    setProperty("KEY_LIGHT_ID_VALUE", room.id);
                    setLightSourceType(2);
                    return;
                }
            }
        } else if (lightTypeCombo.getValue().equalsIgnoreCase(Messages.getString("Option.Hue_type_zone"))) {
            HueBridge bridge = HueBridges.findBridge((String) getProperty("kB"));
            for (HueResource zone : bridge.getZones()) {
                if (zone.name.equalsIgnoreCase(selectedLight)) {
                    setProperty("KEY_LIGHT_ID_VALUE", zone.id);
                    setLightSourceType(3);
                    return;
                }
            }
        }
    }

    /**
     * Builds the full row for the action: display-name label, bridge, type and source combos, a
     * brightness spinner and a "%" label. The caller's radii round only the label's left corners,
     * and the "%" label closes the row on the right, so the boxes between have square corners.
     * marginTop and marginBottom apply to every box.
     */
    @Override
    public final Pane buildPane(final int width, final int marginTop, final int marginBottom, final int radiusTopLeft, final int radiusBottomLeft) {
        String themeHexColor = ColorUtil.toHex(getThemeColor());
        String accentHexColor = ColorUtil.toHex(getAccentColor());

        HBox connectorBox = new HBox(0);
        Label txt = new Label(this.getDisplayName());
        txt.setStyle("-fx-background-color: " + themeHexColor + ";" +
                "-fx-background-radius: " + radiusTopLeft + " 0 0 " + radiusBottomLeft + ";" +
                " -fx-pref-height: 36px;" +
                "-fx-padding: 0 0 0 20;" + //padding top right bottom left
                "-fx-text-fill: #ffffff;");
        connectorBox.getChildren().add(txt);


        StackPane brbox = new StackPane();
        brbox.setStyle("-fx-background-color: " + themeHexColor + ";"
                + "\t-fx-pref-height: 36px;"
                + "-fx-padding: 0 10 0 10;" //padding top right bottom left
                + "-fx-background-radius: 0 0 0 0;"
                + "-fx-text-fill: #ffffff;");
        // Wired the same way as the connector pane's bridge combo, but with this pane's own cell
        // classes.
        bridgeCombo = new ComboBox();
        bridgeCombo.setStyle("-fx-background-color: " + accentHexColor + ";"
                + "-fx-background-radius: 10 10 10 10;"
                + "-fx-border-width: 0px;"
                + "-fx-text-fill: #ffffff;"
                + "-fx-padding: 0 0 0 10;"
                + "-fx-font-size: 13px;");
        bridgeCombo.setCellFactory((ListView<String> list) -> {
            return new BridgeIconListCell(accentHexColor);
        });
        bridgeCombo.setButtonCell(new BridgeButtonCell());
        bridgeCombo.setOnAction(new BridgeActionHandler(this));
        bridgeCombo.setValue((String)getProperty("kB"));

        brbox.getChildren().add(bridgeCombo);
        connectorBox.getChildren().add(brbox);


        StackPane typebox = new StackPane();
        typebox.setStyle("-fx-background-color: " + themeHexColor + ";"
                + "\t-fx-pref-height: 36px;"
                + "-fx-padding: 0 10 0 10;" //padding top right bottom left
                + "-fx-background-radius: 0 0 0 0;"
                + "-fx-text-fill: #ffffff;");
        lightTypeCombo = new ComboBox();
        lightTypeCombo.setStyle("-fx-background-color: " + accentHexColor + ";"
                + "-fx-background-radius: 10 10 10 10;"
                + "-fx-border-width: 0px;"
                + "-fx-text-fill: #ffffff;"
                + "-fx-font-size: 13px;");
        lightTypeCombo.setCellFactory((ListView<String> list) -> {
            return new LightTypeCell(accentHexColor);
        });
        // Its handler takes the same three steps as the connector pane's: it sets the type from
        // the shown name, clears the id, and reloads the sources.
        lightTypeCombo.setOnAction(new LightTypeSelectHandler(this));
        lightTypeCombo.getItems().add(Messages.getString("Option.Hue_type_light"));
        lightTypeCombo.getItems().add(Messages.getString("Option.Hue_type_room"));
        lightTypeCombo.getItems().add(Messages.getString("Option.Hue_type_zone"));
        lightTypeCombo.setValue(HueResource.typeName((int)getProperty("KEY_LIGHT_SOURCE_TYPE_VALUE")));
        if (lightTypeCombo.getValue() == null || lightTypeCombo.getValue().isEmpty())
            lightTypeCombo.setValue(Messages.getString("Option.Hue_type_light"));

        typebox.getChildren().add(lightTypeCombo);
        connectorBox.getChildren().add(typebox);


        StackPane cbbox = new StackPane();
        cbbox.setStyle("-fx-background-color: " + themeHexColor + ";"
                + "\t-fx-pref-height: 36px;"
                + "-fx-padding: 0 10 0 10;" //padding top right bottom left
                + "-fx-background-radius: 0 0 0 0;"
                + "-fx-text-fill: #ffffff;");
        lightCombo = new ComboBox();
        lightCombo.setStyle("-fx-background-color: " + accentHexColor + ";"
                + "-fx-background-radius: 10 10 10 10;"
                + "-fx-border-width: 0px;"
                + "-fx-text-fill: #ffffff;"
                + "-fx-font-size: 13px;");
        lightCombo.setCellFactory((ListView<String> list) -> {
            return new LightCell(accentHexColor);
        });
        lightCombo.setOnAction(new LightSelectHandler(this));
        lightCombo.setValue((String)getProperty("KEY_LIGHT_NAME_VALUE"));


        cbbox.getChildren().add(lightCombo);
        connectorBox.getChildren().add(cbbox);


        StackPane sliderBox = new StackPane();
        sliderBox.setStyle("-fx-background-color: " + themeHexColor + ";"
                + "\t-fx-pref-height: 36px;"
                + "-fx-padding: 0 10 0 10;" //padding top right bottom left
                + "-fx-background-radius: 0 0 0 0;"
                + "-fx-text-fill: #ffffff;");
        brightnessSlider = new NumberSpinner();
        // Every spinner change is written straight into the brightness property, where execute and
        // getRawName read it.
        brightnessSlider.setListener((value, oldValue) -> setProperty("KEY_BRIGHTNESS_CHANGE_VALUE", (int) value));
        brightnessSlider.applyStyles(accentHexColor, themeHexColor);
        brightnessSlider.setValue((int)getProperty("KEY_BRIGHTNESS_CHANGE_VALUE"));

        sliderBox.getChildren().add(brightnessSlider);
        connectorBox.getChildren().add(sliderBox);

        Label txt2 = new Label("%");
        txt2.setStyle("-fx-background-color: " + themeHexColor + ";"
                + "-fx-background-radius: 0 10 10 0;"
                + "-fx-pref-height: 36px;"
                + "-fx-padding: 0 10 0 0;" //padding top right bottom left
                + "-fx-text-fill: #ffffff;");
        connectorBox.getChildren().add(txt2);

        HBox.setMargin(txt, new Insets(marginTop, 0, marginBottom, 0)); // top, right, bottom, left
        HBox.setMargin(txt2, new Insets(marginTop, 0, marginBottom, 0)); // top, right, bottom, left
        HBox.setMargin(brbox, new Insets(marginTop, 0, marginBottom, 0)); // top, right, bottom, left
        HBox.setMargin(typebox, new Insets(marginTop, 0, marginBottom, 0)); // top, right, bottom, left
        HBox.setMargin(cbbox, new Insets(marginTop, 0, marginBottom, 0)); // top, right, bottom, left
        HBox.setMargin(sliderBox, new Insets(marginTop, 0, marginBottom, 0)); // top, right, bottom, left

        // Same order as in createConnectorPane, so that kB may be filled before loadLights reads
        // it.
        loadBridges();
        loadLights();
        return connectorBox;
    }
}
