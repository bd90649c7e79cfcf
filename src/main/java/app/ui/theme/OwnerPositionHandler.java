/*
 * Moves the owner's stage to follow the mouse. Subtracting the scene offset stored by
 * DragStartHandler keeps the grabbed point under the cursor.
 */
package app.ui.theme;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

final class OwnerPositionHandler implements EventHandler<MouseEvent> {

    private DetailWindow owner;

    OwnerPositionHandler(DetailWindow owner) {
        this.owner = owner;
    }

    @Override
    public final void handle(MouseEvent e) {
        // For example, grabbing at scene x 40 with the cursor at screen x 500 places the stage at
        // x 460.
        owner.stage.setX(e.getScreenX() - owner.dragX);
        owner.stage.setY(e.getScreenY() - owner.dragY);
    }
}
