/*
 * Sends basic develop adjustments to the Develop bridge as "IA" plus a type name, "|" and a
 * number. The integer "kT" (ids 0 to 13) selects the type: typeName gives the command name, and
 * buildTypeOptions and getTypeValue give the combo entries. execute parses the text in "kV" and
 * clamps Exposure to -5..5 and every other type to -100..100. The connector pane stores a range in
 * "kRangeStart" and "kRangeEnd" and fills blank fields with those same bounds. onSizeChanged maps
 * a percentage into that range before sending.
 */
package app.develop.actions;

import app.core.text.OptionRow;
import app.core.text.ValueChangeListener;
import app.core.action.BaseAction;
import app.core.log.Logger;
import app.core.model3.OptionItem;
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
import java.util.ArrayList;
import java.util.HashSet;

import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

public class DeveloperAction extends BaseAction {

	public final static HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
		IS_ALLOWED_IN.add(6);
    }

	/**
	 * Range text fields created in createConnectorPane; null until then, cast by the tag-editor
	 * preference when written.
	 */
	private HBox rangeStartBox = null;
	private HBox rangeEndBox = null;

	public DeveloperAction() {

		putAttribute("kActionType", "LR_IMAGE_ADJUSTMENT_DEVELOP_ACTION");
        putAttribute("kName",           Messages.getString("Lightroom.adjust_image_developer"));
		putAttribute("kMN",           Messages.getString("Lightroom.adjust_image_developer"));
		putAttribute("kCI",          20);
		putAttribute("kColorIndex",    15);
		putAttribute("kIsEvent",      false);
		putAttribute("kIsEdit",       false);
		putAttribute("kISC",         true);

		putProperty("kT", Integer.valueOf(0));
		putProperty("kV", "");		
	}

	/**
	 * E.g. type 2 gives "LR_DEVELOP_STANDARD_Exposure_"; an id outside 0..13 gives
	 * "LR_DEVELOP_STANDARD__".
	 */
	@Override
	public final String getSubtitle() {	
		
		String k = typeName(((Integer) getProperty("kT")).intValue());
		return "LR_DEVELOP_STANDARD_" + k + "_";
	}

	/**
	 * Refreshes only "kRangeScale"; unlike the connector combo listener, it does not refill the
	 * range fields.
	 */
	public final void onTypeChanged() {
		updateRangeScale();
	}
	
	@Override
	public final void execute(StringStore stringStore) {

		// resolve variables in the value
		String rawValue = WindowUtil.normalize(VariableResolver.resolve((String)getProperty("kV"), stringStore));

		// Non-numeric text after variable resolution is logged and the method returns without
		// sending.
		double value = 0.0;
		try { value = Double.parseDouble(rawValue); } catch (Exception e) {
			
			Logger.getInstance().logError("Lightroom", "The value for the Temperature is not a number: " + rawValue);
			return; // don't sent wrong values
		}
		
		String choice = typeName(((Integer) getProperty("kT")).intValue());

		// E.g. Exposure 7 becomes 5.0 and is sent as "IAExposure|5.0", while Contrast -130 becomes
		// -100.0.
		if (choice.equalsIgnoreCase("Exposure")) value = clampToRange(choice, value, -5.0, 5.0);
		else value = clampToRange(choice, value, -100.0, 100.0);
		
		// typeName returns "" for ids outside 0..13, so such a type logs an error instead of
		// sending.
		if (!choice.isBlank())
			DevelopBridge.getInstance().sendCommand("IA" + choice + "|" + value);
		else Logger.getInstance().logError("Lightroom", "Could not set Developer adjustment as the chosen type could not be determined.");
		
		return;
	}
		
	/**
	 * Returns the nearest bound for a value outside [min, max] and logs it at info level. Values
	 * inside the bounds, including the bounds themselves, are returned unchanged.
	 */
	private static double clampToRange(String choice, double value, double min, double max) {
 
		if (value < min) {
			Logger.getInstance().logInfo("Lightroom", "The value for the " + choice + " is too low, reset to " + min);
			return min;
		} else if (value > max) {
			Logger.getInstance().logInfo("Lightroom", "The value for the " + choice + " is too high, reset to " + max);
			return max;
		}
		
		return value;
	}
	
	/**
	 * Maps ids 0..13 to the names used in commands and any other id to an empty string, which
	 * execute treats as unknown. These ids must stay aligned with buildTypeOptions and
	 * getTypeValue.
	 */
	private static String typeName(int typeId) {
		
		String choice = "";
		switch (typeId) {
		
			case  0: choice = "Temperature"; 	break;
			case  1: choice = "Tint";		 	break;		
			case  2: choice = "Exposure";		break;	
			case  3: choice = "Highlights";		break;	
			case  4: choice = "Shadows";		break;	
			case  5: choice = "Brightness";		break;	
			case  6: choice = "Contrast";		break;	
			case  7: choice = "Whites";			break;
			case  8: choice = "Blacks";			break;
			case  9: choice = "Texture";		break;	
			case 10: choice = "Clarity";		break;	
			case 11: choice = "Dehaze";			break;	
			case 12: choice = "Vibrance";		break;	
			case 13: choice = "Saturation";		break;
		}
		return choice;
	}

	/**
	 * Builds a new list on every call with ids 0..13 in order. Labels come from Messages, while
	 * the id is what the combo listeners store in "kT".
	 */
	private static ArrayList<OptionItem> buildTypeOptions() {

		var lines = new ArrayList<OptionItem>();
		lines.add(new OptionItem(Integer.valueOf(0), Messages.getString("Lightroom.developer_adjustment_option.temp")));
		lines.add(new OptionItem(Integer.valueOf(1), Messages.getString("Lightroom.developer_adjustment_option.tint")));		
		lines.add(new OptionItem(Integer.valueOf(2), Messages.getString("Lightroom.developer_adjustment_option.exposure")));
		lines.add(new OptionItem(Integer.valueOf(3), Messages.getString("Lightroom.developer_adjustment_option.highlights")));
		lines.add(new OptionItem(Integer.valueOf(4), Messages.getString("Lightroom.developer_adjustment_option.shadows")));
		lines.add(new OptionItem(Integer.valueOf(5), Messages.getString("Lightroom.developer_adjustment_option.brightness")));
		lines.add(new OptionItem(Integer.valueOf(6), Messages.getString("Lightroom.developer_adjustment_option.contrast")));
		lines.add(new OptionItem(Integer.valueOf(7), Messages.getString("Lightroom.developer_adjustment_option.whites")));
		lines.add(new OptionItem(Integer.valueOf(8), Messages.getString("Lightroom.developer_adjustment_option.blacks")));
		lines.add(new OptionItem(Integer.valueOf(9), Messages.getString("Lightroom.developer_adjustment_option.texture")));
		lines.add(new OptionItem(Integer.valueOf(10), Messages.getString("Lightroom.developer_adjustment_option.clarify")));
		lines.add(new OptionItem(Integer.valueOf(11), Messages.getString("Lightroom.developer_adjustment_option.dehaze")));
		lines.add(new OptionItem(Integer.valueOf(12), Messages.getString("Lightroom.developer_adjustment_option.vibrance")));
		lines.add(new OptionItem(Integer.valueOf(13), Messages.getString("Lightroom.developer_adjustment_option.saturation")));

		return lines;
	}
	
	@Override
	public final Pane createConnectorPane() {

		// Build the UI
		var box = new OptionRow(this);
		box.addLabelStyled(1, Messages.getString("LightroomAdjustImageDeveloperAction.connector_prefix_adjustment_type"), true);

		int ct = ((Integer) getProperty("kT")).intValue();
		// The id must be stored before updateRangeScale and updateRangeBoxes run, since both read
		// "kT" to choose Exposure or default bounds.
		box.addComboBox(2, getTypeValue(ct), buildTypeOptions(), (value) -> { 			
			this.setProperty("kT", ((OptionItem) value).getItemId());
			updateRangeScale(); 
			updateRangeBoxes();
		});
		box.addLabelStyled(2, Messages.getString("General.for_range"), true);
		
		// Range text is stored unparsed; it is parsed later by onSizeChanged, where bad text falls
		// back to defaults.
		rangeStartBox = box.addTextField(2, (String)getProperty("kRangeStart"), (ValueChangeListener) (val) -> this.setProperty("kRangeStart", (String)val));
		box.addLabelStyled(2, Messages.getString("General.range_to"), true);
		rangeEndBox   = box.addTextField(3,  (String)getProperty("kRangeEnd"), (ValueChangeListener) (val) -> this.setProperty("kRangeEnd", (String)val));

		// Fills blank range fields as soon as they exist; e.g. Exposure with no saved range shows
		// "-5.0" and "5.0".
		updateRangeBoxes();
		return box;
	}

	/**
	 * Only null or blank range properties are filled. A field the user already set keeps its text
	 * when the type changes, even if it lies outside the new bounds.
	 */
	private void updateRangeBoxes() {

		if (rangeStartBox == null || rangeEndBox == null) return; // range fields not created yet

		// Update the defaults if needed
		int ct = ((Integer) getProperty("kT")).intValue();
		String choice = typeName(ct);		
		double min = choice.equalsIgnoreCase("Exposure") ? -5.0 : -100.0;
		double max = choice.equalsIgnoreCase("Exposure") ?  5.0 :  100.0;

		double rangeStart = 0.0;
		double rangeEnd   = 0.0;
				
		String a = (String) getProperty("kRangeStart");
		String b = (String) getProperty("kRangeEnd");
				
		try { rangeStart = Double.parseDouble(a); } catch (Exception e) {}
		try { rangeEnd   = Double.parseDouble(b); } catch (Exception e) {}

		if (a == null || a.isBlank()) setRangeStartBox(min);
		if (b == null || b.isBlank()) setRangeEndBox(max);
	}
	
	/**
	 * Returns a new item for the current id; any id outside 0..13 falls back to the id 0 entry.
	 */
	private static OptionItem getTypeValue(int ct) {

		switch (ct) {
			case  0: return new OptionItem(0, Messages.getString("Lightroom.developer_adjustment_option.temp"));
			case  1: return new OptionItem(1, Messages.getString("Lightroom.developer_adjustment_option.tint"));		
			case  2: return new OptionItem(2, Messages.getString("Lightroom.developer_adjustment_option.exposure"));
			case  3: return new OptionItem(3, Messages.getString("Lightroom.developer_adjustment_option.highlights"));
			case  4: return new OptionItem(4, Messages.getString("Lightroom.developer_adjustment_option.shadows"));
			case  5: return new OptionItem(5, Messages.getString("Lightroom.developer_adjustment_option.brightness"));
			case  6: return new OptionItem(6, Messages.getString("Lightroom.developer_adjustment_option.contrast"));
			case  7: return new OptionItem(7, Messages.getString("Lightroom.developer_adjustment_option.whites"));
			case  8: return new OptionItem(8, Messages.getString("Lightroom.developer_adjustment_option.blacks"));
			case  9: return new OptionItem(9, Messages.getString("Lightroom.developer_adjustment_option.texture"));
			case 10: return new OptionItem(10, Messages.getString("Lightroom.developer_adjustment_option.clarify"));
			case 11: return new OptionItem(11, Messages.getString("Lightroom.developer_adjustment_option.dehaze"));
			case 12: return new OptionItem(12, Messages.getString("Lightroom.developer_adjustment_option.vibrance"));
			case 13: return new OptionItem(13, Messages.getString("Lightroom.developer_adjustment_option.saturation"));
		}		
		return new OptionItem(0, Messages.getString("Lightroom.developer_adjustment_option.temp"));
	}
	
	/**
	 * Writes the number as double text, e.g. -5 becomes "-5.0", through the field type matching
	 * the tag-editor preference.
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
	 * target = start + (end - start) * value / 100, capped to [start, end]. Defaults are
	 * -100..100, used for unparseable text or when end <= start. E.g. default range with value 75
	 * gives 50, sent for type 6 as "IAContrast|50". For type 2, value 60 gives 20, which is
	 * clamped to 5 and sent as "IAExposure|5.00".
	 */
	@Override
	public final void onSizeChanged(double value) {
		
		// Step 1: Get the UI values or default
		double rangeStart = -100.0;
		double rangeEnd   =  100.0;

		String a = (String) getProperty("kRangeStart");
		String b = (String) getProperty("kRangeEnd");
		try { rangeStart = Double.parseDouble(a); } catch (Exception e) {}
		try { rangeEnd   = Double.parseDouble(b); } catch (Exception e) {}

		// Reset to defaults if invalid
		if (rangeEnd <= rangeStart) { rangeStart = -100.0; rangeEnd = 100; }

		// Step 2: Scale from the range
		double target = rangeStart + ((rangeEnd - rangeStart) * 0.01 * value);
		double adjusted = Math.min(rangeEnd, Math.max(rangeStart, target));
		
		// Step 3: Send the command with the new value
		String finalValue = null;
		int ct = ((Integer) getProperty("kT")).intValue();
		// Only Exposure (id 2) is clamped here and kept to two decimals; every other type is
		// rounded half up to a whole number.
		if (ct == 2) adjusted = Math.min(5.0, Math.max(-5.0, adjusted));
		if (ct == 2) finalValue = new BigDecimal(adjusted).setScale(2, RoundingMode.HALF_UP).toPlainString();
		else finalValue = new BigDecimal(adjusted).setScale(0, RoundingMode.HALF_UP).toPlainString();
		
		String c = typeName(ct);
		DevelopBridge.getInstance().sendCommand("IA" + c + "|" + finalValue);
	}
	
	/**
	 * Editor row where the combo writes "kT" and the text field writes "kV", both read by execute
	 * at run time.
	 */
	@Override
	public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {

		var box = new OptionRow(this);
		box.addLabelStyled(1, Messages.getString("LightroomAdjustImageDeveloperAction.prefix_adjustment_type"), true);
		box.addComboBox(2, getTypeValue(((Integer) getProperty("kT")).intValue()), buildTypeOptions(), (value) -> this.setProperty("kT", ((OptionItem) value).getItemId()));
		box.addLabelStyled(2, Messages.getString("LightroomAdjustImageDeveloperAction.prefix_value"), true);
		box.addTextField(3, (String)getProperty("kV"), (ValueChangeListener) (value) -> this.setProperty("kV", (String)value));
		return box;
	}
	
	/**
	 * Stores 0.01 as "kRangeScale" for Exposure and 1.0 for every other type, including unknown
	 * ids.
	 */
	private void updateRangeScale() {
		
		int ct = ((Integer) getProperty("kT")).intValue();
		String c = typeName(ct);
		if (c.equalsIgnoreCase("Exposure")) setProperty("kRangeScale", 0.01);
		else setProperty("kRangeScale", 1.0);
	}
}
