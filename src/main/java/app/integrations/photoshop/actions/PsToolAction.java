package app.integrations.photoshop.actions;

import app.core.model3.OptionItem;
import app.core.text.OptionRow;
import app.frames.Messages;
import app.photoshop.tools.PhotoshopTool;

import java.util.ArrayList;

import javafx.scene.layout.Pane;

/**
 * Event block: when the current Photoshop tool is ("kC" 0) or is not (1) the tool in "kT".
 */
public class PsToolAction extends PsTrigger {

	public PsToolAction() {
		super("PS_EVENT_CURRENT_TOOL", "PhotoShop Current Tool Event", "PhotoshopEvents.menu_current_tool", "ps_current_tool");
		putProperty("kC", 0);
		putProperty("kT", "marqueeRectTool");
	}

	@Override
	protected boolean isNumberKey(String key) {
		return "kC".equals(key);
	}

	@Override
	public final String getNameOrEmpty() {
		return Messages.getString("PhotoshopEvents.when_tool") + " " + OptionItem.findById((int) getData("kC"), compareOptions())
				+ " " + PhotoshopTool.labelFor((String) getData("kT"));
	}

	@Override
	public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
		ArrayList<OptionItem> options = compareOptions();
		OptionRow row = new OptionRow(this);
		row.addLabelWithRadius(1, Messages.getString("PhotoshopEvents.when_tool"));
		row.addComboBox(2, OptionItem.findById((int) getData("kC"), options), options,
				value -> setProperty("kC", ((OptionItem) value).getItemId()));
		row.addComboBox(3, PhotoshopTool.allTools.get((String) getData("kT")), PhotoshopTool.sortedTools,
				value -> setProperty("kT", ((PhotoshopTool) value).getId()));
		return row;
	}
}
