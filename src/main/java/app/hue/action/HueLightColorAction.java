/*
 * Stores one saved choice of a Hue bridge, a target (a single light, a room or a zone) and a
 * color, sends that color to the bridge when run, and builds an editor row for changing the
 * choice. The editor from buildPane writes straight into the fields lightName, lightId,
 * sourceType, bridgeIp and lightColor. toJsonObject and fromJson save and restore those fields,
 * and execute reads them. The combo boxes depend on each other: picking a bridge or a type refills
 * the light list through refreshLightList, and picking a name resolves its id through
 * selectLightByName. Those helpers use the combo box fields, so buildPane must run first, while
 * execute needs only the stored fields.
 */
package app.hue.action;

import app.core.action.BaseAction;
import app.core.log.Logger;
import app.core.model3.StringStore;
import app.core.theme.ColorScheme;
import app.core.theme.ThemeManager;
import app.events2.ActionSender;
import app.events2.ColorUtil;
import app.events2.Notification;
import app.frames.Messages;
import app.cyronix.HueBridge;
import app.cyronix.HueBridges;
import app.cyronix.HueResource;
import app.mainwindow.MainStage;

import java.awt.MouseInfo;
import java.util.HashSet;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;

import org.json.JSONObject;

/**
 * Action that sets the color of a Philips Hue light, group, or zone via the Hue REST API.
 */
public class HueLightColorAction extends BaseAction {

    /**
     * Four type codes, added once when the class loads; being a HashSet, it keeps no order and
     * ignores repeats.
     */
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    /**
     * Shown name of the chosen target; the light box displays it, and selectLightByName matches it
     * case-insensitively to recover lightId after the bridge or type changes.
     */
    String lightName = "";

    /**
     * Bridge-side id of the target, used to build the request URL; empty until a name has been
     * matched on the current bridge.
     */
    private String lightId = "";
    /**
     * Packed RGB int as returned by java.awt.Color.getRGB; the default -1 has all low 24 bits set,
     * so new java.awt.Color(-1) gives white.
     */
    int lightColor = -1;

    // 1 = light, 2 = room, 3 = zone
    int sourceType = 1;

    /**
     * IP of the chosen bridge; when it matches no known bridge, execute and the refresh helpers
     * fall back to the first bridge.
     */
    private String bridgeIp = "";

    /**
     * The three combo boxes exist only after buildPane; refreshBridgeList, refreshLightList and
     * selectLightByName use them without null checks.
     */
    private ComboBox<String> bridgeComboBox;
    ComboBox<String> typeComboBox;
    ComboBox<String> lightComboBox;

    public HueLightColorAction() {
        HueResource resource = new HueResource();
        // Tags the action with a fixed link reference in the attribute map inherited from
        // BaseAction.
        this.putAttribute("link_ref", "hue-set-color");
    }

    @Override
    public final void execute(StringStore s) {
        HueBridge bridge;

        // Looks up the saved IP first and falls back to the first known bridge, so an action saved
        // against a bridge that is gone still runs on another, if one exists.
        bridge = HueBridges.findBridge(this.bridgeIp);

        if (bridge == null) {
            bridge = HueBridges.getFirstBridge();
        }

        if (bridge == null) {
            // With no bridge at all, the error is logged and nothing is sent.
            Logger.getInstance().logError("Philips Hue", "Could not retrieve bridge for given IP, please connect a Philip Hue Bridge to Touch Portal or recreate the action and try again");
            return;
        }

        // Converts the packed int to an FX color so its hue, saturation and brightness can be
        // read; java.awt.Color(int) ignores the alpha byte.
        Color color = ColorUtil.toFxColor(new java.awt.Color(lightColor));

        // Saturation and brightness run from 0 to 1 and are scaled to 0..254; hue runs from 0 to
        // 360 degrees and is scaled by 182. For pure blue, hue 240 gives 43680, and saturation 1
        // and brightness 1 give 254 each; 360 degrees would give 65520. The casts truncate, so
        // saturation 0.5 gives 127.
        int sat = (int) (color.getSaturation() * 254);
        int bri = (int) (color.getBrightness() * 254);
        int hue = (int) (color.getHue() * 182);

        JSONObject json = new JSONObject();
        // The light is always switched on along with the color, so running the action on a light
        // that is off turns it on.
        json.put("on", true);
        json.put("sat", sat);
        json.put("bri", bri);
        json.put("hue", hue);

        // Single lights use the light state URL, and rooms and zones both use the group action URL
        // with the same id; any other sourceType sends nothing.
        if (this.sourceType == 1) {
            ActionSender.sendJson(HueBridges.lightStateUrl(bridge, this.lightId), json.toString());
        } else if (this.sourceType == 2) {
            ActionSender.sendJson(HueBridges.groupActionUrl(bridge, this.lightId), json.toString());
        } else if (this.sourceType == 3) {
            ActionSender.sendJson(HueBridges.groupActionUrl(bridge, this.lightId), json.toString());
        }
    }

