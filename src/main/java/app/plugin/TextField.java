/*
 * A free-text plugin setting with a string default. loadJson reads the id, label, type and default
 * keys from a JSON text, and toJson writes the same keys back.
 */
package app.plugin;

import org.json.JSONObject;

public final class TextField extends PluginField {



    private String defaultValue;

    @Override
    public final String getDisplayValue() {
        return defaultValue;
    }


    @Override
    public final JSONObject toJson() {
        JSONObject obj = new JSONObject();

        obj.put("id", this.getId());
        obj.put("label", this.getLabel());
        obj.put("type", this.getType());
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
            // Kept as the raw string; a fresh field without this key keeps null, which
            // getDisplayValue returns as is.
            this.defaultValue = obj.getString("default");
        }

    }
}
