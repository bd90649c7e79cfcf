package app.http.dialogs;

import app.core.ui.AudioSource;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.stage.Window;

/**
 * Opens the context menu for the URL row at the mouse position on screen.
 */
final class HttpGetActionStage$5
        implements EventHandler<ActionEvent> {
    HttpGetActionStage owner;
    private final Button button;

    HttpGetActionStage$5(HttpGetActionStage owner, Button button) {
        this.owner = owner;
        this.button = button;
    }

    @Override
    public final void handle(ActionEvent event) {
        // Taken from the button's scene, so the menu belongs to this dialog's window.
        Window owner = this.button.getScene().getWindow();
        AudioSource.createContextMenu(new HttpGetActionStage$5$1(this), true).show(owner, java.awt.MouseInfo.getPointerInfo().getLocation().x, java.awt.MouseInfo.getPointerInfo().getLocation().y);
    }
}
