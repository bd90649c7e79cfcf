/*
 * Sends tone color adjustments through DevelopBridge as "IA" + slider name + "|" + value, using
 * the types in DevelopBridge.colorToneChoices and bounding values to -100..100. execute parses the
 * variable-resolved kV text. onSizeChanged maps a percentage onto the range in kRangeStart and
 * kRangeEnd and sends a rounded whole number. kT holds the selected Choice id shared by both panes
 * and both send paths. Filling empty range boxes with -100.0 and 100.0 happens inside the combo
 * box listener, once createConnectorPane has stored the boxes.
 */
package app.develop.actions;

import app.core.action.BaseAction;
import app.core.model3.Choice;
import app.core.model3.StringStore;
import app.core.tagedit.InsertTextField;
import app.core.tagedit.TagEditor;
import app.core.log.Logger;
import app.core.text.OptionRow;
import app.core.utilities.Pref;
import app.events2.VariableResolver;
import app.events2.WindowUtil;
import app.frames.Messages;
import app.lightroom.DevelopBridge;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashSet;

import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

public class ColorToneAction extends BaseAction {
	/**
	 * Filled once by the static block when the class loads and shared by every instance.
	 */
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
		IS_ALLOWED_IN.add(6);
	}

	/**
	 * Range text boxes set by createConnectorPane and read by the combo box listener there.
	 */
	private HBox rangeStartBox = null;
	private HBox rangeEndBox = null;


	/**
	 * kT starts at id 0, kV empty and kRangeScale at 1.0; unlike the other two actions, no range
	 * refresh is attempted here.
	 */
	public ColorToneAction() {
		putAttribute("kActionType", "LR_IMAGE_ADJUSTMENT_DEVELOP_COLOR_TONE_ACTION");
		putAttribute("kName", Messages.getString("Lightroom.adjust_develop_tone_color"));
		putAttribute("kMN", Messages.getString("Lightroom.adjust_develop_tone_color"));
		putAttribute("kCI", 20);
		putAttribute("kColorIndex", 15);
		putAttribute("kIsEvent", false);
		putAttribute("kIsEdit", false);
		putAttribute("kISC", true);
		putProperty("kT", 0);
		putProperty("kV", "");
		setProperty("kRangeScale",1.0);
	}

	@Override
	public void execute(StringStore uuids) {
		// The kV text is resolved against the given uuids and read through WindowUtil.readText; a
		// non-numeric result logs an error and nothing is sent.
		String v = WindowUtil.readText(VariableResolver.resolve((String) getProperty("kV"), uuids));

		double toneColorAdjustment;
		try{
			toneColorAdjustment = Double.parseDouble(v);
		}
		catch(Exception e){
			Logger.getInstance().logError("Lightroom", "The value for the Tone Color is not a number: "+v);
			return;
		}
		Choice type = Choice.findById((Integer) getProperty("kT"), DevelopBridge.colorToneChoices);

		String name = type.getName();
		// Values outside -100..100 are reset to the nearest bound, so 180 becomes 100, with an
		// info log line.
		if (toneColorAdjustment < -100) {
			toneColorAdjustment = -100;
			Logger.getInstance().logInfo("Lightroom", "The value for the " + name + " is too low, reset to " + toneColorAdjustment);
		} else if (toneColorAdjustment > 100) {
			toneColorAdjustment = 100;
			Logger.getInstance().logInfo("Lightroom", "The value for the " + name + " is too high, reset to " + toneColorAdjustment);
		}

		if (type == null || type.getName().isBlank()) {
			Logger.getInstance().logError("Lightroom", "Could not set Developer Color Tone adjustment as the chosen type could not be determined.");
		} else {
			DevelopBridge bridge = DevelopBridge.instance();
			// Sent as Java prints a double, so 25 goes out as "25.0".
			bridge.sendCommand("IA" + type.getName() + "|" + toneColorAdjustment);
		}
	}

	@Override
	public Pane createConnectorPane() {
		OptionRow connectorPane = new OptionRow(this);
		connectorPane.addLabelWithRadius(1, Messages.getString("LightroomAdjustImageDeveloperAction.connector_prefix_adjustment_type"));
		// Stores the chosen id, then fills empty range boxes with fixed defaults; the null check
		// covers a call made before the boxes below are assigned.
		connectorPane.addComboBox(2, Choice.findById((Integer) getProperty("kT"), DevelopBridge.colorToneChoices), DevelopBridge.colorToneChoices, v -> {
			setProperty("kT", ((Choice) v).getId());
			if(rangeStartBox==null || rangeEndBox == null) return;

			String ls = (String) getProperty("kRangeStart");
			String le = (String) getProperty("kRangeEnd");
			try {
				double value = Double.parseDouble(ls);

			}catch(Exception e) {

			}
			try {
				double value = Double.parseDouble(le);

			}catch(Exception e) {

			}
			if (ls == null || ls.isBlank()) {
				// The cast follows the tag editor preference; a box of the other class would make
				// the cast throw ClassCastException.
				if (Pref.getInstance().isTagEditorEnabled()) {
					((TagEditor) rangeStartBox).setText("-100.0");
				} else {
					((InsertTextField) rangeStartBox).setText("-100.0");
				}
			}
			if (le == null || le.isBlank()) {
				if (Pref.getInstance().isTagEditorEnabled()) {
					((TagEditor) rangeEndBox).setText("100.0");
				} else {
					((InsertTextField) rangeEndBox).setText("100.0");
				}
			}
		});
		connectorPane.addLabelStyled(2, Messages.getString("General.for_range"), true);
		rangeStartBox = connectorPane.addTextField(2, (String)getProperty("kRangeStart"), v -> setProperty("kRangeStart", (String) v));
		connectorPane.addLabelStyled(2, Messages.getString("General.range_to"), true);
		rangeEndBox = connectorPane.addTextField(3, (String)getProperty("kRangeEnd"), v -> setProperty("kRangeEnd", (String) v));
		return connectorPane;
	}
	
	// Maps the percentage onto the configured range; an invalid range falls back to -100..100.
	@Override
	public void onSizeChanged(double percentage) {
		String startval = (String) getProperty("kRangeStart");
		String endval = (String) getProperty("kRangeEnd");
		
		double start = -100;
		double end = 100;
		try {
			 start = Double.parseDouble(startval);
		}catch(Exception e) {}
		try {
			end = Double.parseDouble(endval);
		}catch(Exception e) {}
		
		if(end<=start) {
			start=-100;
			end=100;
		}
		double diffNumeric = (end - start);
		// Example: range 0..100 with percentage 75 gives 75; percentage 120 gives 120, which the
		// min below pins to 100.
		double adjustmentNumeric = diffNumeric * .01 * percentage;
		double newval = Math.max(start,start+adjustmentNumeric);
		newval = Math.min(end,newval);

		// Output string has no decimals.
		String output = new BigDecimal(newval).setScale(0,RoundingMode.HALF_UP).toPlainString();
		// The rounding above uses HALF_UP, so 74.5 is sent as 75.
		Choice type = Choice.findById((Integer) getProperty("kT"), DevelopBridge.colorToneChoices);
		DevelopBridge bridge = DevelopBridge.instance();
		bridge.sendCommand("IA"+type.getName()+"|"+output);
	}
	
	@Override
	public Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
		OptionRow base = new OptionRow(this);
		base.addLabelStyled(1, Messages.getString("LightroomAdjustImageDevelopColorToneAction.prefix_adjustment_type"), true);
		base.addComboBox(2, Choice.findById((Integer) getProperty("kT"), DevelopBridge.colorToneChoices), DevelopBridge.colorToneChoices, v -> setProperty("kT", ((Choice) v).getId()));
		base.addLabelStyled(2, Messages.getString("LightroomAdjustImageDeveloperAction.prefix_value"), true);
		base.addTextField(3, (String) getProperty("kV"), v -> setProperty("kV", (String) v));
		return base;
	}
}
