/*
 * Reads a plugin state's current string value and sends it to one button as a background color,
 * text color or icon update, chosen by a mode code. The editor row built by buildPane holds two
 * combo boxes whose handlers write back into this object: TypeChangeHandler sets the mode from the
 * chosen label, and PluginStateChangeHandler stores the chosen state name and the key looked up
 * for it. Mode, key, selection and enabled flag are saved and loaded as JSON. Button position,
 * page title and link target come only from setters and must be set before execute runs.
 */
package app.touch.editor;

import app.core.connection.UpdateBatch;
import app.core.log.Logger;
import app.core.model3.Position;
import app.core.model3.StringStore;
import app.core.state.StateManager;
import app.core.action.BaseAction;
import app.core.theme.ColorScheme.ColorPalette;
import app.events2.ColorUtil;
import app.frames.Messages;
import app.plugin.PluginManager;

import java.awt.Color;
import java.util.HashSet;

import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

/**
 * Change properties of visuals by using a value of a state of a
 * plugin
 */

public class PluginVisualsChangeAction extends BaseAction {
    /**
     * Change type: 1 background color, 2 text color, 3 icon; typeFromLabel and the switch in
     * buildPane map between these codes and the labels.
     */
    private int mode=1;
    /**
     * Key used to read the state in execute; it starts empty, so it has to be set through
     * setStateKey or fromJson first.
     */
    private String stateKey ="";
    /**
     * Display name of the chosen state, shown again as the state combo's value when the pane is
     * rebuilt.
     */
    private String stateSelection="";

    /**
     * Created anew on each buildPane call and read by both change handlers, so they stay null
     * until a pane has been built.
     */
    ComboBox<String> typeCombo;
    ComboBox<String> stateCombo;

    /**
     * Fixed set of three integer codes, filled once in the static block below.
     */
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
    static{
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(4);
    }

    /**
     * Stays Position.UNSET until setButtonPosition is called; execute sends its column and row as
     * btnX and btnY.
     */
    private Position buttonPosition;
    private String pageTitle;
    /**
     * Target handed to UpdateBatch.setTarget in execute; separate from the link_ref attribute set
     * in the constructor.
     */
    private String linkRef;


    public PluginVisualsChangeAction(){
        this.buttonPosition = Position.UNSET;
        this.pageTitle = "";
        this.linkRef = "";
        putAttribute("link_ref", "visuals-plugin-state");
    }

    @Override
    public  void execute(StringStore vars) {
        // One batch per run; payloads are queued only for modes 1, 2 and 3, and start is called
        // even when nothing was queued.
        UpdateBatch batch = new UpdateBatch(null);
        batch.setTarget(linkRef);
        if(mode==1){
            // The cast requires the state's value to be a String.
            String color = (String)StateManager.getInstance().getState(stateKey).getValue();
            // Nine characters is the length of #AARRGGBB, e.g. #FF00FF00; other lengths are logged
            // as errors.
            if(color.length()!=9)Logger.getInstance().logError("Plugin System", "State does not represent a color value. Use the format #AARRGGBB.");
            Color test =ColorUtil.parseColor(color);
            JSONObject payload = new JSONObject();
            payload.put("type", "updateButtonBackground");
            payload.put("btnX", buttonPosition.column);
            payload.put("btnY", buttonPosition.row);
            // Start and end get the same ARGB int, so the background is one solid color with no
            // gradient, and transparency is off.
            payload.put("btnBgStart", test.getRGB());
            payload.put("btnBgEnd", test.getRGB());
            payload.put("btnTransparency", false);
            payload.put("pageTitle", pageTitle);
            batch.queue(payload);
        }
        if(mode==3){
            // The state string is forwarded unchanged as the icon data, with no format check.
            String icon = (String)StateManager.getInstance().getState(stateKey).getValue();
            JSONObject payload = new JSONObject();
            payload.put("type", "updateButtonIcon64");
            payload.put("btnX", buttonPosition.column);
            payload.put("btnY", buttonPosition.row);
            payload.put("btnIcon64", icon);
            payload.put("pageTitle", pageTitle);
            batch.queue(payload);
        }

        if(mode==2){
            String color = (String)StateManager.getInstance().getState(stateKey).getValue();
            if(color.length()!=9)Logger.getInstance().logError("Plugin System", "State does not represent a color value. Use the format #AARRGGBB.");
            Color test =ColorUtil.parseColor(color);
            JSONObject payload = new JSONObject();
            payload.put("type", "updateTextColor");
            payload.put("btnX", buttonPosition.column);
            payload.put("btnY", buttonPosition.row);
            // Same color parsing as mode 1, but the packed ARGB int becomes the text color.
            payload.put("btnTextColor", test.getRGB());
            payload.put("pageTitle", pageTitle);
            batch.queue(payload);
        }
        batch.start();
    }

