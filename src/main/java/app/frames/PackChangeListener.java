package app.frames;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

/**
 * Pack chosen in the icon pack window's drop-down: shows that pack (unless it is the one shown).
 */
final class PackChangeListener implements ChangeListener<String> {

    private final IconPackFrame frame;

    PackChangeListener(IconPackFrame frame) {
        this.frame = frame;
    }

    @Override
    public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
        // Deferred: building a pack view sets the drop-down itself; by the time this runs that
        // pack is the shown one and is not built twice.
        Platform.runLater(() -> {
            if (newValue != null && !newValue.equals(frame.selectedPack)) {
                frame.showPack(newValue);
            }
        });
    }
}
