package app.core.text;

/**
 * Told the new value of an editor row field (text, choice, colour, number...). Generic, because the
 * rows hand over different kinds of values; raw uses receive them as Object.
 */
public interface ValueChangeListener<T> {
    void onValueChanged(T value);
}
