package app.integrations.photoshop.actions;

import app.core.text.OptionRow;
import app.frames.Messages;

import java.util.ArrayList;

import javafx.scene.layout.Pane;

/**
 * Event block: when the current layer's visibility state becomes the value in "kC"
 * ("Visible" or "Hidden", the values the Photoshop connection writes).
 */
public class PsChangeLayerVisibilityTrigger extends PsTrigger {
	private static final String[] VALUES = {"Visible", "Hidden"};

	public PsChangeLayerVisibilityTrigger() {
		super("PS_EVENT_LAYER_VISIBILITY", "PhotoShop Layer Visibility Event", "PhotoshopEvents.menu_layer_visibility", "ps_current_layer_visibility");
		putProperty("kC", VALUES[0]);
	}

	@Override
	protected boolean isNumberKey(String key) {
		return false;
	}

	@Override
	public final String getNameOrEmpty() {
		return Messages.getString("PhotoshopEvents.when_layer_visibility") + " " + getData("kC");
	}

	@Override
	public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
		ArrayList<String> values = new ArrayList<>();
		for (String v : VALUES) {
			values.add(v);
		}
		OptionRow row = new OptionRow(this);
		row.addLabelWithRadius(1, Messages.getString("PhotoshopEvents.when_layer_visibility"));
		row.addComboBox(3, (String) getData("kC"), values, value -> setProperty("kC", (String) value));
		return row;
	}
}
