/*
 * Builds the JSON text sent to a plug-in for one action or connector change: the setters and mark
 * methods fill in the ids, the message type and an optional connector value, and toJson assembles
 * them. Data entries come from fillData when it has produced at least one entry, otherwise from
 * the list given to setData, with text and number values passed through VariableResolver.
 */
package app.plugin;

import app.core.model3.StringStore;
import app.events2.VariableResolver;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PluginAction2 {

    private String pluginId;
    private String actionId;

    private ArrayList<PluginValue> data = new ArrayList<>();

    private String type = "action";

    /**
     * A value of -1 means there is no connector value; any value of 0 or more makes toJson send it
     * and put actionId under the connectorId key instead.
     */
    private int value = -1;

    /**
     * Only fillData fills this; while it is empty, toJson falls back to the data list.
     */
    private JSONArray dataArray = new JSONArray();

    public String toJson() {
        JSONObject json = new JSONObject();
        json.put("type", this.type);
        json.put("pluginId", this.pluginId);

        if (value >= 0) {
            json.put("value", value);
            json.put("connectorId", this.actionId);
        } else {
            json.put("actionId", this.actionId);
        }

        if (dataArray.length() > 0) {
            json.put("data", dataArray);
        } else {
            JSONArray d = new JSONArray();
            for (PluginValue pv : data) {
                JSONObject p = new JSONObject();
                p.put("id", pv.getId());

                // Here values are resolved without a StringStore (null is passed); values of other
                // types are copied unchanged.
                if (pv.getType().equalsIgnoreCase("text") || pv.getType().equalsIgnoreCase("number")) {
                    p.put("value", VariableResolver.resolve((String) pv.getValue(), null));
                } else {
                    p.put("value", pv.getValue());
                }

                d.put(p);
            }
            json.put("data", d);
        }
        return json.toString();
    }

    public String getPluginId() {
        return pluginId;
    }

    public void setPluginId(String pluginId) {
        this.pluginId = pluginId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public void setData(ArrayList<PluginValue> data) {
        this.data = data;
    }

    /**
     * Replaces any earlier result, so an empty list leaves dataArray empty and toJson then uses
     * the setData list instead. Every value, whatever its type, is cast to String and resolved
     * against sL.
     */
    public void fillData(ArrayList<PluginValue> data, StringStore sL) {

        dataArray = new JSONArray();
        for (PluginValue pv : data) {
            JSONObject p = new JSONObject();
            p.put("id", pv.getId());
            if (pv.getType().equalsIgnoreCase("text") || pv.getType().equalsIgnoreCase("number")) {
                p.put("value", VariableResolver.resolve((String) pv.getValue(), sL));
            } else {
                p.put("value", VariableResolver.resolve((String) pv.getValue(), sL));
            }
            dataArray.put(p);
        }


    }

    public void markDown() {
        this.type = "down";
    }

    public void markUp() {
        this.type = "up";
    }

    public void markConnectorChange() {
        this.type = "connectorChange";
    }

    public void setValue(int value) {
        this.value = value;
    }
}
