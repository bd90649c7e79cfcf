package app.core.menus;

/**
 * Told the text of the value picked in the insert-value menu.
 */
public interface IValuePickerResult {
    void handle(String value);
}
