/*
 * Counts how often a token occurs in a text and stores the count, as a decimal string, in a chosen
 * state value. The constructor seeds kSd (destination entry as JSON), kIO (the token) and kT (the
 * text). buildPane edits them with a value picker and two text fields. execute resolves variables
 * in token and text, counts with TextItem.countChar, and routes the result to the local store for
 * ids containing "$local{" or to the global StateManager otherwise. getNodes, getValueRef and
 * setValueRef read or replace the kSd entry.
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
import app.events2.TextItem;
import app.events2.VariableResolver;
import app.events2.WindowUtil;
import app.frames.Messages;
import app.mainwindow.MainStage;
import app.state.model.StateEntry;
import app.ui.popups.ValueSelector;

import java.util.HashSet;

import javafx.scene.layout.Pane;

public class GetOccurrencesAction extends BaseAction {
	
	/** ACTION Constants**/
	public static String ACTION_TYPE = "VALUES_MANIPULATION_GETOCCURENCESOF_ACTION"; 
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<Integer>();
	
	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
	}
	
	/**
	 * Held as a field so the selector callback can reach the button that addActionButton returns;
	 * by the time a selection arrives, the field is set.
	 */
	private DropdownField valueField = null;
	
	/** Constructor **/
	public GetOccurrencesAction() {
		putAttribute("kActionType", ACTION_TYPE);
		putAttribute("kName", "Get Occurence of Token");
		putAttribute("kMN", Messages.getString("TouchObjectFrame.MenuItem_value_get_occurences"));
		putAttribute("kCI", 17003);
		putAttribute("kColorIndex", 1);
		putAttribute("kIsEvent", false);
		putAttribute("kIsEdit", false);
		putAttribute("kIsOnHoldReady", false);
		putAttribute("link_ref", "values-text-get-occurence-of");

		/** Action Properties **/
		putProperty("kSd", "");
		putProperty("kIO", ""); // token to count
		putProperty("kT", "");
	}
	
	@Override
	public final void execute(StringStore arg_store) {
		/** get values needed from variable resolver **/
		StateEntry values = null;
		
		// get our values
		try {
			// An unparsable kSd means no destination, so the method logs and returns without
			// counting.
			values = StateEntry.fromJson((String) getProperty("kSd"));
		} catch(Exception e) {
			Logger.getInstance().logError("State System", "Cannot store occurences of text, destination Value cannot be referenced (01)");
			return;
		}
		
		// Both strings are resolved against arg_store before counting, so the token and the text
		// may each be variable references.
		String indexOf = VariableResolver.resolve((String) getProperty("kIO"), arg_store);
		String text = VariableResolver.resolve((String) getProperty("kT"), arg_store);
		
		// get number of occurences
		int occ = (int) TextItem.countChar(text, indexOf);
		
		// store in the value
		String id = values.getId(); // value to store
		// The count from TextItem.countChar is cast to int before it becomes its decimal string,
		// e.g. a count of 2 is stored as "2".
		String valueToStore = "" + occ;
		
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
	 * Creates the row on the first call and keeps it in childPane; later calls return that same
	 * pane, so listeners are not added twice.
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
		
		row.addLabelWithRadius(1, Messages.getString("StringManipulationGetIndexOfAction.label_value_prefix"));
		
		String pnValue = "";
		if(values != null) pnValue = values.getPrettyName();
		
		// Clicking opens the value picker beneath the button; a choice replaces kSd with the
		// entry's JSON, relabels the button with its pretty name and refreshes the inherited link.
		valueField = row.addActionButton(2, pnValue, (DropdownClickListener) event -> {
			// create the value selection that will allow us to update what we send
			int dWidth = 400;
			int dHeight = 400;
			
			// The picker colours follow the palette slot stored in kColorIndex, which is 1 here.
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
		
		row.addLabelWithRadius(2, Messages.getString("StringManipulationGetOccurencesAction.label_prefix_to_occurences_of"));
		
		// The token field writes every change into kIO; the text field below does the same for kT.
		row.addTextField(2, (String) getProperty("kIO"), (ValueChangeListener) newValue -> setProperty("kIO", (String) newValue));
		
		row.addLabelWithRadius(2, Messages.getString("StringManipulationGetIndexOfAction.label_prefix_textfield"));
		
		row.addTextField(3, (String) getProperty("kT"), (ValueChangeListener) newValue -> setProperty("kT", (String) newValue));
				
		return childPane;
	}
	
	/**
	 * Reports a match unless kSd parses and its id differs, ignoring case, from arg_searchVal's
	 * id; any exception during parsing or comparing also counts as a match.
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
	 * Returns a freshly parsed destination entry, or null when kSd cannot be parsed.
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
	 * Replaces kSd with arg_ref's JSON, the same form that execute parses; arg_ref must not be
	 * null.
	 */
	public final void setValueRef(final StateEntry arg_ref) {
		setProperty("kSd", arg_ref.toJson().toString());
	}
}
