/*
 * Draws StateNode items in the value selector tree. Folder nodes show a 20x20 closed-folder icon
 * beside the node name. Other nodes show a 16x12 swatch, filled with the state's colour when a
 * state is present, followed by the state's pretty name, or the node name when there is no state.
 */
package app.ui.popups;

import app.events2.ImageLoader;
import app.events2.Notification;
import app.state.model.StateNode;

import javafx.geometry.Insets;
import javafx.scene.control.TreeCell;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

final class StateTreeCell extends TreeCell<StateNode> {
	@Override
	public void updateItem(StateNode item, boolean empty) {
		super.updateItem(item, empty);
		// Empty cells are reset so a recycled cell leaves no old icon or swatch behind.
		if (empty) {
			this.setText("");
			this.setGraphic(null);
		} else {
			if (item.isFolderNode()) { 
				this.setGraphic(new ImageView(ImageLoader.getInstance().loadImage("ic_folder_closed_light.png", 20, 20)));
			} else {
				HBox box = new HBox();
				HBox swatch = new HBox();
				Notification.setPaneSize(swatch, 16.0, 12.0);
				// The swatch is only coloured when the node has a state.
				if (item.getState() != null) {
					swatch.setStyle("-fx-background-color: " + item.getState().getColor() + "; -fx-background-radius: 2px;");
				}
				HBox.setMargin(swatch, new Insets(0.0, 1.0, 0.0, 3.0));
				box.getChildren().add(swatch);
				this.setGraphic(box);
				// The early return keeps the state's pretty name; only a node without a state
				// falls through to the node name below.
				if (item.getState() != null) {
					this.setText(item.getState().getPrettyName());
					return;
				}
			}
			this.setText(item.getName());
		}
	}
}
