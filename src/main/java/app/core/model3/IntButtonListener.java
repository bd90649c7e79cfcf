package app.core.model3;

import javafx.scene.control.Button;

/**
 * Told which segment of a SegmentedControl was clicked: its index and its button.
 */
public interface IntButtonListener {

    void onNewInt(int newValue, Button button);
}
