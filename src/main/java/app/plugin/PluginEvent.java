/*
 * Describes a passive plug-in event that the action engine matches against incoming state changes
 * rather than runs. The static fromJson reads a definition from a plug-in's JSON, toJsonObject and
 * fromJson(String) save and restore it, and buildPane shows it in the editor, where a combo box or
 * TagEditor writes the chosen value back into the value field. calculate then compares that value,
 * after variable resolution, with ObsSceneItemState updates, or matches PluginOption updates by
 * id, and returns 1 for a match and 2 otherwise.
 */
package app.plugin;

import app.core.action.BaseAction;
import app.core.model.Option;
import app.core.connection.DeviceConnection;
import app.core.connection.LicenseManager;
import app.core.log.Logger;
import app.core.model3.ActionContext;
import app.core.model3.StringStore;
import app.core.state.ObsSceneItemState;
import app.core.state.StateManager;
import app.core.tagedit.TagEditor;
import app.events2.ColorUtil;
import app.events2.VariableResolver;
import app.plugin.option.PluginOption;
import app.upgrades.FeatureState;

import java.awt.Color;
import java.util.ArrayList;

import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginEvent extends BaseAction {

    private String pluginId;
    private String eventId;
    private String name;

    private int type; // 1 = EXECUTE , 2 = COMMUNICATE
    private String format;
    private String valueType; // none, text, choice
    private String expectedValue;
    private String valueStateId;
    private ArrayList<String> choices = new ArrayList<>();
    private String value;
    /**
     * Set from plugin.allocateId when a sub-category is found; otherwise it stays -1, and it is
     * not part of the saved JSON.
     */
    private int position2 = -1;
    /**
     * Copied from the sub-category only when that value is non-blank, so it stays an empty string
     * by default.
     */
    private String pip = "";


    ComboBox<String> choiceBox;
    private TagEditor valueInput;

    @Override
    public boolean isEdit() {
        return false;
    }

    @Override
    public boolean isEventAction() {
        return true;
    }

    @Override
    public String getType() {
        return "ON_STATE_AWARENESS_CHANGE";
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        json.put("KEY_TYPE", "PLUGIN_EVENT");
        json.put("kID", pluginId);
        json.put("kPID", eventId);
        json.put("kName", name);
        json.put("kFormat", format);
        json.put("kVT", valueType);
        json.put("kEV", expectedValue);
        json.put("kVSI", valueStateId);
        json.put("kChoices", choices);
        json.put("kVal", value);
        json.put("kpip", pip);
        return json;
    }

    @Override
    public void fromJson(String jsonString) {
        JSONObject json = new JSONObject(jsonString);
        // Same keys as toJsonObject: kID holds the field pluginId (the event's own id), kPID eventId.
        if (json.has("kID")) {
            this.pluginId = json.getString("kID");
        }
        if (json.has("kPID")) {
            this.eventId = json.getString("kPID");
        }
        if (json.has("kName")) {
            this.name = json.getString("kName");
        }
        if (json.has("kFormat")) {
            this.format = json.getString("kFormat");
        }
        if (json.has("kVT")) {
            this.valueType = json.getString("kVT");
        }
        if (json.has("kVal")) {
            this.value = json.getString("kVal");
        }
        // The saved list replaces the current entries rather than adding to them; when kChoices is
        // absent, the existing entries stay.
        if (json.has("kChoices")) {
            JSONArray a = json.getJSONArray("kChoices");
            choices.clear();
            for (int i = 0; i < a.length(); i++) {
                choices.add(a.getString(i));
            }
        }
        if (json.has("kEV")) {
            this.expectedValue = json.getString("kEV");
        }
        if (json.has("kVSI")) {
            this.valueStateId = json.getString("kVSI");
        }
        if (json.has("kpip")) {
            this.pip = json.getString("kpip");
        }
    }

    @Override
    public String toJsonString() {
        return toJsonObject().toString();
    }

    @Override
    public void execute(StringStore sL) {
        //No execute behaviours. These events are passive
    }

    @Override
    public int calculate(Option option, ActionContext ac, int ot, int it, StringStore sL, DeviceConnection con) {
        if (option instanceof PluginOption) {
            boolean pro;
            // With a connection, the flag comes from its upgrade at index 1; without one, the
            // global LicenseManager decides.
            if(con != null){
                pro = ((FeatureState) con.getUpgrades().get(1)).isAvailable();
            } else {
                pro = LicenseManager.getInstance().isLicensed();
            }

            PluginOption pOp = (PluginOption) option;
            // Matches on the plug-in id alone, ignoring case; the event's value plays no part
            // here.
            if (pro && pOp.getPluginId().equalsIgnoreCase(this.pluginId)) {
                return 1;
            }
        } else if (option instanceof ObsSceneItemState) {
            boolean pro;
            if(con != null){
                pro = ((FeatureState) con.getUpgrades().get(1)).isAvailable();
            } else {
                pro = LicenseManager.getInstance().isLicensed();
            }

            ObsSceneItemState pOp = (ObsSceneItemState) option;
            if (pro && pOp != null && pOp.getValue() != null) {
                if (pOp.getStateId().equalsIgnoreCase(this.valueStateId)) {
                    // The stored value is resolved against sL and then compared, ignoring case,
                    // with the state's value; a null value resolves to an empty string, so it
                    // matches only a state whose value is empty.
                    String newValue = "";
                    if (value != null) {
                        newValue = VariableResolver.resolve(value, sL);
                    }
                    if (newValue.equalsIgnoreCase(pOp.getValue())) {
                        return 1;
                    }
                }
            }
        }
        return 2;
    }

    /**
     * Builds an event from one entry of a plug-in's definition. It logs and returns null when
     * name, id, format, type, valueType or valueStateId is missing, or when type or valueType
     * holds an unknown word. The JSON id goes into pluginId, while eventId takes the owning
     * plugin's id.
     */
    public static PluginEvent fromJson(JSONObject json, Plugin plugin, PluginCategory category) {
        PluginEvent event = new PluginEvent();
        event.eventId = plugin.getId();
        try {
            if (json.has("name")) {
                event.name = json.getString("name");
            } else {
                Logger.getInstance().logError("Plugin System", "Missing Data: Event needs a name, \"name\":\"eventname\" ");
                return null;
            }

            if (json.has("id")) {
                event.pluginId = json.getString("id");
            } else {
                Logger.getInstance().logError("Plugin System", "Missing Data: Event needs an id, \"id\":\"idtext\" ");
                return null;
            }

            if (json.has("format")) {
                event.format = json.getString("format");
            } else {
                Logger.getInstance().logError("Plugin System", "Missing Data: Action needs a format, \"format\":\"format_text\" ");
                return null;
            }

            if (json.has("type")) {
                // communicate maps to 2 and execute to 1; the match is case-sensitive, so
                // "Execute" is rejected.
                switch (json.getString("type")) {
                    case "communicate":
                        event.type = 2;
                        break;
                    case "execute":
                        event.type = 1;
                        break;
                    default:
                        Logger.getInstance().logError("Plugin System", "Incorrect Data: Event needs a valid type, \"type\":\"communicate\" ");
                        return null;
                }
            } else {
                Logger.getInstance().logError("Plugin System", "Missing Data: Event needs a type, \"type\":\"communicate\" ");
                return null;
            }

            if (json.has("valueType")) {
                event.valueType = json.getString("valueType");
                // Only choice, text and none are accepted; the string is kept exactly as given.
                switch (event.valueType) {
                    case "choice":
                        break;
                    case "text":
                        break;
                    case "none":
                        break;
                    default:
                        Logger.getInstance().logError("Plugin System", "Incorrect Data: Event needs a valid value type, \"type\":\"text\" or \"type\":\"choice\" or \"type\":\"none\" ");
                        return null;
                }
            } else {
                Logger.getInstance().logError("Plugin System", "Missing Data: Event needs a valueType, \"type\":\"text\" or \"type\":\"choice\" or \"type\":\"none\"");
                return null;
            }

            if (json.has("valueStateId")) {
                event.valueStateId = json.getString("valueStateId");
            } else {
                Logger.getInstance().logError("Plugin System", "Missing Data: Event needs an valueStateId, \"valueStateId\":\"idtext\" ");
                return null;
            }

            // expectedValue, valueChoices and subCategoryId are optional and are skipped when
            // absent.
            if (json.has("expectedValue")) {
                event.expectedValue = json.getString("expectedValue");
            }

            if (json.has("valueChoices")) {
                JSONArray cA = json.getJSONArray("valueChoices");
                for(int i = 0; i < cA.length(); i++){
                    String choice = cA.getString(i);
                    event.choices.add(choice);
                }
            }

            if (json.has("subCategoryId")) {
                // A sub-category that can't be found leaves pip empty and position2 at -1 without
                // rejecting the event.
                SubCategory sub = category.findSubCategory(json.optString("subCategoryId", "Error"));
                if(sub != null && sub.getPip() != null && !sub.getPip().isBlank()){
                    event.pip = sub.getPip();
                }
                if (sub != null) {
                    // The number plugin.allocateId returns for the sub-category id becomes the
                    // position that getPosition reports.
                    int pos = plugin.allocateId(sub.getId());
                    event.position2 = pos;
                }
            }

            return event;

        } catch (JSONException je) {
            Logger.getInstance().logError("Plugin System", "Error in JSON structure: " + je.getLocalizedMessage());
            return null;
        }
    }

    public ArrayList<String> getChoices() {

        // Choices that StateManager knows for valueStateId take precedence; the event's own list
        // is used only when that lookup returns null.
        ArrayList<String> dChoices = StateManager.getInstance().getStateChoices(valueStateId);
        if(dChoices == null){
            return choices;
        }

        return dChoices;
    }

    public void setChoices(ArrayList<String> choices) {
        this.choices = choices;
    }

    public String getPluginId() {
        return pluginId;
    }

    public void setPluginId(String pluginId) {
        this.pluginId = pluginId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getEventType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public String getValueStateId() {
        return valueStateId;
    }

    public void setValueStateId(String valueStateId) {
        this.valueStateId = valueStateId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }


    @Override
    public String getLegacyName() {
        return "";
    }

    @Override
    public String getDisplayName() {

        if (name != null) {
            return "Plug-in event - " + name;
        } else {
            return "Plug-in event";
        }
    }

    @Override
    public String getRawName() {
        return name;
    }

    @Override
    public Color getThemeColor() {
        return ColorUtil.themeColor;
    }

    @Override
    public Color getAccentColor() {
        return ColorUtil.accentColor;
    }

    public int getPosition() {
        return position2;
    }

    @Override
    public Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {

        final String themeHex = ColorUtil.toHex(ColorUtil.themeColor);
        final String accentHex = ColorUtil.toHex(ColorUtil.accentColor);

        HBox pane = new HBox();
        pane.setSpacing(0);

        String[] parts;
        boolean hasVal = false;

        if (format.contains("$val")) {
            hasVal = true;
            parts = format.split("\\$val");
            // split drops trailing empty strings, so a format of just "$val" yields no parts; a
            // single empty label keeps parts[0] valid.
            if (parts.length == 0) {
                parts = new String[]{""};
            }
        } else {
            parts = new String[]{format};
        }

        Label fPart = new Label(parts[0]);
        String formatStyle = "-fx-background-color: " + themeHex + "; -fx-pref-height: 36px;" +
                "-fx-text-fill: #ffffff;" ;

        // With a value, the left label rounds only its top-left corner so it joins the input;
        // without one, it stands alone with three rounded corners.
        if (hasVal) {
            formatStyle += "-fx-background-radius: 10 0 0 0;";
            formatStyle += "-fx-padding: 0 0 0 20;";
        } else {
            formatStyle += "-fx-background-radius: 10 10 10 0;";
            formatStyle += "-fx-padding: 0 20 0 20;";
        }

        fPart.setStyle(formatStyle);
        pane.getChildren().add(fPart);
        HBox.setMargin(fPart, new Insets(marginTop, 0, marginBottom, 0));

        if (format.contains("$val")) {

            StackPane valPart = new StackPane();
            String vStyle = "-fx-background-color: " + themeHex + ";" +
                    "\t-fx-pref-height: 36px;" +
                    "-fx-padding: 0 10 0 10;" +
                    "-fx-text-fill: #ffffff;";

            // When nothing follows $val, as in "Level $val", the input piece ends the row and
            // takes the rounded top-right corner.
            if (parts.length > 1) {
                vStyle += "-fx-background-radius: 0 0 0 0;";
            } else {
                vStyle += "-fx-background-radius: 0 10 0 0;";
            }
            valPart.setStyle(vStyle);



            // Any valueType other than choice, including none, gets a TagEditor.
            if (valueType.equalsIgnoreCase("choice")) {
                choiceBox = new ComboBox<>();
                choiceBox.setStyle("-fx-background-color: " + accentHex + ";" +
                        "-fx-background-radius: 10 10 10 10;" +
                        "-fx-border-width: 0px;" +
                        "-fx-text-fill: #ffffff;");

                choiceBox.setCellFactory(lv -> {
                    return new ListCell<String>() {
                        private final String color = accentHex;

                        @Override
                        protected void updateItem(String item, boolean empty) {
                            super.updateItem(item, empty);
                            // Cells are reused, so an empty one must clear both text and style, or
                            // it would keep a previous item's look.
                            if (empty || item == null) {
                                setText(null);
                                setStyle(null);
                            } else {
                                setText(item);
                                setStyle("-fx-background-color: " + color + ";");
                            }
                        }
                    };
                });
                // Picking an entry writes straight into value, which toJsonObject and calculate
                // read.
                choiceBox.setOnAction(a -> {
                    value = choiceBox.getValue();
                });

                // Items come from getChoices, so StateManager choices replace the event's own list
                // when they are available.
                choiceBox.getItems().addAll(getChoices());
                choiceBox.setValue(this.value);

                valPart.getChildren().add(choiceBox);
            } else {
                // The callback stores the editor's text in value.
                valueInput = new TagEditor((text) -> {
                    value = text;
                });
                valueInput.setText(value);
                valueInput.applyColors(accentHex, themeHex);
                valPart.getChildren().add(valueInput);
            }

            pane.getChildren().add(valPart);
            // Every piece gets the same top and bottom margins so the row lines up.
            HBox.setMargin(valPart, new Insets(marginTop, 0, marginBottom, 0));

            if (parts.length > 1) {
                Label fvPart = new Label(parts[1]);
                String valueStyle = "-fx-background-color: " + themeHex + ";" +
                        "-fx-background-radius: 0 10 0 0; -fx-pref-height: 36px;" +
                        "-fx-padding: 0 20 0 0;" +
                        "-fx-text-fill: #ffffff;";
                fvPart.setStyle(valueStyle);
                pane.getChildren().add(fvPart);
                HBox.setMargin(fvPart, new Insets(marginTop, 0, marginBottom, 0));
            }

        }
        return pane;
    }
}
