package app.core.tagedit;

/**
 * Told the new state of a ToggleSwitch after the user flipped it.
 */
public interface ToggleListener {
    void onValueChanged(boolean selected);
}
