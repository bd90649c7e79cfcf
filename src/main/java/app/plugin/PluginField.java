/*
 * Base type for typed plugin settings. parse picks a subclass from the "type" string, hands it the
 * whole object as JSON text through loadJson, and then sets the label and id again from the same
 * object. Each subclass supplies its own toJson, loadJson and getDisplayValue; the label, id and
 * type kept here are filled through the setters.
 */
package app.plugin;

import app.core.log.Logger;

import org.json.JSONObject;

public abstract class  PluginField {



    private String label;
    private String id;
    private String type;



    public abstract JSONObject toJson();
    public abstract void loadJson(String element);
    public abstract String getDisplayValue();

    /**
     * Returns null in three cases: a missing type, a type with no matching subclass, or a missing
     * id. loadJson has already run before the id check, so a field without an id is loaded and
     * then thrown away.
     */
    public static PluginField parse(JSONObject dataOBJ ){


        PluginField field;
        if(dataOBJ.has("type")){
            // Type strings must match exactly; "Text" or any unlisted type returns null without a
            // log entry.
            switch (dataOBJ.getString("type")){

                case "text" :
                    field = new TextField();
                    break;
                case "switch" :
                    field = new SwitchField();
                    break;
                case "number" :
                    field = new NumberField();
                    break;
                case "color" :
                    field = new ColorField();
                    break;
                case "file" :
                    field = new FileField();
                    break;
                case "choice" :
                    field = new ChoiceField();
                    break;
                case "folder" :
                    field = new FolderField();
                    break;
                default:
                    return null;

            }
        }else{
            Logger.getInstance().logError("Plugin System", "Missing Variable Data: this data object does not have a type and cannot be parsed.");
            return null;
        }

        // The object is turned back into text here, and the subclass parses that text again.
        field.loadJson(dataOBJ.toString());

        // loadJson has already set the label from the same key; this sets it once more to the same
        // value.
        if(dataOBJ.has("label")){
            String label = dataOBJ.getString("label");
            field.setLabel(label);
        }

        if(dataOBJ.has("id")){
            String id = dataOBJ.getString("id");
            field.setId(id);
        }else{
            Logger.getInstance().logError("Plugin System", "Missing Variable Data: needs an id, \"id\":\"idtext\" ");
            return null;
        }

        return field;
    }



    ///////////////////////////////////
    ////        Stock Methods       ///
    ///////////////////////////////////


    public final String getLabel() {
        return label;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final String getId() {
        return id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final String getType() {
        return type;
    }

    public final void setType(String type) {
        this.type = type;
    }
}
