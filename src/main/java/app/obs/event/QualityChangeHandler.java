/*
 * Copies the item id of the option chosen in the owner's qualityBox into the owner's quality field
 * each time the combo fires an action; qualityBox must already exist from buildPane.
 */
package app.obs.event;

import app.core.model3.OptionItem;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class QualityChangeHandler implements EventHandler<ActionEvent> {
    private ObsSourceToIcon owner;

    QualityChangeHandler(ObsSourceToIcon owner) {
        this.owner = owner;
    }
    @Override
    public void handle(ActionEvent t) {
        owner.setQuality(owner.qualityBox.getValue().getItemId() );
    }

}
