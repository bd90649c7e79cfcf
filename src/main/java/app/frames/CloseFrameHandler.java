/*
 * Hides the icon pack window through the frame's self reference when the close button fires.
 */
package app.frames;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class CloseFrameHandler implements EventHandler<ActionEvent> {
    private IconPackFrame frame;

    CloseFrameHandler(IconPackFrame frame) {
        this.frame = frame;
    }

    @Override
    public final void handle(final ActionEvent event) {
        frame.self.hide();
    }
}