    @Override
    public final String toJsonString() {
        // Serialises the same object that toJsonObject builds, so both forms carry the same keys.
        return toJsonObject().toString();
    }

    @Override
    public final JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        // The type key names this action kind; the remaining keys are the ones fromJson reads
        // back.
        json.put("KEY_TYPE", "HUE_LIGHT_COLOR_ACTION");
        json.put("kIEn", this.isEnabled());
        json.put("KEY_LIGHT_NAME_VALUE", this.lightName);
        json.put("KEY_LIGHT_COLOR_VALUE", this.lightColor);
        json.put("KEY_LIGHT_ID_VALUE", this.lightId);
        json.put("KEY_LIGHT_SOURCE_TYPE_VALUE", this.sourceType);
        json.put("kB", this.bridgeIp);

        return json;
    }

    @Override
    public final void fromJson(String json) {
        JSONObject j = new JSONObject(json);
        if (j.has("KEY_LIGHT_NAME_VALUE")) {
            this.lightName = j.getString("KEY_LIGHT_NAME_VALUE");
        }
        if (j.has("KEY_LIGHT_COLOR_VALUE")) {
            this.lightColor = j.getInt("KEY_LIGHT_COLOR_VALUE");
        }
        if (j.has("KEY_LIGHT_ID_VALUE")) {
            this.lightId = j.getString("KEY_LIGHT_ID_VALUE");
        }
        if (j.has("KEY_LIGHT_SOURCE_TYPE_VALUE")) {
            this.sourceType = j.getInt("KEY_LIGHT_SOURCE_TYPE_VALUE");
        }
        if (j.has("kB")) {
            this.bridgeIp = j.getString("kB");
        }
        if (j.has("kIEn")) {
            this.setEnabled(j.optBoolean("kIEn", true));
        }
        HueResource resource = new HueResource(this.lightId, this.lightName);
    }

    @Override
    public final String getLegacyName() {
        // Example: a target named Desk with opaque red gives "[Set Source Color] Desk to -65536",
        // because getRawName prints the raw packed int.
        return "[" + this.getDisplayName() + "] " + this.getRawName();
    }

    @Override
    public final String getDisplayName() {
        return "Set Source Color";
    }

    @Override
    public final String getRawName() {
        return this.lightName + " to " + this.lightColor;
    }

    @Override
    public final java.awt.Color getThemeColor() {
        // Palette index 12 is shared with getAccentColor, so the label and the fields of this
        // action's row use matching colors.
        return ColorScheme.ColorPalette.getPrimaryColor(12);
    }

    @Override
    public final java.awt.Color getAccentColor() {
        return ColorScheme.ColorPalette.getAccentColor(12);
    }

    @Override
    public final boolean isEdit() {
        return false;
    }

    /**
     * Rebuilds the bridge list from the IPs of the known bridges. If nothing is selected yet and
     * at least one bridge exists, the first IP is selected and stored in bridgeIp, so a new action
     * starts on a bridge. An existing selection is left as it is, even if that IP is no longer
     * listed.
     */
    private void refreshBridgeList() {
        this.bridgeComboBox.getItems().clear();

        for (HueBridge b : HueBridges.bridges) {
            this.bridgeComboBox.getItems().add(b.getIp());
        }

        if ((this.bridgeComboBox.getValue() == null || this.bridgeComboBox.getValue().isEmpty())
                && this.bridgeComboBox.getItems().size() > 0) {
            this.bridgeComboBox.setValue(this.bridgeComboBox.getItems().get(0));
            this.bridgeIp = this.bridgeComboBox.getItems().get(0);
        }
    }

    /**
     * Refills the light box with the names of the lights, rooms or zones of the chosen bridge,
     * picked by sourceType; it does not touch the box's current value or lightId. With no bridge,
     * or with a sourceType other than 1 to 3, the list is left empty.
     */
    final void refreshLightList() {
        this.lightComboBox.getItems().clear();

        HueBridge bridge = HueBridges.findBridge(this.bridgeIp);
        if (bridge == null) {
            bridge = HueBridges.getFirstBridge();
        }
        if (bridge == null) {
            return;
        }

        switch (sourceType) {
            case 1:
                for (HueResource light : bridge.getLights()) {
                    this.lightComboBox.getItems().add(light.name);
                }
                break;
            case 2:
                for (HueResource room : bridge.getRooms()) {
                    this.lightComboBox.getItems().add(room.name);
                }
                break;
            case 3:
                for (HueResource zone : bridge.getZones()) {
                    this.lightComboBox.getItems().add(zone.name);
                }
                break;
        }
    }

    /**
     * Resolves a shown name to its id on the chosen bridge. The list to search is picked by
     * comparing the type box's text with the localized type labels, not by sourceType, and
     * sourceType is then set to match the list where the name was found. The first
     * case-insensitive match wins; with no match, lightId and sourceType keep their values.
     * typeComboBox must exist and hold a value before this runs.
     */
    private void selectLightByName(String name) {
        HueBridge bridge = HueBridges.findBridge(this.bridgeIp);
        if (bridge == null) {
            bridge = HueBridges.getFirstBridge();
        }
        if (bridge == null) {
            return;
        }
        if (this.typeComboBox.getValue().equalsIgnoreCase(Messages.getString("Option.Hue_type_light"))) {
            for (HueResource light : bridge.getLights()) {
                if (light.name.equalsIgnoreCase(name)) {
                    this.lightId = light.id;
                    this.sourceType = 1;
                    return;
                }
            }
        } else if (this.typeComboBox.getValue().equalsIgnoreCase(Messages.getString("Option.Hue_type_room"))) {
            for (HueResource room : bridge.getRooms()) {
                if (room.name.equalsIgnoreCase(name)) {
                    this.lightId = room.id;
                    this.sourceType = 2;
                    return;
                }
            }
        } else if (this.typeComboBox.getValue().equalsIgnoreCase(Messages.getString("Option.Hue_type_zone"))) {
            for (HueResource zone : bridge.getZones()) {
                if (zone.name.equalsIgnoreCase(name)) {
                    this.lightId = zone.id;
                    this.sourceType = 3;
                    return;
                }
            }
        }
    }

    @Override
    public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {

        String colorLabelBG = ColorUtil.toHexString(getThemeColor());
        String colorFieldBG = ColorUtil.toHexString(getAccentColor());

        HBox actionLine = new HBox(0);

        // Named reference so the anonymous handlers below can reach the action's fields directly.
        final HueLightColorAction action = this;

        Label nameLabel = new Label(action.getDisplayName());
        nameLabel.setStyle(
                "-fx-background-color: " + colorLabelBG + ";" +
                        "-fx-background-radius: " + radiusTopLeft + " 0 0 " + radiusBottomLeft + "; " +
                        "-fx-pref-height: 36px;" +
                        "-fx-padding: 0 0 0 20;" +
                        "-fx-text-fill: #ffffff;");
        actionLine.getChildren().add(nameLabel);

        StackPane rootPanel = new StackPane();
        rootPanel.setStyle(
                "-fx-background-color: " + colorLabelBG + ";" +
                        "\t-fx-pref-height: 36px;" +
                        "-fx-padding: 0 10 0 10;" +
                        "-fx-background-radius: 0 0 0 0;" +
                        "-fx-text-fill: #ffffff;");
        this.bridgeComboBox = new ComboBox();
        this.bridgeComboBox.setStyle(
                "-fx-background-color: " + colorFieldBG + ";" +
                        "-fx-background-radius: 10 10 10 10;" +
                        "-fx-border-width: 0px;" +
                        "-fx-text-fill: #ffffff;" +
                        "-fx-padding: 0 0 0 10;" +
                        "-fx-font-size: 13px;");
        // List cells show each bridge IP with the bridge icon; empty cells clear their text and
        // style so reused cells don't keep an old row's look.
        this.bridgeComboBox.setCellFactory(
                param -> new ListCell<String>() {
                    private final String color = colorFieldBG;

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

        // The closed box shows the chosen IP with the same icon but keeps the box's own
        // background.
        this.bridgeComboBox.setButtonCell(
                new ListCell<String>() {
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

        this.bridgeComboBox.setOnAction(
                new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        // The old bridge's lightId is dropped; the shown name is looked up on the
                        // picked bridge, and stays without an id until a light of it is chosen.
                        action.bridgeIp = action.bridgeComboBox.getValue();
                        action.lightId = "";
                        action.refreshLightList();
                        action.selectLightByName(action.lightName);
                    }
                });
        // Shows the saved IP; if it is empty, refreshBridgeList at the end of this method replaces
        // it with the first bridge.
        this.bridgeComboBox.setValue(bridgeIp);
        rootPanel.getChildren().add(this.bridgeComboBox);
        actionLine.getChildren().add(rootPanel);

        StackPane rootPanel3 = new StackPane();
        rootPanel3.setStyle(
                "-fx-background-color: " + colorLabelBG + ";" +
                        "\t-fx-pref-height: 36px;" +
                        "-fx-padding: 0 10 0 10;" +
                        "-fx-background-radius: 0 0 0 0;" +
                        "-fx-text-fill: #ffffff;");
        this.typeComboBox = new ComboBox();
        this.typeComboBox.setStyle(
                "-fx-background-color: " + colorFieldBG + ";" +
                        "-fx-background-radius: 10 10 10 10;" +
                        "-fx-border-width: 0px;" +
                        "-fx-text-fill: #ffffff;" +
                        "-fx-font-size: 13px;");
        this.typeComboBox.setCellFactory(comboBox -> new ListCell<String>() {
            private final String color = colorFieldBG;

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
        this.typeComboBox.setOnAction(
                new EventHandler<ActionEvent>() {
                    public void handle(ActionEvent event) {
                        // Changing the type changes which list the light box shows, so it is
                        // refilled at once, and the old type's lightId is dropped until a new
                        // light is picked.
                        action.sourceType = HueResource.typeIdFromName(action.typeComboBox.getValue());
                        action.lightId = "";

                        action.refreshLightList();
                    }
                });
        // The three labels come from the message bundle, and selectLightByName compares against
        // the same keys, so the labels and the lookup stay in step in any language.
        this.typeComboBox.getItems().add(Messages.getString("Option.Hue_type_light"));
        this.typeComboBox.getItems().add(Messages.getString("Option.Hue_type_room"));
        this.typeComboBox.getItems().add(Messages.getString("Option.Hue_type_zone"));
        // Shows the label for the saved sourceType; if typeName gives null or an empty string, the
        // light label is used instead, so the box is never blank.
        this.typeComboBox.setValue(HueResource.typeName(this.sourceType));

        if (this.typeComboBox.getValue() == null || this.typeComboBox.getValue().isEmpty()) {
            this.typeComboBox.setValue(Messages.getString("Option.Hue_type_light"));
        }

        rootPanel3.getChildren().add(this.typeComboBox);
        actionLine.getChildren().add(rootPanel3);

        StackPane rootPanel1 = new StackPane();
        rootPanel1.setStyle(
                "-fx-background-color: " + colorLabelBG + ";" +
                        "\t-fx-pref-height: 36px;" +
                        "-fx-padding: 0 10 0 10;" +
                        "-fx-background-radius: 0 0 0 0;" +
                        "-fx-text-fill: #ffffff;");
        this.lightComboBox = new ComboBox();
        this.lightComboBox.setStyle(
                "-fx-background-color: " + colorFieldBG + ";" +
                        "-fx-background-radius: 10 10 10 10;" +
                        "-fx-border-width: 0px;" +
                        "-fx-text-fill: #ffffff;" +
                        "-fx-font-size: 13px;");
        this.lightComboBox.setCellFactory(comboBox -> new ListCell<String>() {
            private final String color = colorFieldBG;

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
        this.lightComboBox.setOnAction(
                new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        // Picking a name stores it and then looks up its id on the chosen bridge,
                        // in the list named by the type box.
                        action.lightName = action.lightComboBox.getValue();
                        action.selectLightByName(action.lightName);
                    }
                });
        // Shows the saved name even before the list is filled; refreshLightList at the end of this
        // method only fills the items.
        this.lightComboBox.setValue(action.lightName);
        rootPanel1.getChildren().add(this.lightComboBox);
        actionLine.getChildren().add(rootPanel1);

        StackPane rootPanel2 = new StackPane();
        rootPanel2.setStyle(
                "-fx-background-color: " + colorLabelBG + ";" +
                        "\t-fx-pref-height: 36px;" +
                        "-fx-background-radius: 0 10 10 0;" +
                        "-fx-padding: 0 10 0 10;" +
                        "-fx-text-fill: #ffffff;");

        ColorPicker pickerFill = new ColorPicker();
        // The picker starts from the saved color; its handler is attached after this, so the
        // initial value is not written back.
        pickerFill.setValue(ColorUtil.toFxColor(new java.awt.Color(action.lightColor)));
        pickerFill.setOnAction(
                new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        // getRGB packs alpha into the top byte, so opaque red is stored as
                        // 0xFFFF0000, which is -65536; execute drops the alpha when it reads the
                        // value back.
                        action.lightColor = ColorUtil.toAwtColor(pickerFill.getValue()).getRGB();
                    }
                });
        pickerFill.setStyle(
                "-fx-background-color: " + colorFieldBG + ";" +
                        "-fx-background-radius: 10 10 10 10;" +
                        "-fx-border-width: 0;" +
                        "-fx-pref-height: 26px;" +
                        "-fx-font-size: 13px;");
        // Consuming press and release keeps these mouse events from bubbling up to the row and its
        // ancestors.
        pickerFill.setOnMousePressed(
                t -> t.consume());
        pickerFill.setOnMouseReleased(
                t -> t.consume());
        pickerFill.setOnMouseClicked(
                t -> {
                    // Only the secondary button opens the copy and paste menu, and only that click
                    // is consumed here.
                    if (t.getButton().equals(MouseButton.SECONDARY)) {
                        ContextMenu rootContextMenu = new ContextMenu();
                        rootContextMenu.getStyleClass().add("GenericContextMenu");
                        rootContextMenu.setStyle(ThemeManager.getInstance().getContextMenuStyle());

                        MenuItem copyItem = new MenuItem();
                        copyItem.setText("Copy");
                        // Copy passes the picker's current color to ColorUtil.copyColor; copied
                        // colors are read back through getCopiedColors below.
                        copyItem.setOnAction(t2 -> ColorUtil.copyColor(pickerFill.getValue()));
                        rootContextMenu.getItems().add(copyItem);

                        if (ColorUtil.getCopiedColors().size() > 0) {
                            rootContextMenu.getItems().add(new SeparatorMenuItem());
                            for (final Color c : ColorUtil.getCopiedColors()) {
                                final String colorHex = ColorUtil.fxToHexString(c);
                                MenuItem pasteItem = new MenuItem();
                                pasteItem.setText(Messages.getString("General.paste") + " " + colorHex);
                                HBox box = new HBox();
                                Notification.setPaneSize(box, 16, 16);
                                box.setStyle("-fx-background-color: " + colorHex);
                                pasteItem.setGraphic(box);
                                pasteItem.setOnAction(
                                        t2 -> {
                                            pickerFill.setValue(c);
                                            // Pasting sets lightColor from the same color, just as
                                            // the picker's own handler does.
                                            action.lightColor = ColorUtil.toAwtColor(c).getRGB();
                                        });

                                // Each paste item is inserted at index 1, just after Copy. With
                                // copied colors c1 then c2, the menu reads Copy, c2, c1,
                                // separator, so the colors appear in reverse order and the
                                // separator ends up at the bottom.
                                rootContextMenu.getItems().add(1, pasteItem);
                            }
                        }
                        // The menu opens at the pointer's screen position, read through AWT, and
                        // is owned by the main window.
                        rootContextMenu.show(MainStage.instance, MouseInfo.getPointerInfo().getLocation().x, MouseInfo.getPointerInfo().getLocation().y);
                        t.consume();
                    }
                });
        rootPanel2.getChildren().add(pickerFill);
        actionLine.getChildren().add(rootPanel2);

        // All five parts get the same top and bottom margins so they line up in the row.
        HBox.setMargin(nameLabel, new Insets(marginTop, 0, marginBottom, 0));
        HBox.setMargin(rootPanel, new Insets(marginTop, 0, marginBottom, 0));
        HBox.setMargin(rootPanel3, new Insets(marginTop, 0, marginBottom, 0));
        HBox.setMargin(rootPanel1, new Insets(marginTop, 0, marginBottom, 0));
        HBox.setMargin(rootPanel2, new Insets(marginTop, 0, marginBottom, 0));

        // Runs last, after every box and handler exists: the bridge list may pick a first bridge
        // and set bridgeIp, and the light list is then filled for that bridge and the current
        // sourceType.
        this.refreshBridgeList();
        this.refreshLightList();

        return actionLine;
    }
}
