/*
 * An on/off plugin setting with a boolean default. loadJson reads the id, label, type and default
 * from a JSON text, toJson writes them back, and getDisplayValue shows the default as a word.
 */
package app.plugin;

import org.json.JSONObject;

public final class SwitchField extends PluginField{


    /**
     * Starts false, so a field whose JSON has no default displays "Off".
     */
    private boolean defaultValue = false;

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
            this.defaultValue = obj.getBoolean("default");
        }

    }

    @Override
    public final String getDisplayValue() {
        // true shows as "On" and false as "Off".
        if(defaultValue){
            return "On";
        }else{
            return "Off";
        }

    }
}
