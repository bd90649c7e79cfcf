/*
 * Builds a develop action that reads a number, bounds it to the limits of the chosen color grading
 * slider, and sends it through DevelopBridge as "IA" + slider name + "|" + value. execute takes
 * its value from the variable-resolved kV property. onSizeChanged instead maps a percentage onto
 * the user range held in kRangeStart and kRangeEnd. The kT property holds the selected Choice id
 * and is shared by both panes and both send paths. updateRangeDefaults does nothing until
 * createConnectorPane has stored the two range boxes.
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

public class ColorGradingAction extends BaseAction {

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
	 * Range text boxes from the connector pane; they stay null until createConnectorPane runs,
	 * which is why updateRangeDefaults returns early before then.
	 */
	private HBox rangeStartBox = null;
	private HBox rangeEndBox = null;

	public ColorGradingAction() {
		putAttribute("kActionType", "LR_IMAGE_ADJUSTMENT_DEVELOP_COLOR_GRADE_ACTION");
		putAttribute("kName", Messages.getString("Lightroom.adjust_develop_color_grading"));
		putAttribute("kMN", Messages.getString("Lightroom.adjust_develop_color_grading"));
		putAttribute("kCI", 20);
		putAttribute("kColorIndex", 15);
		putAttribute("kIsEvent", false);
		putAttribute("kIsEdit", false);
		putAttribute("kISC", true);

		putProperty("kT", 0);
		putProperty("kV", "");

		setProperty("kRangeScale", 1.0);
		// Returns at once here, because no connector pane and so no range boxes exist yet.
		updateRangeDefaults();
	}

	@Override
	public void execute(StringStore uuids) {
		// The kV text is resolved against the given uuids and read through WindowUtil.readText; if
		// the result does not parse as a double, only an error is logged and nothing is sent.
		String v = WindowUtil.readText(VariableResolver.resolve((String) getProperty("kV"), uuids));

		double toneColorAdjustment;
		try {
			toneColorAdjustment = Double.parseDouble(v);
		} catch (Exception e) {
			Logger.getInstance().logError("Lightroom", "The value for the Tone Color is not a number: " + v);
			return;
		}
		Choice type = Choice.findById((Integer) getProperty("kT"), DevelopBridge.colorGradeChoices);

		// Bounds the value by slider type: 400 for a hue slider becomes 360, and -150 for a slider
		// outside the hue and saturation lists becomes -100.
		toneColorAdjustment = clampToRange(type.getName(), toneColorAdjustment);

		if (type == null || type.getName().isBlank()) {
			Logger.getInstance().logError("Lightroom", "Could not set Developer Color Tone adjustment as the chosen type could not be determined.");
		} else {
			DevelopBridge bridge = DevelopBridge.instance();
			// The value goes out as Java prints a double, so 50 is sent as "50.0", unlike
			// onSizeChanged, which sends a whole number.
			bridge.sendCommand("IA" + type.getName() + "|" + toneColorAdjustment);
		}
	}

	@Override
	public Pane createConnectorPane() {
		OptionRow connectorPane = new OptionRow(this);
		connectorPane.addLabelWithRadius(1, Messages.getString("LightroomAdjustImageDevelopColorGradeAction.connector_prefix_adjustment_type"));
		// Changing the slider type stores the new id and refreshes the range boxes, so an empty
		// range picks up the new type's limits.
		connectorPane.addComboBox(2, Choice.findById((Integer) getProperty("kT"), DevelopBridge.colorGradeChoices), DevelopBridge.colorGradeChoices, v -> {
			setProperty("kT", ((Choice) v).getId());
			updateRangeDefaults();
		});
		connectorPane.addLabelStyled(2, Messages.getString("General.for_range"), true);
		// Kept so that updateRangeDefaults can write defaults into these boxes later.
		rangeStartBox = connectorPane.addTextField(2, (String) getProperty("kRangeStart"), v -> setProperty("kRangeStart", (String) v));
		connectorPane.addLabelStyled(2, Messages.getString("General.range_to"), true);
		rangeEndBox = connectorPane.addTextField(3, (String) getProperty("kRangeEnd"), v -> setProperty("kRangeEnd", (String) v));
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
		} catch (Exception e) {
		}
		try {
			end = Double.parseDouble(endval);
		} catch (Exception e) {
		}

		if (end <= start) {
			start = -100;
			end = 100;
		}
		double diffNumeric = (end - start);
		// Example: range 0..360 with percentage 25 gives 360 * .01 * 25 = 90, so 90 is sent; the
		// next two lines pin percentages below 0 to start and above 100 to end.
		double adjustmentNumeric = diffNumeric * .01 * percentage;
		double newvalPrepped = Math.max(start, start + adjustmentNumeric);
		newvalPrepped = Math.min(end, newvalPrepped);
		Choice type = Choice.findById((Integer) getProperty("kT"), DevelopBridge.colorGradeChoices);
		// A second clamp against the slider's own limits, so a user range of -200..500 on a hue
		// slider still yields a value between 0 and 360.
		double newval = clampToRange(type.getName(), newvalPrepped);

		// Output string has no decimals.
		String output = new BigDecimal(newval).setScale(0, RoundingMode.HALF_UP).toPlainString();
		// The rounding above uses HALF_UP, so 89.5 is sent as 90 and -0.5 as -1.
		DevelopBridge bridge = DevelopBridge.instance();
		bridge.sendCommand("IA" + type.getName() + "|" + output);
	}

	@Override
	public Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
		OptionRow base = new OptionRow(this);
		base.addLabelWithRadius(1, Messages.getString("LightroomAdjustImageDevelopColorGradeAction.prefix_adjustment_type"));
		base.addComboBox(2, Choice.findById((Integer) getProperty("kT"), DevelopBridge.colorGradeChoices), DevelopBridge.colorGradeChoices, v -> setProperty("kT", ((Choice) v).getId()));
		base.addLabelStyled(2, Messages.getString("LightroomAdjustImageDeveloperAction.prefix_value"), true);
		base.addTextField(3, (String) getProperty("kV"), v -> setProperty("kV", (String) v));
		return base;
	}

	// Hue types allow 0..360, saturation types 0..100, all others -100..100.
	private double clampToRange(String name, double clampvalue) {
		double lowerlimit = -100;
		double upperlimit = 100;
		// Names are compared ignoring case; any name not listed keeps the -100..100 default.
		if (name.equalsIgnoreCase("SplitToningShadowHue")) {
			lowerlimit = 0;
			upperlimit = 360;
		} else if (name.equalsIgnoreCase("SplitToningHighlightHue")) {
			lowerlimit = 0;
			upperlimit = 360;
		} else if (name.equalsIgnoreCase("ColorGradeGlobalHue")) {
			lowerlimit = 0;
			upperlimit = 360;
		} else if (name.equalsIgnoreCase("ColorGradeMidtoneHue")) {
			lowerlimit = 0;
			upperlimit = 360;
		} else if (name.equalsIgnoreCase("SplitToningShadowSaturation")) {
			lowerlimit = 0;
			upperlimit = 100;
		} else if (name.equalsIgnoreCase("SplitToningHighlightSaturation")) {
			lowerlimit = 0;
			upperlimit = 100;
		} else if (name.equalsIgnoreCase("ColorGradeMidtoneSat")) {
			lowerlimit = 0;
			upperlimit = 100;
		} else if (name.equalsIgnoreCase("ColorGradeGlobalSat")) {
			lowerlimit = 0;
			upperlimit = 100;
		}
		// A value outside the limits is logged at info level and replaced by the nearest limit;
		// values inside pass through unchanged.
		if (clampvalue < lowerlimit) {
			Logger.getInstance().logInfo("Lightroom", "The value for the " + name + " is too low, reset to " + lowerlimit);
			clampvalue = lowerlimit;
		} else if (clampvalue > upperlimit) {
			Logger.getInstance().logInfo("Lightroom", "The value for the " + name + " is too high, reset to " + upperlimit);
			clampvalue = upperlimit;
		}
		return clampvalue;
	}
	
	/**
	 * Writes the selected slider's limits into range boxes whose stored text is empty, so a hue
	 * type puts 0.0 and 360.0 into them; boxes with text are left alone. Its limit table repeats
	 * the one in clampToRange, so both need to change together.
	 */
	private void updateRangeDefaults() {
		if(rangeStartBox==null || rangeEndBox == null) return;
		
		double lowerlimit = -100;
		double upperlimit = 100;
		Choice type = Choice.findById((Integer) getProperty("kT"), DevelopBridge.colorGradeChoices);
		if (type.getName().equalsIgnoreCase("SplitToningShadowHue")) {
			lowerlimit = 0;
			upperlimit = 360;
		} else if (type.getName().equalsIgnoreCase("SplitToningHighlightHue")) {
			lowerlimit = 0;
			upperlimit = 360;
		} else if (type.getName().equalsIgnoreCase("ColorGradeGlobalHue")) {
			lowerlimit = 0;
			upperlimit = 360;
		} else if (type.getName().equalsIgnoreCase("ColorGradeMidtoneHue")) {
			lowerlimit = 0;
			upperlimit = 360;
		} else if (type.getName().equalsIgnoreCase("SplitToningShadowSaturation")) {
			lowerlimit = 0;
			upperlimit = 100;
		} else if (type.getName().equalsIgnoreCase("SplitToningHighlightSaturation")) {
			lowerlimit = 0;
			upperlimit = 100;
		} else if (type.getName().equalsIgnoreCase("ColorGradeMidtoneSat")) {
			lowerlimit = 0;
			upperlimit = 100;
		} else if (type.getName().equalsIgnoreCase("ColorGradeGlobalSat")) {
			lowerlimit = 0;
			upperlimit = 100;
		}
		String ls = (String) getProperty("kRangeStart");
		String le = (String) getProperty("kRangeEnd");
		if (ls == null || ls.isBlank()) {
			// Concatenating with "" prints the double with a decimal point, so 0 becomes "0.0".
			final double lll=lowerlimit;
			// The cast follows the tag editor preference; if the box is not of the matching class,
			// the cast throws ClassCastException.
			if (Pref.getInstance().isTagEditorEnabled()) {
				
				((TagEditor) rangeStartBox).setText(lll+"");
			} else {
				((InsertTextField) rangeStartBox).setText(lll+"");
			}
		}
		if (le == null || le.isBlank()) {
			final double lll=upperlimit;
			if (Pref.getInstance().isTagEditorEnabled()) {
				((TagEditor) rangeEndBox).setText(lll+"");
			} else {
				((InsertTextField) rangeEndBox).setText(lll+"");
			}
		}

	}
}
