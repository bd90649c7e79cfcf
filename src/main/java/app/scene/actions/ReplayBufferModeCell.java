/*
 * List cell for the replay buffer mode combo box that paints each label on the accent background
 * given at construction. It resets text and style for empty or null items, so a recycled cell
 * keeps no stale label.
 */
package app.scene.actions;

import javafx.scene.control.ListCell;

final class ReplayBufferModeCell extends ListCell<String> {
    ReplayBufferModeCell(final String bg) {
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