    @Override
    public  String toJsonString() {
        return toJsonObject().toString();

    }

    @Override
    public  JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        // Short keys: kIEn enabled flag, kCT mode, kSI state key, kSS state selection; fromJson
        // reads the same keys back.
        json.put("KEY_TYPE", "PLUGIN_VISUALS_CHANGE" );
        json.put("kIEn", isEnabled());
        json.put("kCT", mode);
        json.put("kSI", stateKey);
        json.put("kSS", stateSelection);
        return json;
    }

    @Override
    public  void fromJson(String json) {
        // Every key is optional: a missing one keeps the current value, so an empty object leaves
        // the action unchanged.
        JSONObject data = new JSONObject(json);
        if (data.has("kCT")) {
            mode = data.getInt("kCT");
        }
        if (data.has("kSI")) {
            stateKey = data.getString("kSI");
        }
        if (data.has("kSS")) {
            stateSelection = data.getString("kSS");
        }
        // optBoolean falls back to true when kIEn exists but is not a boolean.
        if(data.has("kIEn"))setEnabled(data.optBoolean("kIEn", true));
    }

    @Override
    public  String getLegacyName() {
        // getRawName returns an empty string, so the result ends with the closing bracket and a
        // trailing space.
        return "[" + getDisplayName() + "] " + getRawName();
    }

    @Override
    public  String getDisplayName() {
        return "Change visuals with plug-in state";
    }

    @Override
    public  String getRawName() {
        return "";
    }

    @Override
    public  Color getThemeColor() {
        return ColorPalette.getBaseColor(17);
    }

    @Override
    public  Color getAccentColor() {
        return ColorPalette.getAltColor(17);
    }

    @Override
    public  boolean isEdit() {
        return true;
    }


    public void setMode(int i) {
        this.mode=i;
    }

    public void setStateKey(String text) {
        this.stateKey = text;
    }

    public void setStateSelection(String key) {
        this.stateSelection = key;
    }

    public void setButtonPosition(Position pos) {
        this.buttonPosition = pos;

    }

    public void setPageTitle(String title) {
        this.pageTitle = title;
    }

    public void setLinkRef(String linkRef) {
        this.linkRef = linkRef;
    }


    /**
     * Compares case-insensitively with the localized labels; any label that is neither the
     * background nor the text label, the icon label included, yields 3.
     */
    protected static int typeFromLabel(String label) {
        if(label.equalsIgnoreCase(Messages.get("PluginVisualsChangeAction.change_type_button_background_solid_color"))) {
            return 1;
        }
        if(label.equalsIgnoreCase(Messages.get("PluginVisualsChangeAction.change_type_button_text_color"))) {
            return 2;
        }
        return 3;
    }

    /**
     * Builds one row: prefix label, type combo, a second label, then the state combo. Each part
     * gets top margin marginTop and bottom margin marginBottom.
     */
    @Override
    public Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
        // The theme color fills the labels and holder panes; the accent color fills both combo
        // boxes and their list cells.
        String cPrefix =ColorUtil.toCssColor(getThemeColor());
        String accent = ColorUtil.toCssColor(getAccentColor());

        HBox pane = new HBox();
        pane.setSpacing(0);

        Label prefix = new Label( Messages.get("PluginVisualsChangeAction.prefix"));
        // radiusTopLeft rounds the top-left corner and radiusBottomLeft the bottom-left, so the
        // row's left edge is rounded.
        prefix.setStyle("-fx-background-color: "+cPrefix+";"+
                "-fx-background-radius: "+radiusTopLeft+" 0 0 "+radiusBottomLeft+"; -fx-pref-height: 36px;"+
                "-fx-padding: 0 0 0 20;"+
                "-fx-text-fill: #ffffff;");
        pane.getChildren().add(prefix);

        StackPane cb = new StackPane();
        cb.setStyle("-fx-background-color: "+cPrefix+";"+
                "\t-fx-pref-height: 36px;"+
                "-fx-padding: 0 10 0 10;"+"-fx-background-radius: 0 0 0 0;"+
                "-fx-text-fill: #ffffff;");
        typeCombo = new ComboBox<>();
        typeCombo.setStyle("-fx-background-color: "+ accent +";"+
                "-fx-background-radius: 10 10 10 10;"+
                "-fx-border-width: 0px;"+
                "-fx-text-fill: #ffffff;");
        typeCombo.setCellFactory(lv -> new BackgroundColorCell(accent));
        // The handler is attached before setValue, so setting the value fires it and the label is
        // mapped back through typeFromLabel; a loaded mode of 5, for example, is shown as the icon
        // label and becomes 3.
        typeCombo.setOnAction(new TypeChangeHandler(this));

        typeCombo.setValue(switch(mode) {
            case 1 -> Messages.get("PluginVisualsChangeAction.change_type_button_background_solid_color");
            case 2 -> Messages.get("PluginVisualsChangeAction.change_type_button_text_color");
            default -> Messages.get("PluginVisualsChangeAction.change_type_button_icon");
        });
        typeCombo.getItems().add(Messages.get("PluginVisualsChangeAction.change_type_button_background_solid_color"));
        typeCombo.getItems().add(Messages.get("PluginVisualsChangeAction.change_type_button_text_color"));
        typeCombo.getItems().add(Messages.get("PluginVisualsChangeAction.change_type_button_icon"));

        cb.getChildren().add(typeCombo);
        pane.getChildren().add(cb);

        Label suffix1 = new Label(Messages.get("PluginVisualsChangeAction.prefix_for_plugin_state"));
        suffix1.setStyle("-fx-background-color: "+cPrefix+";"+
                " -fx-pref-height: 36px;"+
                "-fx-padding: 0 0 0 0;"+
                "-fx-text-fill: #ffffff;");
        pane.getChildren().add(suffix1);

        // This local name shadows the stateSelection field, which is why the field is read as
        // this.stateSelection below.
        StackPane stateSelection =new StackPane();
        // Right corners are rounded by 10, closing the row whose left corners the prefix label
        // rounds.
        stateSelection.setStyle("-fx-background-color: "+cPrefix+";"+
                "\t-fx-pref-height: 36px;"+
                "-fx-padding: 0 10 0 10;"+"-fx-background-radius: 0 10 10 0;"+
                "-fx-text-fill: #ffffff;");
        stateCombo = new ComboBox<>();
        stateCombo.setStyle("-fx-background-color: "+accent+";"+
                "-fx-background-radius: 10 10 10 10;"+
                "-fx-border-width: 0px;"+
                "-fx-text-fill: #ffffff;");
        stateCombo.setCellFactory(lv -> new PluginStateCell(accent));
        // Also attached before setValue: a non-null saved selection fires
        // PluginStateChangeHandler, which looks up the key for that name again and overwrites
        // stateKey.
        stateCombo.setOnAction(new PluginStateChangeHandler(this));
        // Holds the state names PluginManager reports at build time; states added later appear
        // only after a rebuild.
        stateCombo.getItems().addAll(PluginManager.getInstance().getStateNames());
        stateCombo.setValue(this.stateSelection);

        stateSelection.getChildren().add(stateCombo);
        pane.getChildren().add(stateSelection);

        // Margins are set per child, not on the HBox, so every part of the row gets the same
        // vertical insets.
        HBox.setMargin(prefix, new javafx.geometry.Insets(marginTop, 0, marginBottom, 0));
        HBox.setMargin(cb, new javafx.geometry.Insets(marginTop, 0, marginBottom, 0));
        HBox.setMargin(suffix1, new javafx.geometry.Insets(marginTop, 0, marginBottom, 0));
        HBox.setMargin(stateSelection, new javafx.geometry.Insets(marginTop, 0, marginBottom, 0));
        return pane;
    }
}
