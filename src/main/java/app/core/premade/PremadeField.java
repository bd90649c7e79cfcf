package app.core.premade;

import org.json.JSONObject;

/**
 * One value a premade control asks the user for. Its placeholder is replaced in the control's
 * button JSON by the value the user typed (INT_STRING_LIST values go in as raw JSON).
 */
public final class PremadeField {

    private final String placeholder;
    private final String type;
    private final String label;
    private final String defaultValue;
    private String value;

    public PremadeField(String placeholder, String type, String label, String defaultValue) {
        this.placeholder = placeholder;
        this.type = type;
        this.label = label;
        this.defaultValue = defaultValue;
        this.value = defaultValue;
    }

    /** Keys: placeholder, type (TEXT, NUMBER, INT_STRING_LIST...), label, default. */
    public static PremadeField fromJson(JSONObject o) {
        return new PremadeField(o.getString("placeholder"), o.optString("type", "TEXT"),
                o.optString("label", o.getString("placeholder")), o.optString("default", ""));
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public String getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
