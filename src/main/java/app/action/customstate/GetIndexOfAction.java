/*
 * Finds where a token first appears in a text and stores that position, as a decimal string, in a
 * chosen state value. The constructor seeds the kSd, kIO and kT properties. buildPane lets the
 * user edit them through a value picker and two text fields. execute reads them back, resolves
 * variables in the token and text, and writes the result either to the per-run local store or to
 * the global StateManager. getNodes, getValueRef and setValueRef all work on the same kSd
 * property, which holds the destination entry as JSON.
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

public class GetIndexOfAction extends BaseAction {
	
	/** ACTION Constants**/
	public static String ACTION_TYPE = "VALUES_MANIPULATION_GETINDEXOF_ACTION"; 
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<Integer>();
	
	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
	}
	
	/**
	 * Kept as a field rather than a local so the picker callback, created inside the call that
	 * returns this field, can set its text later; the field is assigned before any click can reach
	 * that callback.
	 */
	private DropdownField valueField = null;
	
	/** Constructor **/
	public GetIndexOfAction() {
		putAttribute("kActionType", ACTION_TYPE);
		putAttribute("kName", "Get Index of Token");
		putAttribute("kMN", Messages.getString("TouchObjectFrame.MenuItem_value_get_index"));
		putAttribute("kCI", 17003);
		putAttribute("kColorIndex", 1);
		putAttribute("kIsEvent", false);
		putAttribute("kIsEdit", false);
		putAttribute("kIsOnHoldReady", false);
		putAttribute("link_ref", "values-text-get-index-of");

		/** Action Properties **/
		putProperty("kSd", "");
		putProperty("kIO", ""); // token to look for
		putProperty("kT", "");
	}
	
	@Override
	public final void execute(StringStore arg_store) {
		/** get values needed from variable resolver **/
		StateEntry values = null;
		
		// get our values
		try {
			// kSd holds the destination StateEntry as JSON; if it cannot be parsed, the method
			// logs and returns before computing anything.
			values = StateEntry.fromJson((String) getProperty("kSd"));
		} catch(Exception e) {
			Logger.getInstance().logError("State System", "Cannot store length of Value, destination Value cannot be referenced (01)");
			return;
		}
		
		// Token and text are both resolved through VariableResolver with arg_store first, so
		// either may hold variable references that are substituted before the search.
		String indexOf = VariableResolver.resolve((String) getProperty("kIO"), arg_store);
		String text = VariableResolver.resolve((String) getProperty("kT"), arg_store);
		
		// get the index
		int index = text.indexOf(indexOf);
		
		// store in the value
		String id = values.getId(); // value to store
		// String.indexOf gives -1 when the token is absent and 0 for an empty token; e.g. token
		// "lo" in "hello" gives 3, which is stored as "3".
		String valueToStore = "" + index;
		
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
	 * Builds the editor row once and caches it in childPane, so later calls return the same pane
	 * without adding the fields and listeners again; an unparsable kSd only leaves the picker
	 * button blank.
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
		
		// A click opens a ValueSelector below the button; picking an entry writes its JSON into
		// kSd, shows its pretty name on the button and refreshes the inherited link.
		valueField = row.addActionButton(2, pnValue, (DropdownClickListener) event -> {
			// create the value selection that will allow us to update what we send
			int dWidth = 400;
			int dHeight = 400;
			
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
		
		row.addLabelWithRadius(2, Messages.getString("StringManipulationGetIndexOfAction.label_prefix_index_of"));
		
		// Each edit is written straight into kIO, so the next execute sees the latest text, still
		// unresolved.
		row.addTextField(2, (String) getProperty("kIO"), (ValueChangeListener) newValue -> setProperty("kIO", (String) newValue));
		
		row.addLabelWithRadius(2, Messages.getString("StringManipulationGetIndexOfAction.label_prefix_textfield"));
		
		row.addTextField(3, (String) getProperty("kT"), (ValueChangeListener) newValue -> setProperty("kT", (String) newValue));
				
		return childPane;
	}
	
	/**
	 * Returns false only when kSd parses and its id differs, ignoring case, from the searched
	 * entry's id; a match, or any exception while parsing or comparing, yields true.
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
	 * Parses kSd anew on each call and returns null instead of throwing when parsing fails.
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
	 * Stores arg_ref as JSON in kSd, the form that execute and getValueRef parse back; arg_ref
	 * must be non-null.
	 */
	public final void setValueRef(final StateEntry arg_ref) {
		setProperty("kSd", arg_ref.toJson().toString());
	}
}
