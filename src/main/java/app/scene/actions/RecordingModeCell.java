/*
 * List cell for the recording mode combo box that shows each label on the accent background given
 * at construction. It clears text and style for empty or null items, so a reused cell shows
 * nothing stale.
 */
package app.scene.actions;

import javafx.scene.control.ListCell;

final class RecordingModeCell extends ListCell<String> {
    RecordingModeCell(final String bg) {
        super();
        backgroundColor = bg;
    }

    @Override
    protected void updateItem(final String item, final boolean empty) {
        super.updateItem(item, empty);

        if (empty || item == null) {
            setText(null);
            setStyle(null);
        }
        else {
            setText(item);
            setStyle("-fx-background-color: " + backgroundColor + ";");
        }
    }

    private final String backgroundColor;
}
