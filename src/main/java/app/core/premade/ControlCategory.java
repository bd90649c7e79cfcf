package app.core.premade;

/**
 * The two tabs of the premade controls panel: buttons and sliders. The key is the "category"
 * value in a control's definition file.
 */
public enum ControlCategory {
    BUTTONS("buttons"),
    SLIDERS("sliders");

    private final String key;

    ControlCategory(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /** Unknown or missing categories count as buttons. */
    public static ControlCategory fromKey(String key) {
        return SLIDERS.key.equalsIgnoreCase(key) ? SLIDERS : BUTTONS;
    }
}
