/*
 * Splits a text on a delimiter and stores one chosen item in a state value. The constructor seeds
 * four properties: kSd for the destination entry as JSON, kT for the text, kD for the delimiter
 * and kI for the item index, which defaults to "0". buildPane edits them through a value picker
 * and three text fields. execute resolves variables in all three inputs, parses the index, splits
 * and picks an item, clamping an index that is out of range, and then writes the item to the local
 * store or the global StateManager. Failures while splitting or picking are logged and nothing is
 * stored.
 */
package app.action.customstate;

import app.core.action.BaseAction;
import app.core.model3.StringStore;
import app.core.tagedit.DropdownClickListener;
import app.core.tagedit.DropdownField;
import app.core.text.OptionRow;
import app.core.text.ValueChangeListener;
import app.core.log.Logger;
import app.core.state.StateManager;
import app.core.theme.ColorScheme;
import app.events2.ColorUtil;
import app.events2.VariableResolver;
import app.events2.WindowUtil;
import app.frames.Messages;
import app.mainwindow.MainStage;
import app.state.model.StateEntry;
import app.ui.popups.ValueSelector;

import java.util.HashSet;

import javafx.scene.layout.Pane;

public class SplitAndGetAction extends BaseAction {
	/** ACTION Constants**/
	public static String ACTION_TYPE = "VALUES_MANIPULATION_SPLIT_AND_GET_ACTION"; 
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<Integer>();
	
	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
	}
	
	/**
	 * A field so that the selection callback inside the button listener can relabel the button
	 * once a value is chosen.
	 */
	private DropdownField valueField = null;
	
	/** Constructor **/
	public SplitAndGetAction() {
		putAttribute("kActionType", ACTION_TYPE);
		putAttribute("kName", "Split Value and Get");
		putAttribute("kMN", Messages.getString("TouchObjectFrame.MenuItem_value_split_and_get"));
		putAttribute("kCI", 17003);
		putAttribute("kColorIndex", 1);
		putAttribute("kIsEvent", false);
		putAttribute("kIsEdit", false);
		putAttribute("kIsOnHoldReady", false);
		putAttribute("link_ref", "values-text-split");

		/** Action Properties **/
		putProperty("kSd", ""); // state entry
		putProperty("kT", ""); // text
		putProperty("kD", ""); // delimiter
		putProperty("kI", "0"); // item index
	}
	
	@Override
	public final void execute(StringStore arg_store) {
		/** get values needed from variable resolver **/
		StateEntry values = null;
		
		// get our values
		try {
			// Without a parsable destination the method logs and returns before touching the text.
			values = StateEntry.fromJson((String) getProperty("kSd"));
		} catch(Exception e) {
			Logger.getInstance().logError("State System", "Cannot store length of Value, destination Value cannot be referenced (01)");
			return;
		}
		
		String text = VariableResolver.resolve((String) getProperty("kT"), arg_store);
		String delimiter = VariableResolver.resolve((String) getProperty("kD"), arg_store);
		// The index goes through VariableResolver like text and delimiter, so it may be a variable
		// reference resolving to a number.
		String strIndex = VariableResolver.resolve((String) getProperty("kI"), arg_store);
		
		// get the item index
		int startIndex = 0;
		
		try {
			// A non-numeric resolved index is logged and startIndex stays 0, so the first item is
			// taken.
			startIndex = Integer.parseInt(strIndex);
		} catch(Exception e) {
			Logger.getInstance().logError("Actions", "Cannot parse start index for substring, using 0 as the start...");
		}
		
		/** SPLIT AND CHOOSE **/
		String subString = "";
		
		// String.split treats the delimiter as a regular expression and drops trailing empty
		// items; an invalid pattern throws into the general catch below.
		try {
			// split
			String[] arrayToSelectFROM = text.split(delimiter);
			
			// pick the item, clamping the index to the split items
			if(arrayToSelectFROM != null) {
				// With text "a,b,c" and delimiter ",": index 1 gives "b", index 7 gives the last
				// item "c", and index -2 gives "a". If split yields no items, as text ",," with
				// delimiter "," does, both branches index an empty array and the out-of-bounds
				// catch logs instead.
				if(arrayToSelectFROM.length <= startIndex) {
					// take last element
					subString = arrayToSelectFROM[arrayToSelectFROM.length - 1];
				} else if(startIndex < 0) {
					// take first
					subString = arrayToSelectFROM[0];
				} else {
					// choose
					subString = arrayToSelectFROM[startIndex];
				}
			}
			
			/** STORE SELECTED SUBSTRING **/
			// store in the value
			String id = values.getId(); // value to store
			// Storing sits inside the try, so when picking throws, this call writes nothing to the
			// destination.
			String valueToStore = subString;
			
			/** LOCAL STORE: store the update to the variable**/
			if(id.contains("$local{")) {
				
				// create store if it does not exist
				if(arg_store == null) {
					arg_store = new StringStore();
				}
				
				// local store
				arg_store.storeValue(id, valueToStore);
				
			} else {
				
				/** GLOBAL STORE **/
				StateManager.getInstance().setStateValue(id, valueToStore, false);
				
			}
		} catch(ArrayIndexOutOfBoundsException e) {
			Logger.getInstance().logError("Actions", "Could not get the n-th item. Are you sure the text contains as many items in collection after splitting? Are you escaping regex characters properly?");
		} catch(Exception e) {
			Logger.getInstance().logError("Actions", "Could not get the n-th item. Error: " + e.getMessage());
		}
	}
	
	/**
	 * Builds the row only once and then returns the cached childPane, keeping a single set of
	 * listeners on kSd, kI, kT and kD.
	 */
	@Override
	public final Pane buildPane(final int width, final int marginTop, final int marginBottom, final int radiusTopLeft, final int radiusBottomLeft) {
		// reuse the pane once it has been built
		if(childPane != null) return childPane;
		
		StateEntry values = null;
		try {
			values = StateEntry.fromJson((String) getProperty("kSd"));
		} catch(Exception e) {
			// it's ok, value probably does not exist
		}
		
		childPane = new OptionRow(this);
		final OptionRow row = (OptionRow) childPane;
		
		row.addLabelWithRadius(1, Messages.getString("StringManipulationSubstringAction.label_value_prefix"));
		
		String pnValue = "";
		if(values != null) pnValue = values.getPrettyName();
		
		// The picker callback saves the chosen entry's JSON in kSd, shows its pretty name on the
		// button and updates the inherited link.
		valueField = row.addActionButton(2, pnValue, (DropdownClickListener) event -> {
			// create the value selection that will allow us to update what we send
			int dWidth = 400;
			int dHeight = 400;
			
			// Colours come from the palette slot named by kColorIndex, set to 1 in the
			// constructor.
			String colorMajor = ColorUtil.toHex(ColorScheme.ColorPalette.getBaseColor(((Integer)getAttribute("kColorIndex"))));
			String colorMinor = ColorUtil.toHex(ColorScheme.ColorPalette.getAccentColor(((Integer)getAttribute("kColorIndex"))));
			ValueSelector gprSel = new ValueSelector(dWidth, dHeight, colorMajor, colorMinor, true, selection -> {
				// set the event property of the send value
				setProperty("kSd", selection.getState().toJson().toString());
				
				String prettyName = selection.getState().getPrettyName();
				valueField.setText(prettyName);
				
				// update the link
				updateLink(link);
			});
			
			// use utility to show the box
			WindowUtil.showBelow(gprSel, valueField);
			gprSel.initOwner(MainStage.instance);
			gprSel.show();
		});
		
		// index
		row.addLabelWithRadius(2, Messages.getString("StringManipulationSplitAndGetAction.label_prefix_index"));
		
		// The index is kept as typed text and parsed only in execute, so a non-numeric entry is
		// accepted here and falls back to 0 at run time.
		row.addTextField(2, (String) getProperty("kI"), (ValueChangeListener) newValue -> setProperty("kI", (String) newValue));
		
		// text
		row.addLabelWithRadius(2, Messages.getString("StringManipulationSplitAndGetAction.label_prefix_text"));
		
		row.addTextField(2, (String) getProperty("kT"), (ValueChangeListener) newValue -> setProperty("kT", (String) newValue));

		
		// delimiter
		row.addLabelWithRadius(2, Messages.getString("StringManipulationSplitAndGetAction.label_prefix_delimiter"));
		
		// A delimiter edit is saved raw; regex characters in it keep their regex meaning when
		// split runs.
		row.addTextField(3, (String) getProperty("kD"), (ValueChangeListener) newValue -> setProperty("kD", (String) newValue));
				
		return childPane;
	}
	
	/**
	 * Returns false only when kSd parses and its id differs, ignoring case, from arg_searchVal's
	 * id; a match or any exception returns true.
	 */
	public final boolean getNodes(final StateEntry arg_searchVal) {
		StateEntry cValue = null;
		
		try {
			cValue = StateEntry.fromJson((String) getProperty("kSd"));
			if(cValue.getId().equalsIgnoreCase(arg_searchVal.getId()) == false) {
				return false;
			}
		} catch (Exception e) {
			return true;
		}
		
 		return true;
	}
	
	/**
	 * Parses kSd on each call; null signals that the stored JSON could not be read.
	 */
	public final StateEntry getValueRef() {
		StateEntry cValue = null;
		
		try {
			cValue = StateEntry.fromJson((String) getProperty("kSd"));
		} catch (Exception e) {
			return null;
		}
		
		return cValue;
	}
	
	/**
	 * Saves arg_ref as JSON in kSd for execute and getValueRef to parse; a null arg_ref throws.
	 */
	public final void setValueRef(final StateEntry arg_ref) {
		setProperty("kSd", arg_ref.toJson().toString());
	}
}
