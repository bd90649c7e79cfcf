package app.onboarding;

import app.core.utilities.Pref;
import app.photoshop.tools.PhotoshopManager;

import java.util.TimerTask;

import javafx.application.Platform;
import javafx.scene.layout.VBox;

/**
 * Runs 1 s after the last change of the Photoshop password in the setup wizard: stores it,
 * shows the "connecting" status and connects again with the new password; the wizard moves on
 * when PhotoshopConnectedMsg arrives.
 */
final class PhotoshopStatusUpdater extends TimerTask {

    private final VBox statusContainer;

    PhotoshopStatusUpdater(VBox statusContainer) {
        this.statusContainer = statusContainer;
    }

    @Override
    public void run() {
        Pref.getInstance().save();
        Platform.runLater(() -> statusContainer.setVisible(true));
        PhotoshopManager.getInstance().restart();
    }
}
