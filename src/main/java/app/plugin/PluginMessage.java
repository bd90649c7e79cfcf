/*
 * Collects string key/value pairs under a plug-in id and message type and turns them into one flat
 * JSON object.
 */
package app.plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PluginMessage {

    private String pluginId;

    private String type;

    private HashMap<String, String> values = new HashMap<>();

    public PluginMessage(String pId, String type) {

        this.pluginId = pId;
        this.type = type;
    }

    public void put(String k, String v) {

        values.put(k, v);
    }

    /**
     * The list is turned into a JSON array string stored under "values", so the output carries it
     * as a string rather than a nested array; each value is cast to String.
     */
    public void putValues(ArrayList<PluginValue> vals) {

        JSONArray a = new JSONArray();

        for (PluginValue val : vals) {
            JSONObject p = new JSONObject();
            p.put("id", val.getId());
            p.put("value", (String) val.getValue());
            a.put(p);
        }
        values.put("values", a.toString());
    }

    public JSONObject toJson() {

        JSONObject json = new JSONObject();
        json.put("type", this.type);
        json.put("pluginId", this.pluginId);

        // Entries are added after type and pluginId, so a key with either of those names replaces
        // that field.
        for (Map.Entry<String, String> entry : values.entrySet()) {
            json.put(entry.getKey(), entry.getValue());
        }

        return json;
    }

    public String getPluginId() {
        return pluginId;
    }
}
