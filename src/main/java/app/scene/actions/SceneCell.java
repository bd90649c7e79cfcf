/*
 * List cell for the scene combo box that shows each SceneRef by its name on the accent background
 * given at construction. It resets text and style for empty or null items, so a reused cell does
 * not keep an old scene's name.
 */
package app.scene.actions;

import app.integrations.streaming.streamlabs.SceneRef;

import javafx.scene.control.ListCell;

final class SceneCell extends ListCell<SceneRef> {
    SceneCell(final String bg) {
        super();
        backgroundColor = bg;
    }

    @Override
    protected void updateItem(final SceneRef item, final boolean empty) {
        super.updateItem(item, empty);

        if (empty || item == null) {
            setText(null);
            setStyle(null);
        }
        else {
            setText(item.getName());
            setStyle("-fx-background-color: " + backgroundColor + ";");
        }
    }

    private final String backgroundColor;
}
