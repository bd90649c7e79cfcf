/*
 * Measures the length of a text and stores it, as a decimal string, in a chosen state value. The
 * constructor seeds two properties: kSd for the destination entry as JSON, and kT for the text.
 * buildPane edits both through a value picker and one text field. execute resolves variables in
 * kT, measures the result and writes it to the local store when the destination id contains
 * "$local{", or to the global StateManager otherwise.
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

public class GetLengthAction extends BaseAction {
	
	/** ACTION Constants**/
	public static String ACTION_TYPE = "VALUES_MANIPULATION_GETLENGTH_ACTION"; 
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<Integer>();
	
	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
	}
	
	/**
	 * A field rather than a local so the selection callback inside the button's listener can
	 * update the shown name after the field has been assigned.
	 */
	private DropdownField valueField = null;
	
	/** Constructor **/
	public GetLengthAction() {
		putAttribute("kActionType", ACTION_TYPE);
		putAttribute("kName", "Get Length of Value");
		putAttribute("kMN", Messages.getString("TouchObjectFrame.MenuItem_value_get_length"));
		putAttribute("kCI", 17003);
		putAttribute("kColorIndex", 1);
		putAttribute("kIsEvent", false);
		putAttribute("kIsEdit", false);
		putAttribute("kIsOnHoldReady", false);
		putAttribute("link_ref", "values-text-get-length");

		/** Action Properties **/
		putProperty("kSd", "");
		putProperty("kT", "");
	}
	
	@Override
	public final void execute(StringStore arg_store) {
		/** get values needed from variable resolver **/
		StateEntry values = null;
		
		// get our values
		try {
			// Without a parsable destination entry there is nowhere to write, so the method logs
			// and stops.
			values = StateEntry.fromJson((String) getProperty("kSd"));
		} catch(Exception e) {
			Logger.getInstance().logError("State System", "Cannot store length of Value, destination Value cannot be referenced (01)");
			return;
		}
		
		// The length is taken after variable substitution, so it counts the resolved text, not the
		// reference written in kT.
		String text = VariableResolver.resolve((String) getProperty("kT"), arg_store);
		
		// get length
		int length = text.length();
		
		// store in the value
		String id = values.getId(); // value to store
		// String.length counts UTF-16 chars; e.g. resolved text "hello" stores "5", and an empty
		// text stores "0".
		String valueToStore = "" + length;
		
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
	 * The row is built on the first call only and reused from childPane afterwards, which keeps a
	 * single set of listeners bound to kSd and kT.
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
		
		// The picker's callback saves the chosen entry's JSON in kSd, puts its pretty name on the
		// button and calls updateLink with the inherited link.
		valueField = row.addActionButton(2, pnValue, (DropdownClickListener) event -> {
			// create the value selection that will allow us to update what we send
			int dWidth = 400;
			int dHeight = 400;
			
			// Major and minor colours are looked up from the palette slot in kColorIndex, which
			// the constructor sets to 1.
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
		
		row.addLabelWithRadius(2, Messages.getString("StringManipulationGetLengthAction.label_prefix_textfield"));
		
		// Edits go straight into kT on every change; resolution happens only later in execute.
		row.addTextField(3, (String) getProperty("kT"), (ValueChangeListener) newValue -> setProperty("kT", (String) newValue));
				
		return childPane;
	}
	
	/**
	 * A false result needs kSd to parse and its id to differ, ignoring case, from arg_searchVal's
	 * id; a matching id or any exception gives true.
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
	 * Re-parses kSd each time; a parse failure yields null rather than an exception.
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
	 * Overwrites the destination with arg_ref's JSON, read back by execute and getValueRef; a null
	 * arg_ref throws.
	 */
	public final void setValueRef(final StateEntry arg_ref) {
		setProperty("kSd", arg_ref.toJson().toString());
	}
}
