/*
 * Stores the mouse position within the scene in the owner's dragX and dragY. OwnerPositionHandler
 * later subtracts this offset when it moves the stage.
 */
package app.ui.theme;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

final class DragStartHandler implements EventHandler<MouseEvent> {

    private DetailWindow owner;

    DragStartHandler(DetailWindow owner) {
        this.owner = owner;
    }

    @Override
    public final void handle(MouseEvent e) {
        owner.dragX = e.getSceneX();
        owner.dragY = e.getSceneY();
    }
}
