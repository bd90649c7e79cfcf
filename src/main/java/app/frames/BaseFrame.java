package app.frames;

import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

/**
 * Base of the undecorated frames: the subclass builds its scene (styles through
 * Notification.applyBaseStyles, frames.css) and hands its header to makeDraggable, after which
 * dragging the header moves the window. The other title-bar names are the same operation.
 */
public class BaseFrame extends Stage {

    private double dragX;
    private double dragY;

    /** The frame never gets smaller than this size. */
    public final void setDefaultSize(int width, int height) {
        setMinWidth(width);
        setMinHeight(height);
    }

    public final void setFrameSize(int width, int height) {
        setDefaultSize(width, height);
    }

    /** Dragging the header with the mouse moves the frame. */
    public final void makeDraggable(BorderPane header) {
        header.setOnMousePressed(event -> {
            dragX = getX() - event.getScreenX();
            dragY = getY() - event.getScreenY();
        });
        header.setOnMouseDragged(event -> {
            setX(event.getScreenX() + dragX);
            setY(event.getScreenY() + dragY);
        });
    }

    public final void attachTitleBar(BorderPane header) {
        makeDraggable(header);
    }

    public final void registerTitleBar(BorderPane header) {
        makeDraggable(header);
    }

    public final void setTitleBar(BorderPane header) {
        makeDraggable(header);
    }

    public final void addTitleBar(BorderPane header) {
        makeDraggable(header);
    }
}
