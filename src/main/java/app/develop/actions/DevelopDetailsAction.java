/*
 * Sends a detail adjustment to the Develop bridge as "IA" plus a choice name, "|" and a number.
 * "kT" holds the id of an entry in DevelopBridge.developChoices, and "kV" holds text that execute
 * resolves, parses and clamps before sending. createConnectorPane adds range fields whose text
 * lands in "kRangeStart" and "kRangeEnd". onSizeChanged maps an incoming percentage into that
 * range, clamps it to the type's bounds and sends it rounded. The range boxes exist only after
 * createConnectorPane, so code that fills them checks for null first.
 */
package app.develop.actions;

import app.core.text.OptionRow;
import app.core.text.ValueChangeListener;
import app.core.action.BaseAction;
import app.core.log.Logger;
import app.core.model3.Choice;
import app.core.model3.StringStore;
import app.core.tagedit.InsertTextField;
import app.core.tagedit.TagEditor;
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

public class DevelopDetailsAction extends BaseAction {

	public final static HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
		IS_ALLOWED_IN.add(6);
	}

	/**
	 * Range fields returned by addRangeFields; null until createConnectorPane runs, and their
	 * concrete type follows the tag-editor preference.
	 */
	private HBox rangeStartBox = null;
	private HBox rangeEndBox = null;

	public DevelopDetailsAction() {
		
		putAttribute("kActionType", "LR_IMAGE_ADJUSTMENT_DEVELOP_DETAILS_ACTION");
		putAttribute("kName",           Messages.getString("Lightroom.adjust_develop_details")); 
		putAttribute("kMN",           Messages.getString("Lightroom.adjust_develop_details")); 
		putAttribute("kCI",          20);
		putAttribute("kColorIndex",    15);
		putAttribute("kIsEvent",      false);
		putAttribute("kIsEdit",       false);
		putAttribute("kISC",         true);

		putProperty("kT", Integer.valueOf(0));
		putProperty("kV", "");
		setProperty("kRangeScale", 1.0);	
	}
	@Override
	public final void execute(StringStore stringStore) {

		// resolve variables in the value
		String rawValue = WindowUtil.normalize(VariableResolver.resolve((String)getProperty("kV"), stringStore));

		// If the resolved text is not a number, the raw text is logged and nothing is sent, so a
		// failed variable substitution produces no command.
		double value = 0.0;
		try { value = Double.parseDouble(rawValue); } catch (Exception e) {
			
			Logger.getInstance().logError("Lightroom", "The value for the Tone Color is not a number: " + rawValue);
			return; // don't sent wrong values
		}

		Choice choice = Choice.findById(((Integer) getProperty("kT")).intValue(), DevelopBridge.developChoices);
		// The bounds come from the current "kT" type looked up again inside clampToRange; the name
		// passed in only appears in the log text.
		value = clampToRange(choice.getName(), value);		
		
		// The value is appended as Java prints a double, e.g. type Sharpness with input 160 is
		// clamped and sent as "IASharpness|150.0".
		if (choice != null && !choice.getName().isBlank())
			DevelopBridge.getInstance().sendCommand("IA" + choice.getName() + "|" + value);
		else Logger.getInstance().logError("Lightroom", "Could not set Developer Color Tone adjustment as the chosen type could not be determined.");
		
		return;
	}
		
	/**
	 * Bounds default to 0..100, widen to 0..150 for Sharpness and become 0.5..3.0 for
	 * SharpenRadius, matched ignoring case. A value outside them is replaced by the nearest bound
	 * and logged at info level, e.g. SharpenRadius 0.2 returns 0.5; values equal to a bound pass
	 * unchanged.
	 */
	private double clampToRange(String choice, double value) {
 
		double min = 0.0;
		double max = 100.0;

		Choice c = Choice.findById(((Integer) getProperty("kT")).intValue(), DevelopBridge.developChoices);
		if (c.getName().equalsIgnoreCase("Sharpness")) { 
			min = 0.0;
			max = 150.0;
		} else if (c.getName().equalsIgnoreCase("SharpenRadius")) { 
			min = 0.5;
			max = 3.0;
		}

		if (value < min) {
			Logger.getInstance().logInfo("Lightroom", "The value for the " + choice + " is too low, reset to " + min);
			return min;
		} else if (value > max) {
			Logger.getInstance().logInfo("Lightroom", "The value for the " + choice + " is too high, reset to " + max);
			return max;
		}
		
		return value;
	}
	
	@Override
	public final Pane createConnectorPane() {

		// Build the UI		
		var box = new OptionRow(this);
		box.addLabelWithRadius(1, Messages.getString("LightroomAdjustImageDevelopDetailsAction.connector_prefix_adjustment_type"));
		// On a new selection the id is stored first. Once the range fields exist, only a blank or
		// null range field is filled with the new type's default bound. Text the user already
		// entered is kept.
		box.addComboBox(2, Choice.findById(((Integer) getProperty("kT")).intValue(), DevelopBridge.developChoices), DevelopBridge.developChoices, (value) -> {
			this.setProperty("kT", ((Choice) value).getId());
			if (rangeStartBox == null || rangeEndBox == null) return; // range fields not created yet
			
			// Update the defaults if needed
			double min = 0.0;
			double max = 100.0;

			Choice c = Choice.findById(((Integer) getProperty("kT")).intValue(), DevelopBridge.developChoices);
			if (c.getName().equalsIgnoreCase("Sharpness")) { 
				min = 0.0;
				max = 150.0;
			} else if (c.getName().equalsIgnoreCase("SharpenRadius")) { 
				min = 0.5;
				max = 3.0;
			}
						
			double rangeStart = 0.0;
			double rangeEnd   = 0.0;
					
			String a = (String) getProperty("kRangeStart");
			String b = (String) getProperty("kRangeEnd");
					
			try { rangeStart = Double.parseDouble(a); } catch (Exception e) {}
			try { rangeEnd   = Double.parseDouble(b); } catch (Exception e) {}

			if (a == null || a.isBlank()) setRangeStartBox(min);
			if (b == null || b.isBlank()) setRangeEndBox(max);
		});

		// The returned array is read as start field at index 0 and end field at index 1.
		var v = box.addRangeFields(this);
		this.rangeStartBox = v[0];
		this.rangeEndBox   = v[1];
		
		return box;
	}

	/**
	 * Writes the number as double text, e.g. 0.5 gives "0.5" and 150 gives "150.0", through the
	 * field type chosen by the tag-editor preference.
	 */
	private void setRangeStartBox (double value) { 
		
		if (Pref.getInstance().isTagEditorEnabled())
			((TagEditor)rangeStartBox).setText(value + "");
		else
			((InsertTextField)rangeStartBox).setText(value + "");
	}
	
	private void setRangeEndBox   (double value) { 
		if (Pref.getInstance().isTagEditorEnabled())
			((TagEditor)rangeEndBox).setText(value + "");
		else
			((InsertTextField)rangeEndBox).setText(value + "");
	}
	
	/**
	 * target = start + (end - start) * value / 100, then capped to [start, end]. Unparseable range
	 * text keeps the defaults 0 and 150, and end <= start resets both to them. E.g. range 0..150
	 * with value 40 gives 60, which then passes the type clamp.
	 */
	@Override
	public final void onSizeChanged(double value) {
		
	 	final double defaultMin = 0.0;
	 	final double defaultMax = 150.0;

		// Step 1: Get the UI values or default
		double rangeStart = defaultMin;
		double rangeEnd   = defaultMax;
		String a = (String) getProperty("kRangeStart");
		String b = (String) getProperty("kRangeEnd");
		try { rangeStart = Double.parseDouble(a); } catch (Exception e) {}
		try { rangeEnd   = Double.parseDouble(b); } catch (Exception e) {}

		// Reset to defaults if invalid
		if (rangeEnd <= rangeStart) { rangeStart = defaultMin; rangeEnd = defaultMax; }

		// Step 2: Scale from the range
		double target = rangeStart + ((rangeEnd - rangeStart) * 0.01 * value);
		double adjusted = Math.min(rangeEnd, Math.max(rangeStart, target));
		Choice choice = Choice.findById(((Integer) getProperty("kT")).intValue(), DevelopBridge.developChoices);
		adjusted = clampToRange(choice.getName(), adjusted);  // clamp to supported range

		// Rounded half up to a whole number with no exponent, e.g. 60.5 is sent as "61".
		String str = new BigDecimal(adjusted).setScale(0, RoundingMode.HALF_UP).toPlainString();
		DevelopBridge.getInstance().sendCommand("IA" + choice.getName() + "|" + str);
	}
	
	/**
	 * Editor row with the type combo and a free text value; each writes straight into "kT" or
	 * "kV", which execute reads when it runs.
	 */
	@Override
	public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {

		var box = new OptionRow(this);
		box.addLabelWithRadius(1, Messages.getString("LightroomAdjustImageDevelopDetailsAction.prefix_adjustment_type"));
		box.addComboBox(2, Choice.findById(((Integer) getProperty("kT")).intValue(), DevelopBridge.developChoices), DevelopBridge.developChoices, (value) -> this.setProperty("kT", ((Choice) value).getId()));
		box.addLabelStyled(2, Messages.getString("LightroomAdjustImageDeveloperAction.prefix_value"), true);
		box.addTextField(3, (String)getProperty("kV"), (ValueChangeListener) (value) -> this.setProperty("kV", (String)value));
		return box;
	}
}
