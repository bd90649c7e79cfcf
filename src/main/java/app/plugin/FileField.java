/*
 * A plugin setting for a file, with a default string and a list of extensions. loadJson reads the
 * id, label, type, default and extensions from a JSON text, and toJson writes the same keys back,
 * keeping the extensions in list order.
 */
package app.plugin;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FileField extends PluginField{


    /**
     * Filled only by loadJson; getExtensions returns this live list, so a caller's edits change
     * what toJson writes.
     */
    private ArrayList<String> extensions = new ArrayList<>();
    private String defaultValue;

    @Override
    public final String getDisplayValue() {
        return defaultValue;
    }

    public final ArrayList<String> getExtensions() {
        return extensions;
    }

    @Override
    public final JSONObject toJson() {
        JSONObject obj = new JSONObject();

        obj.put("id", this.getId());
        obj.put("label", this.getLabel());
        obj.put("type", this.getType());
        obj.put("default", defaultValue);

        JSONArray extensions = new JSONArray();
        for(String op : this.extensions){
            extensions.put(op);
        }
        obj.put("extensions", extensions);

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
        // Clearing first makes a reload replace the extensions instead of adding to them; when the
        // key is missing, the previous list is left as it was.
        if(obj.has("extensions")){
            this.extensions.clear();

            JSONArray array = obj.getJSONArray("extensions");
            for (int i = 0; i < array.length(); i++) {
                this.extensions.add(array.getString(i));
            }
        }


    }

}
