package app.obs.event;

import app.frames.Messages;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.ComboBox;

/**
 * Copies the chosen visibility ("On"/"Off", or visible/hidden for source visibility) from the
 * editor's dropdown into the owning OBS event.
 */
final class VisibilityChangeHandler implements EventHandler<ActionEvent> {
    private final ComboBox<String> box;
    private final java.util.function.Consumer<Boolean> target;
    private final String onValue;

    VisibilityChangeHandler(ObsFilterTrigger owner) {
        this.box = owner.visibilityBox;
        this.target = owner::setVisible;
        this.onValue = "On";
    }

    VisibilityChangeHandler(ObsSceneFilterEvent owner) {
        this.box = owner.visibilityCombo;
        this.target = owner::setVisible;
        this.onValue = "On";
    }

    VisibilityChangeHandler(ObsSourceVisibility owner) {
        this.box = owner.visibilityBox;
        this.target = owner::setVisible;
        this.onValue = Messages.getMessage("General_visible");
    }

    @Override
    public void handle(ActionEvent event) {
        String value = box.getValue();
        if (value != null) {
            target.accept(onValue.equalsIgnoreCase(value));
        }
    }
}
