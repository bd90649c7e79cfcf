/*
 * Turns a Hue light, room or zone on or off by sending a JSON body with a single "on" flag to a
 * bridge, and builds the editor row that chooses what to switch. The fields bridgeIp, sourceType,
 * lightId, lightName and state are shared state. The combo boxes and their handlers write these
 * fields, toJsonObject and fromJson persist them, and execute, onAttach and onDetach read them to
 * pick the bridge and URL. A sourceType of 1 means a light, 2 a room and 3 a zone. buildPane must
 * run before refreshLights or selectLightByName, because those methods use the combo boxes it
 * creates.
 */
package app.hue.action;

import app.core.action.BaseAction;
import app.core.log.Logger;
import app.core.model3.StringStore;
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

public class LightOnOffAction extends BaseAction {

    /**
     * lightName is shown in the item box and in getRawName. lightId is the bridge's id for the
     * chosen light or group and goes into the request URL.
     */
    String lightName = "";
    String lightId = "";

    /**
     * The flag that execute sends and that is persisted; onAttach and onDetach send fixed values
     * and neither read nor change it.
     */
    private boolean state = false;

    /**
     * An empty or unmatched address makes execute, sendState and refreshLights fall back to the
     * first known bridge.
     */
    String bridgeIp = "";
    int sourceType = 1;


    private ComboBox<String> bridgeBox;

    ComboBox<String> typeBox;
    ComboBox<String> itemBox;
    ComboBox<String> stateBox;

    /**
     * Holds the codes 0, 1, 2, 4 and 5, filled once when the class loads.
     */
    public static final HashSet<Integer> IS_ALLOWED_IN;

