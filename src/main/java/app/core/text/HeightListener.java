package app.core.text;

/**
 * Told the new height in pixels of a multiline editor field after it resized to its text.
 */
public interface HeightListener {
    void onHeightChanged(int height);
}
