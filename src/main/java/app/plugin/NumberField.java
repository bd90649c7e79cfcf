/*
 * A numeric plugin setting with a double default, a flag for whether decimals are allowed, and
 * optional lower and upper bounds. Each bound is paired with a flag: the setters raise the flag,
 * and toJson writes a bound only when its flag is up. This keeps an unset bound apart from a real
 * bound of 0.
 */
package app.plugin;

import org.json.JSONObject;

public final class NumberField extends PluginField{



    private double defaultValue;
    /**
     * Defaults to true, so a field whose JSON lacks allowDecimals accepts decimals.
     */
    private boolean allowDecimals = true;
    /**
     * Needed because minValue itself starts at 0, so the value alone cannot tell "no minimum" from
     * "minimum 0"; maxValueSet does the same for the upper bound.
     */
    private boolean minValueSet = false;
    private double minValue = 0;
    private boolean maxValueSet = false;
    private double maxValue = 0;


    @Override
    public final String getDisplayValue() {
        // String concatenation of a double, so a default of 5 displays as "5.0", and a field never
        // loaded shows "0.0".
        return ""+defaultValue;
    }

    /**
     * Simply the inverse of allowDecimals.
     */
    public final boolean isIntegerOnly() {
        if (allowDecimals) {
            return false;
        } else {
            return true;
        }
    }

    public final boolean hasMinValue() {
        return minValueSet;
    }

    public final double getMinValue() {
        return minValue;
    }

    /**
     * Once set, the bound is marked present for good; nothing here clears the flag.
     */
    public final void setMinValue(double minValue) {
        this.minValue = minValue;
        minValueSet = true;
    }

    public final boolean hasMaxValue() {
        return maxValueSet;
    }

    public final double getMaxValue() {
        return maxValue;
    }

    public final void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
        maxValueSet = true;
    }

    @Override
    public final JSONObject toJson() {
        JSONObject obj = new JSONObject();

        obj.put("id", this.getId());
        obj.put("label", this.getLabel());
        obj.put("type", this.getType());
        obj.put("default", defaultValue);
        obj.put("allowDecimals", allowDecimals);
        // Unset bounds are left out of the JSON, so loadJson on that output leaves them unset as
        // well.
        if(minValueSet){
            obj.put("minValue", minValue);
        }
        if(maxValueSet){
            obj.put("maxValue", maxValue);
        }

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
            this.defaultValue = obj.getDouble("default");
        }
        if(obj.has("allowDecimals")){
            this.allowDecimals = obj.getBoolean("allowDecimals");
        }
        // Going through the setters raises the set flags, so bounds read here are written out
        // again by toJson.
        if(obj.has("minValue")){
            this.setMinValue(obj.getDouble("minValue"));
        }
        if(obj.has("maxValue")){
            this.setMaxValue(obj.getDouble("maxValue"));
        }

    }

}
