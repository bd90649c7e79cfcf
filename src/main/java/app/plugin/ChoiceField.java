/*
 * A plugin setting whose value is picked from a list of strings, plus a default string. loadJson
 * fills the id, label, type, default and choices from a JSON text, and toJson writes them back
 * under the same keys, so the two methods round-trip the field.
 */
package app.plugin;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ChoiceField extends PluginField {


    /**
     * Filled only by loadJson; getValueChoices hands out this same list, so any change a caller
     * makes to it shows up in the next toJson.
     */
    private ArrayList<String> valueChoices = new ArrayList<>();
    private String defaultValue;



    @Override
    public final String getDisplayValue() {
        return defaultValue;
    }

    public final ArrayList<String> getValueChoices() {
        return valueChoices;
    }

    @Override
    public final JSONObject toJson() {
        JSONObject obj = new JSONObject();

        obj.put("id", this.getId());
        obj.put("label", this.getLabel());
        obj.put("type", this.getType());

        JSONArray options = new JSONArray();
        // Choices are copied in list order, so the JSON array keeps the order in which they were
        // loaded.
        for(String op : this.valueChoices){
            options.put(op);
        }
        obj.put("valueChoices", options);

        obj.put("default", defaultValue);

        return obj;
    }

    @Override
    public final void loadJson(String element) {
        JSONObject obj = new JSONObject(element);

        if(obj.has("id")){
            this.setId(obj.getString("id"));
        }
        if(obj.has("label")){
            this.setLabel(obj.getString("label"));
        }
        if(obj.has("type")){
            this.setType(obj.getString("type"));
        }
        if(obj.has("default")){
            this.defaultValue = obj.getString("default");
        }
        // The list is cleared before refilling, so a second load replaces the choices rather than
        // appending; when the key is absent, the earlier choices stay.
        if(obj.has("valueChoices")){
            this.valueChoices.clear();

            JSONArray valuechoices = obj.getJSONArray("valueChoices");
            for (int i = 0; i < valuechoices.length(); i++) {
                this.valueChoices.add(valuechoices.getString(i));
            }
        }


    }




}
