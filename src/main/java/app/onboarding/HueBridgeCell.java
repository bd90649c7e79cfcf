package app.onboarding;

import app.events2.ImageLoader;

import javafx.scene.control.ListCell;
import javafx.scene.image.ImageView;

/**
 * One Hue bridge address in the onboarding bridge list, with the bridge icon. The icon is the
 * same cached image HueBridges.init loads.
 */
final class HueBridgeCell extends ListCell<String> {
    @Override
    protected final void updateItem(String item, boolean empty) {
        super.updateItem(item, empty);
        if (empty || item == null) {
            setText(null);
            setGraphic(null);
        } else {
            setText(item);
            setGraphic(new ImageView(ImageLoader.getInstance().load("cat_hue.png", 16, 16)));
        }
    }
}
