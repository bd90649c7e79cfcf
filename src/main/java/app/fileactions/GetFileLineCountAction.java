/*
 * Defines an action that counts the lines of a file and saves the count, as text, in a chosen
 * value. The file path is kept in property kF and the target value, as StateEntry JSON, in kS.
 * buildPane's file chooser and value picker write these two properties, and execute reads them
 * back, resolving variables in the path with the run's store. A count whose value id contains
 * "$local{" goes into that store, and any other id into the global StateManager.
 */
package app.fileactions;

import app.core.text.OptionRow;
import app.core.action.BaseAction;
import app.core.log.Logger;
import app.core.model3.StringStore;
import app.core.state.StateManager;
import app.core.tagedit.DropdownField;
import app.core.theme.ColorScheme;
import app.events2.ColorUtil;
import app.events2.FileUtil;
import app.events2.VariableResolver;
import app.events2.WindowUtil;
import app.frames.Messages;
import app.mainwindow.MainStage;
import app.state.model.StateEntry;
import app.ui.popups.ValueSelector;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import javafx.scene.layout.Pane;

public class GetFileLineCountAction extends BaseAction{
	
	public static String actionType = "FILEIO_FILE_LINE_COUNT";
	
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
	}

	public GetFileLineCountAction() {
		///Store layer
		this.putAttribute("kActionType", GetFileLineCountAction.actionType);
		
		///Graphical layer
		this.putAttribute("kName", "Get File Line Count");
		this.putAttribute("kMN", Messages.getString("TouchObjectFrame.MenuItem_file_line_count_to_value"));
		
		this.putAttribute("kCI", 16);
		this.putAttribute("kColorIndex", 6);
		this.putAttribute("kIsEvent", false);
		this.putAttribute("kIsEdit", false);
		this.putAttribute("kIsOnHoldReady", false);
		this.putAttribute("link_ref", "get_file_line_count");

		this.putAttribute("orderNr", 6);
		
		// Both properties start empty, so execute logs an error and stops until a file is set.
		this.putProperty("kF", "");
		this.putProperty("kS", "");
	}

	@Override
	public void execute(StringStore store) {
		String filePath = (String) this.getProperty("kF");
		
		if(filePath == null || filePath.isEmpty()) {
			Logger.getInstance().logError("File Input/Output", "Cannot retrieve line count from file if it is not set, skipping action");
			return;
		}
		
		// Variables are resolved only after the emptiness check, so an unset path is reported
		// before any resolution happens.
		filePath = VariableResolver.resolve(filePath, store);
		
		File file = new File(filePath);
		if(!file.exists()) {
    		Logger.getInstance().logError("File Input/Output", "Cannot retrieve line count from file if the file does not exist, skipping action");
    		return;
    	}
		
		StateEntry entry = null;
		try {
			// The target value must parse before the lines are counted, so a broken kS stops the
			// action without reading the file.
			entry = StateEntry.fromJson((String) this.getProperty("kS"));
		}catch(Exception ex) {
			Logger.getInstance().logError("State System", "Cannot retrieve line count from file and store it in a Value as the value can not be retrieved");
			return;
		}
		
		int count = FileUtil.countLines(filePath);
		// -1 from countLines is the only failure signal checked here; a count of 0 goes on to be
		// stored.
		if(count == -1) {
			Logger.getInstance().logError("State System", "Cannot retrieve line count from file due to an unknown error");
			return;
		}
		
		// Local values go into the given store, all others into the global state
		if(entry.getId().contains("$local{")){
			if(store == null){
				store = new StringStore();
			}
			// The count is stored as decimal text, so 42 lines become "42".
			store.storeValue(entry.getId(), ""+count);
			return;
		}
		StateManager.getInstance().setValue(entry.getId(), ""+count, false);
	}
	
	@Override
	public String getLabel() {
		String filePath = (String) this.getProperty("kF");
		
		// The label falls back to "unknown" when kS does not parse, and it shows the path as
		// stored, without variable resolution.
		String title = "unknown";
		try {
			StateEntry entry = StateEntry.fromJson((String) this.getProperty("kS"));
			title = entry.getPrettyName();
		}catch(Exception ex) {
			
		}
		
		return "Retrieve line count from file '" + filePath + "' and store in " + title;
	}
	
	
	private DropdownField window = null;
	
	@Override
	public Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
		// The pane is built once and reused, so later calls return the same controls.
		if(this.childPane != null) {
			return childPane;
		}
		
		StateEntry entry = null;
		try {
			// A parse failure leaves entry null, and the value button then starts with empty text.
			entry = StateEntry.fromJson((String) this.getProperty("kS"));
		}catch(Exception ex) {
			
		}
		
		this.childPane = new OptionRow(this);		
		
		this.childPane.addLabelWithRadius(1, Messages.getString("FileLineCountAction.label_get_line_count_from_file"));

		
		ArrayList<String> list = new ArrayList<>();
		list.add("*.*");
		this.childPane.addFileChooserRow(2, (String) getProperty("kF"), list, (value)->{
			this.setProperty("kF", (String) value);
		}, 1);
		
		this.childPane.addLabelWithRadius(2, Messages.getString("FileGetLineToValueAction.label_and_store_it_in_value"));
		
		String svalue = "";
		if(entry != null) {
			svalue = entry.getPrettyName();
		}
		// window is assigned from this call's result, and the click handler reads it only when the
		// button is pressed, so by then it is set.
		this.window = this.childPane.addActionButton(3, svalue, (e) -> {
			String themeStr = ColorUtil.toHex(ColorScheme.ColorPalette.getPrimary((Integer) this.getAttribute("kColorIndex")));
			String accentStr = ColorUtil.toHex(ColorScheme.ColorPalette.getSecondary((Integer) this.getAttribute("kColorIndex")));
			
			ValueSelector vv = new ValueSelector(400, 400, themeStr, accentStr, true, (he)->{
				// Picking a value rewrites kS with the new entry's JSON, updates the button
				// caption and calls updateLink.
				this.setProperty("kS", he.getState().toJson().toString());
				
				String title = he.getState().getPrettyName();
				this.window.setText(title);
				this.updateLink(this.link);
			});
	        WindowUtil.positionWindow(vv, this.window);
	        vv.initOwner(MainStage.instance);
	        vv.show();
		});
		
		return childPane;
	}
	
	/**
	 * Returns true when the stored id equals the given entry's id ignoring case, for example
	 * "Score" and "score", and also returns true whenever any exception occurs, such as kS not
	 * parsing.
	 */
	public boolean getNodes(StateEntry entry){
		try {
			StateEntry entry2 = StateEntry.fromJson((String) this.getProperty("kS"));	
			if(!entry2.getId().equalsIgnoreCase(entry.getId())) {
				return false;
			}
			return true;
		}catch(Exception ex) {
			return true;
		}
	}
	
	/**
	 * Returns the parsed kS entry, or null when parsing throws.
	 */
	public StateEntry getValue() {
		try {
			return StateEntry.fromJson((String) this.getProperty("kS"));
		}catch(Exception ex) {
			
		}
		return null;
	}
	
	public void setValue(StateEntry node) {
		this.setProperty("kS", node.toJson().toString());
	}
}