    static {
        IS_ALLOWED_IN = new HashSet<>();

        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(2);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    public LightOnOffAction() {
        // Every new instance carries this link reference attribute before any JSON is loaded.
        putAttribute("link_ref", "hue-turn-on-off-light");
    }

    @Override
    public final void execute(final StringStore stringStore) {

        // A saved address that no longer matches still works as long as some bridge is connected;
        // only with no bridge at all does the action log and stop.
        HueBridge bridge = HueBridges.findBridge(bridgeIp);
        if (bridge == null) bridge = HueBridges.getFirstBridge();

        if (bridge == null) {
            Logger.getInstance().logError("Philips Hue", "Could not retrieve bridge for given IP, please connect a Philip Hue Bridge to Control Deck or recreate the action and try again");
            return;
        }

        // With state true the body is {"on":true}; with false it is {"on":false}.
        JSONObject o = new JSONObject();
        o.put("on", state);

        // Rooms (2) and zones (3) both go to the group action URL with lightId as the group id;
        // any other sourceType sends nothing and logs nothing.
        if (sourceType == 1) {
            ActionSender.send(HueBridges.lightStateUrl(bridge, lightId), o.toString());
        } else if (sourceType == 2) {
            ActionSender.send(HueBridges.groupActionUrl(bridge, lightId), o.toString());
        } else if (sourceType == 3) {
            ActionSender.send(HueBridges.groupActionUrl(bridge, lightId), o.toString());
        }

    }

    @Override
    public final String getType() {
        return "HUE_LIGHT_ON_OFF_ACTION";
    }

    /**
     * Same lookup and dispatch as execute, but it sends the given value instead of the state
     * field.
     */
    private void sendState(boolean state) {

        HueBridge bridge = HueBridges.findBridge(bridgeIp);
        if (bridge == null) bridge = HueBridges.getFirstBridge();

        if (bridge == null) {
            Logger.getInstance().logError("Philips Hue", "Could not retrieve bridge for given IP, please connect a Philip Hue Bridge to Control Deck or recreate the action and try again");
            return;
        }

        JSONObject o = new JSONObject();
        o.put("on", state);

        if (sourceType == 1) {
            ActionSender.send(HueBridges.lightStateUrl(bridge, lightId), o.toString());
        } else if (sourceType == 2) {
            ActionSender.send(HueBridges.groupActionUrl(bridge, lightId), o.toString());
        } else if (sourceType == 3) {
            ActionSender.send(HueBridges.groupActionUrl(bridge, lightId), o.toString());
        }
    }

    @Override
    public final void onAttach() {
        // Switches the target on whenever the action is attached, whatever state is saved;
        // onDetach switches it off.
        sendState(true);
    }

    @Override
    public final void onDetach() {
        sendState(false);
    }

    @Override
    public final String toJsonString() {
        return toJsonObject().toString();
    }

    @Override
    public final JSONObject toJsonObject() {
        // fromJson reads back these same keys, so a name changed here must be changed there too.
        JSONObject object = new JSONObject();
        object.put("KEY_TYPE", getType());
        object.put("kIEn", isEnabled());
        object.put("KEY_LIGHT_NAME_VALUE", lightName);
        object.put("KEY_LIGHT_STATE_VALUE", state);
        object.put("KEY_LIGHT_ID_VALUE", lightId);
        object.put("KEY_LIGHT_SOURCE_TYPE_VALUE", sourceType);
        object.put("kB", bridgeIp);
        return object;
    }

    @Override
    public final void fromJson(String jsonString) {
        // Keys that are absent leave the current field values untouched. The org.json getters
        // throw JSONException when a key holds the wrong type, for example a number under
        // "KEY_LIGHT_ID_VALUE".
        JSONObject jo = new JSONObject(jsonString);

        if (jo.has("KEY_LIGHT_NAME_VALUE")) {
            lightName = jo.getString("KEY_LIGHT_NAME_VALUE");
        }

        if (jo.has("KEY_LIGHT_STATE_VALUE")) {
            state = jo.getBoolean("KEY_LIGHT_STATE_VALUE");
        }

        if (jo.has("KEY_LIGHT_ID_VALUE")) {
            lightId = jo.getString("KEY_LIGHT_ID_VALUE");
        }

        if (jo.has("KEY_LIGHT_SOURCE_TYPE_VALUE")) {
            sourceType = jo.getInt("KEY_LIGHT_SOURCE_TYPE_VALUE");
        }

        if (jo.has("kB")) {
            bridgeIp = jo.getString("kB");
        }

        if (jo.has("kIEn")) {
            // If the key is present but not readable as a boolean, optBoolean returns the default
            // true, so the action ends up enabled.
            boolean enabled = jo.optBoolean("kIEn", true);
            setEnabled(enabled);
        }

    }


    @Override
    public final String getLegacyName() {
        // For sourceType 1, lightName "Desk" and state true this gives "[" + turn prefix + " " +
        // light label + "] Desk On".
        return "[" + getDisplayName() + "] " + getRawName();
    }

    public final void setState(boolean state) {
        this.state = state;
    }


    @Override
    public final String getDisplayName() {

        // Rooms and zones share one prefix message and differ only in the type label; a sourceType
        // outside 1 to 3 falls through to the fixed "Turn Light".
        if (sourceType == 1) {
            return Messages.get("Action.Hue_onoff_prefix_turn") + " " + Messages.get("Option.Hue_type_light");
        }

        if (sourceType == 2) {
            return Messages.get("Action.Hue_onoff_prefix_turn_room_zone") + " " + Messages.get("Option.Hue_type_room");
        }

        if (sourceType == 3) {
            return Messages.get("Action.Hue_onoff_prefix_turn_room_zone") + " " + Messages.get("Option.Hue_type_zone");
        }

        return "Turn Light";
    }

    @Override
    public final String getRawName() {
        // For example, "Desk" with state false gives "Desk Off".
        return lightName + (state ? " On" : " Off");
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
        return false;
    }

    private void refreshBridges() {
        // The list is rebuilt from the current bridges. An existing selection is kept, and only
        // when nothing is selected is the first bridge chosen and copied into bridgeIp.
        bridgeBox.getItems().clear();
        for (HueBridge bridge : HueBridges.bridges) {
            bridgeBox.getItems().add(bridge.getIp());
        }

        if ((bridgeBox.getValue() == null || bridgeBox.getValue().isEmpty()) && bridgeBox.getItems().size() > 0) {
            bridgeBox.setValue(bridgeBox.getItems().get(0));
            bridgeIp = bridgeBox.getItems().get(0);
        }
    }

    final void refreshLights() {
        itemBox.getItems().clear();
        // The list is cleared first so names from a previous bridge or type never remain; an empty
        // bridgeIp leaves it empty.
        if (bridgeIp.isEmpty()) return;

        HueBridge bridge = HueBridges.findBridge(bridgeIp);
        if (bridge == null) bridge = HueBridges.getFirstBridge();

        if (bridge == null) return;

        // A sourceType outside 1 to 3 leaves the item list empty.
        switch (sourceType) {
            case 1:
                for (HueResource light : bridge.getLights()) {
                    itemBox.getItems().add(light.name);
                }
                break;
            case 2:
                for (HueResource light : bridge.getRooms()) {
                    itemBox.getItems().add(light.name);
                }
                break;
            case 3:
                for (HueResource light : bridge.getZones()) {
                    itemBox.getItems().add(light.name);
                }
                break;
        }
    }

    void selectLightByName(String name) {
        // The kind comes from comparing the type box label, case-insensitively, with the localized
        // labels. The first name match sets lightId and sourceType, and no match leaves both
        // unchanged. Unlike refreshLights, the bridge is taken straight from bridgeIp, with no
        // first-bridge fallback.
        if (typeBox.getValue().equalsIgnoreCase(Messages.get("Option.Hue_type_light"))) {
            for (HueResource light : HueBridges.findBridge(bridgeIp).getLights()) {
                if (light.name.equalsIgnoreCase(name)) {
                    lightId = light.id;
                    sourceType = 1;
                    return;
                }
            }
        } else if (typeBox.getValue().equalsIgnoreCase(Messages.get("Option.Hue_type_room"))) {
            for (HueResource room : HueBridges.findBridge(bridgeIp).getRooms()) {
                if (room.name.equalsIgnoreCase(name)) {
                    lightId = room.id;
                    sourceType = 2;
                    return;
                }
            }
        } else if (typeBox.getValue().equalsIgnoreCase(Messages.get("Option.Hue_type_zone"))) {
            for (HueResource zone : HueBridges.findBridge(bridgeIp).getZones()) {
                if (zone.name.equalsIgnoreCase(name)) {
                    lightId = zone.id;
                    sourceType = 3;
                    return;
                }
            }
        }
    }


    @Override
    public final Pane buildPane(final int width, final int marginTop, final int marginBottom, final int radiusTopLeft, final int radiusBottomLeft) {

        // The hex strings are computed once and shared by the title, the frames and every cell
        // factory below.
        final String theme = ColorUtil.toHex(getThemeColor());
        final String accent = ColorUtil.toHex(getAccentColor());

        final HBox root = new HBox(0);

        final Label title = new Label(getDisplayName());
        // The title's radius uses radiusTopLeft and radiusBottomLeft as corner radii, so it is
        // rounded only on the left, joining the pickers to its right.
        title.setStyle("-fx-background-color: " + theme + ";" + "-fx-background-radius: " + radiusTopLeft + " 0 0 " + radiusBottomLeft + ";" + " -fx-pref-height: 36px;" + "-fx-padding: 0 0 0 20;-fx-text-fill: #ffffff;");
        root.getChildren().add(title);

        // bridge
        final StackPane bridgeFrame = new StackPane();
        // The middle frames have square corners, so the title, frames and state frame read as one
        // continuous strip.
        bridgeFrame.setStyle(
                "-fx-background-color: " + theme + ";" +
                        "\t-fx-pref-height: 36px;" +
                        "-fx-padding: 0 10 0 10;-fx-background-radius: 0 0 0 0;" + "-fx-text-fill: #ffffff;"
        );

        bridgeBox = new ComboBox<>();
        bridgeBox.setStyle(
                "-fx-background-color: " + accent + ";-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;-fx-text-fill: #ffffff;-fx-padding: 0 0 0 10;" + "-fx-font-size: 13px;"
        );

        // Only the popup rows use the accent colour; the button cell that shows the chosen bridge
        // is set separately.
        bridgeBox.setCellFactory(lv -> new BridgeCell(accent));

        bridgeBox.setButtonCell(new BridgeButtonCell());
        // The old bridge's lightId is dropped; the shown name is looked up on the picked bridge,
        // and stays without an id until a light of it is chosen.
        bridgeBox.setOnAction(e -> {
            bridgeIp = bridgeBox.getValue();
            lightId = "";
            refreshLights();
            selectLightByName(lightName);
        });
        // Preselects the saved bridge; refreshBridges at the end replaces it only when it is
        // empty.
        bridgeBox.setValue(bridgeIp);
        bridgeFrame.getChildren().add(bridgeBox);

        root.getChildren().add(bridgeFrame);

        final StackPane typeFrame = new StackPane();
        typeFrame.setStyle(
                "-fx-background-color: " + theme + ";" +
                        "\t-fx-pref-height: 36px;" +
                        "-fx-padding: 0 10 0 10;-fx-background-radius: 0 0 0 0;" + "-fx-text-fill: #ffffff;"
        );

        typeBox = new ComboBox<>();
        typeBox.setStyle(
                "-fx-background-color: " + accent + ";-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;-fx-text-fill: #ffffff;" +
                        "-fx-font-size: 13px;"
        );

        typeBox.setCellFactory(lv -> new TypeCell(accent));
        typeBox.setOnAction(new LightOnOffTypeChangeHandler(this));
        typeBox.getItems().add(Messages.get("Option.Hue_type_light"));
        typeBox.getItems().add(Messages.get("Option.Hue_type_room"));
        typeBox.getItems().add(Messages.get("Option.Hue_type_zone"));
        // Shows the label for the stored sourceType and falls back to the light label when
        // typeName gives nothing.
        typeBox.setValue(HueResource.typeName(sourceType));

        if (typeBox.getValue() == null || typeBox.getValue().isEmpty()) {
            typeBox.setValue(Messages.get("Option.Hue_type_light"));
        }

        typeFrame.getChildren().add(typeBox);
        root.getChildren().add(typeFrame);


        StackPane itemFrame = new StackPane();
        itemFrame.setStyle(
                "-fx-background-color: " + theme + ";" +
                        "\t-fx-pref-height: 36px;" +
                        "-fx-padding: 0 10 0 10;-fx-background-radius: 0 0 0 0;" + "-fx-text-fill: #ffffff;"
        );

        itemBox = new ComboBox<>();
        itemBox.setStyle(
                "-fx-background-color: " + accent + ";-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;-fx-text-fill: #ffffff;" + "-fx-font-size: 13px;"
        );

        itemBox.setCellFactory(lv -> new ItemCell(accent));
        itemBox.setOnAction(new ItemChangeHandler(this));
        // The saved name is shown before the list is filled, since refreshLights only runs at the
        // end of this method.
        itemBox.setValue(lightName);
        itemFrame.getChildren().add(itemBox);
        root.getChildren().add(itemFrame);


        StackPane stateFrame = new StackPane();
        // Only this last frame rounds its right corners (0 10 10 0), closing the strip that the
        // title opens on the left.
        stateFrame.setStyle(
                "-fx-background-color: " + theme + ";" +
                        "\t-fx-pref-height: 36px;" +
                        "-fx-padding: 0 10 0 10;-fx-background-radius: 0 10 10 0;" + "-fx-text-fill: #ffffff;"
        );

        stateBox = new ComboBox<>();
        stateBox.setStyle(
                "-fx-background-color: " + accent + ";-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;-fx-text-fill: #ffffff;" + "-fx-font-size: 13px;"
        );

        stateBox.setCellFactory(lv -> new StateCell(accent));
        stateBox.setOnAction(new StateChangeHandler(this));
        // The two entries are fixed literals rather than localized messages, and the selection
        // reflects the saved state.
        stateBox.getItems().clear();
        stateBox.getItems().add("On");
        stateBox.getItems().add("Off");
        if (state) {
            stateBox.setValue("On");
        } else {
            stateBox.setValue("Off");
        }
        stateFrame.getChildren().add(stateBox);
        root.getChildren().add(stateFrame);

        // Only top and bottom margins are set, so the five pieces sit edge to edge horizontally.
        HBox.setMargin(title, new Insets(marginTop, 0, marginBottom, 0));
        HBox.setMargin(bridgeFrame, new Insets(marginTop, 0, marginBottom, 0));
        HBox.setMargin(typeFrame, new Insets(marginTop, 0, marginBottom, 0));
        HBox.setMargin(itemFrame, new Insets(marginTop, 0, marginBottom, 0));
        HBox.setMargin(stateFrame, new Insets(marginTop, 0, marginBottom, 0));

        // This runs after every box exists, bridges before items, so refreshLights sees any
        // bridgeIp that refreshBridges has just chosen.
        refreshBridges();
        refreshLights();

        return root;
    }


}
