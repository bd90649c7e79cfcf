/*
 * Opens a HueConnectStage owned by the detail window. It is application-modal, so the app's other
 * windows take no input until it closes.
 */
package app.ui.theme;

import app.cyronix.HueConnectStage;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.stage.Modality;

final class OpenConnectStageHandler implements EventHandler<ActionEvent> {

    private DetailWindow owner;

    OpenConnectStageHandler(DetailWindow owner) {
        this.owner = owner;
    }

    @Override
    public final void handle(ActionEvent t) {
        HueConnectStage connectStage = new HueConnectStage(owner);
        // JavaFX only accepts initOwner and initModality before the stage is first shown, so both
        // must come before show().
        connectStage.initOwner(owner);
        connectStage.initModality(Modality.APPLICATION_MODAL);
        connectStage.show();
    }
}
