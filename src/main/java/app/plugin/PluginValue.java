/*
 * A single id, type and value triple exchanged as JSON. toJson writes the upper-case keys ID, VAL
 * and TYPE. parse accepts those or their lower-case spellings, so its own output reads back in.
 */
package app.plugin;

import org.json.JSONObject;

public final class PluginValue {


    private String id;
    private String type;
    /**
     * Held as Object, so any JSON value read by parse (string, number, boolean, object or array)
     * is kept as org.json returned it.
     */
    private Object value;




    /////////////////////////////
    ////        Methods       ///
    /////////////////////////////

    public final JSONObject toJson (){
        JSONObject values = new JSONObject();

        values.put("ID", this.id);
        // When a member is null, JSONObject.put removes the key rather than storing it, so parse
        // leaves that member null on the way back.
        values.put("VAL", this.value);
        values.put("TYPE", this.type);

        return values;
    }







    /////////////////////////////
    ///       Get & Set       ///
    /////////////////////////////



    public final String getId() {
        return this.id;
    }

    public final void setId(String keyId) {
        this.id = keyId;
    }

    public final String getType() {
        return type;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final Object getValue() {
        return value;
    }

    public final void setValue(Object value) {
        this.value = value;
    }


    ////////////////////////////
    ///        Parse        ///
    /////////////////////////////


    public static PluginValue parse(JSONObject value) {

        PluginValue val = new PluginValue();

        // Upper-case keys win: with both "ID" and "id" present, "ID" is used; with neither, id
        // stays null.
        if(value.has("ID")){
            val.id = value.getString("ID");
        }else if(value.has("id")){
            val.id = value.getString("id");
        }
        // Value keys are checked in the order VAL, value, val, and only the first one found is
        // read.
        if(value.has("VAL")){
            val.value = value.get("VAL");
        }else if(value.has("value")){
            val.value = value.get("value");
        }else if(value.has("val")){
            val.value = value.get("val");
        }
        if(value.has("TYPE")){
            val.type = value.getString("TYPE");
        }else if(value.has("type")){
            val.type = value.getString("type");
        }


        return val;
    }

}
