/*
 * Handles the add-value action, but only when ProUpgradeDialogs.decideAction returns RESULT_SHOWN.
 * It then opens a ValueAction window for the pane's current folder. The window is owned by the
 * main stage and is application-modal. It is given a callback that refreshes the pane when the
 * window reports that it has finished.
 */
package app.values.ui;

import app.frames.Messages;
import app.mainwindow.MainStage;
import app.upgrades.ProUpgradeDialogs;
import app.upgrades.UpgradeInfo;
import app.upgrades.products.ProductRegistry;
import app.values.ui.ActionCallback;
import app.values.ui.ValueAction;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.stage.Modality;

final class ProUpgradeClickHandler implements EventHandler<ActionEvent> {

	private ValueListPane.ProUpgradePane	tab;

	ProUpgradeClickHandler(ValueListPane.ProUpgradePane proUpgradePane) {
		this.tab = proUpgradePane;
	}

	@Override
	public final void handle(ActionEvent event) {
		UpgradeInfo product = ProductRegistry.getProduct(803);
		product.details = Messages.get("ProUpgrade.msg_global_states_needs_pro");
		int action = ProUpgradeDialogs.decideAction(2, product, true, false);

		if (action == ProUpgradeDialogs.RESULT_SHOWN) {
			ActionCallback yay = new ActionCallback() {
				@Override
				public void onFinished() {
					//Refresh
					tab.owner.refresh();
				}
			};

			ValueAction creator = new ValueAction(null, yay, tab.owner.currentFolder);
			creator.initOwner(MainStage.instance);
			creator.initModality(Modality.APPLICATION_MODAL);

			// show returns at once rather than waiting, so the pane refresh happens only through
			// the onFinished callback.
			creator.show();
		}
	}
}
