package app.integrations.photoshop.actions;

import app.core.model3.OptionItem;
import app.core.text.OptionRow;
import app.frames.Messages;

import java.util.ArrayList;

import javafx.scene.layout.Pane;

/**
 * Event block: when the brush hardness is ("kC" 0) or is not (1) the number in "kT".
 */
public class PsSetBrushHardnessAction extends PsTrigger {

	public PsSetBrushHardnessAction() {
		super("PS_EVENT_BRUSH_HARDNESS", "PhotoShop Brush Hardness Event", "PhotoshopEvents.menu_brush_hardness", "ps_brush_hardness_value");
		putProperty("kC", 0);
		putProperty("kT", 100);
	}

	@Override
	protected boolean isNumberKey(String key) {
		return true;
	}

	@Override
	public final String getNameOrEmpty() {
		return Messages.getString("PhotoshopEvents.when_brush_hardness") + " " + OptionItem.findById((int) getData("kC"), compareOptions())
				+ " " + getData("kT");
	}

	@Override
	public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
		ArrayList<OptionItem> options = compareOptions();
		OptionRow row = new OptionRow(this);
		row.addLabelWithRadius(1, Messages.getString("PhotoshopEvents.when_brush_hardness"));
		row.addComboBox(2, OptionItem.findById((int) getData("kC"), options), options,
				value -> setProperty("kC", ((OptionItem) value).getItemId()));
		row.addSlider(3, (int) getData("kT"), 0, 100, 1, value -> setProperty("kT", (int) value));
		return row;
	}
}
