/*
 * Cuts a slice out of a text by start and end index and stores it in a chosen state value. The
 * constructor seeds kSd (destination entry as JSON), kT (text), kSt (start) and kE (end), all
 * empty. buildPane edits them through a value picker and three text fields. execute resolves
 * variables in all three, parses the indices with fallbacks, clamps them to the text so the cut
 * cannot throw, and writes the slice to the local store for ids containing "$local{" or to the
 * global StateManager otherwise.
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

public class SubstringAction extends BaseAction {
	
	/** ACTION Constants**/
	public static String ACTION_TYPE = "VALUES_MANIPULATION_SUBSTRING_ACTION"; 
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<Integer>();
	
	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
	}
	
	/**
	 * A field so that the selector callback, set up before this is assigned, can still relabel the
	 * button when a value is picked.
	 */
	private DropdownField valueField = null;
	
	/** Constructor **/
	public SubstringAction() {
		putAttribute("kActionType", ACTION_TYPE);
		putAttribute("kName", "Get Substring Value");
		putAttribute("kMN", Messages.getString("TouchObjectFrame.MenuItem_value_get_substring"));
		putAttribute("kCI", 17003);
		putAttribute("kColorIndex", 1);
		putAttribute("kIsEvent", false);
		putAttribute("kIsEdit", false);
		putAttribute("kIsOnHoldReady", false);
		putAttribute("link_ref", "values-text-get-sub-text");

		/** Action Properties **/
		putProperty("kSd", ""); // state entry
		putProperty("kT", ""); // text
		putProperty("kSt", ""); // start index
		putProperty("kE", ""); // end index
	}
	
	@Override
	public final void execute(StringStore arg_store) {
		/** get values needed from variable resolver **/
		StateEntry values = null;
		
		// get our values
		try {
			// If kSd cannot be parsed, the method logs and returns with nothing stored.
			values = StateEntry.fromJson((String) getProperty("kSd"));
		} catch(Exception e) {
			Logger.getInstance().logError("State System", "Cannot store substring, destination Value cannot be referenced (01)");
			return;
		}
		
		// Text and both indices are resolved against arg_store first, so each may be a variable
		// reference.
		String text = VariableResolver.resolve((String) getProperty("kT"), arg_store);
		String strStartIndex = VariableResolver.resolve((String) getProperty("kSt"), arg_store);
		String strEndIndex = VariableResolver.resolve((String) getProperty("kE"), arg_store);
		
		// get start and end indeces
		int startIndex = 0;
		// The fallbacks used when parsing fails: an empty or non-numeric start means 0, and an
		// empty or non-numeric end means the full resolved length, so the default empty properties
		// select the whole text.
		int endIndex = text.length();
		
		try {
			startIndex = Integer.parseInt(strStartIndex);
		} catch(Exception e) {
			Logger.getInstance().logError("State System", "Cannot parse start index for substring, using 0 as the start...");
		}
		
		try {
			endIndex = Integer.parseInt(strEndIndex);
		} catch(Exception e) {
			Logger.getInstance().logError("State System", "Cannot parse end index for substring, using max length as the end...");
		}
		
		// get substring
		int beginIndex = Math.min(Math.max(0, startIndex), text.length());
		// Both bounds are clamped into the text and the end is never below the start, so substring
		// cannot throw. With "hello": start 1 and end 3 give "el"; start -4 and end 2 give "he";
		// start 3 and end 1 give ""; start 9 gives "" because begin becomes 5.
		String subString = text.substring(beginIndex, Math.max(beginIndex, Math.min(endIndex, text.length())));
		
		// store in the value
		String id = values.getId(); // value to store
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
	}
	
	/**
	 * Creates the row on the first call only and returns the cached childPane afterwards, so the
	 * four property listeners are bound once.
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
		
		// A click shows the value picker below the button; the callback stores the chosen entry's
		// JSON in kSd, shows its pretty name and refreshes the inherited link.
		valueField = row.addActionButton(2, pnValue, (DropdownClickListener) event -> {
			// create the value selection that will allow us to update what we send
			int dWidth = 400;
			int dHeight = 400;
			
			// Both colours are derived from the palette slot held in kColorIndex, which is 1 for
			// this action.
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
		
		row.addLabelWithRadius(2, Messages.getString("StringManipulationSubstringAction.label_prefix_textfield"));
		
		row.addTextField(2, (String) getProperty("kT"), (ValueChangeListener) newValue -> setProperty("kT", (String) newValue));
		
		row.addLabelWithRadius(2, Messages.getString("StringManipulationSubstringAction.label_prefix_start"));
		
		// Start and end are stored as typed text and only parsed in execute, where a bad value
		// falls back to 0 or to the text length.
		row.addTextField(2, (String) getProperty("kSt"), (ValueChangeListener) newValue -> setProperty("kSt", (String) newValue));

		
		row.addLabelWithRadius(2, Messages.getString("StringManipulationSubstringAction.label_prefix_end"));
		
		row.addTextField(3, (String) getProperty("kE"), (ValueChangeListener) newValue -> setProperty("kE", (String) newValue));
				
		return childPane;
	}
	
	/**
	 * False only when kSd parses and its id differs, ignoring case, from arg_searchVal's id; a
	 * match or any exception gives true.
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
	 * Re-reads kSd each time and returns null when it cannot be parsed.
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
	 * Writes arg_ref's JSON into kSd, the form that execute and getValueRef expect; arg_ref must
	 * be non-null.
	 */
	public final void setValueRef(final StateEntry arg_ref) {
		setProperty("kSd", arg_ref.toJson().toString());
	}
}
