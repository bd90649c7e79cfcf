package app.integrations.photoshop.actions;

import app.core.text.OptionRow;
import app.frames.Messages;

import java.util.ArrayList;

import javafx.scene.layout.Pane;

/**
 * Event block: when the current layer's locked state becomes the value in "kC"
 * ("Locked" or "Not Locked", the values the Photoshop connection writes).
 */
public class PsChangeLayerLockedStateTrigger extends PsTrigger {
	private static final String[] VALUES = {"Locked", "Not Locked"};

	public PsChangeLayerLockedStateTrigger() {
		super("PS_EVENT_LAYER_LOCKED", "PhotoShop Layer Locked State Event", "PhotoshopEvents.menu_layer_locked", "ps_current_layer_lockedstate");
		putProperty("kC", VALUES[0]);
	}

	@Override
	protected boolean isNumberKey(String key) {
		return false;
	}

	@Override
	public final String getNameOrEmpty() {
		return Messages.getString("PhotoshopEvents.when_layer_locked") + " " + getData("kC");
	}

	@Override
	public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
		ArrayList<String> values = new ArrayList<>();
		for (String v : VALUES) {
			values.add(v);
		}
		OptionRow row = new OptionRow(this);
		row.addLabelWithRadius(1, Messages.getString("PhotoshopEvents.when_layer_locked"));
		row.addComboBox(3, (String) getData("kC"), values, value -> setProperty("kC", (String) value));
		return row;
	}
}
