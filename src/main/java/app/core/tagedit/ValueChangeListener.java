/*
 * Callback that TagEditor calls with its full text after each edit.
 */
package app.core.tagedit;

public interface ValueChangeListener {
    void onValueChanged(String value);
}
