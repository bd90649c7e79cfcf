package app.upgrades;

import org.json.JSONObject;

/**
 * One drawing rule of a button theme layer: its kind (the tile view switches on it) and its values
 * by key (kT thickness, kC colour, kR radius, kM margin in percent, kO orientation).
 */
public final class ThemeRule {

    private final int type;
    private final JSONObject values;

    public ThemeRule(int type, JSONObject values) {
        this.type = type;
        this.values = values;
    }

    public int getType() {
        return type;
    }

    public int getInt(String key, int def) {
        return values.optInt(key, def);
    }

    public String getString(String key, String def) {
        return values.optString(key, def);
    }
}
