/*
 * Defines an action that deletes a range of lines from a file. The path is kept in property kF,
 * and the first and last line numbers, as text, in kL1 and kL2. buildPane's two input fields and
 * file chooser write these properties. execute resolves variables in all three with the run's
 * store, checks each one, and passes the two parsed numbers to FileUtil.removeLines. Each failed
 * check logs an error and returns, so removeLines is reached only when every check passes.
 */
package app.fileactions;

import app.core.text.OptionRow;
import app.core.action.BaseAction;
import app.core.log.Logger;
import app.core.model3.StringStore;
import app.events2.FileUtil;
import app.events2.VariableResolver;
import app.frames.Messages;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import javafx.scene.layout.Pane;

public class RemoveLineFromFileAction extends BaseAction{
	
	public static String actionType = "FILEIO_FILE_REMOVE_LINE";
	
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
	static {
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
	}
	
	public RemoveLineFromFileAction() {
		//Store layer
		this.putAttribute("kActionType", RemoveLineFromFileAction.actionType);
		
		///Graphical layer
		this.putAttribute("kName", "Remove Line from File");
		this.putAttribute("kMN", Messages.getString("TouchObjectFrame.MenuItem_remove_file_from_line"));
		
		this.putAttribute("kCI", 16);
		this.putAttribute("kColorIndex", 6);
		this.putAttribute("kIsEvent", false);
		this.putAttribute("kIsEdit", false);
		this.putAttribute("kIsOnHoldReady", false);

		this.putAttribute("orderNr", 8);
		this.putAttribute("link_ref", "remove-lines-from-file");
		
		this.putProperty("kF", "");
		// Both bounds start at "1", so the label of a new action reads from <1> to (including)
		// <1>.
		this.putProperty("kL1", "1");
		this.putProperty("kL2", "1");
	}

	@Override
	public void execute(StringStore store) {
		String filePath = (String) this.getProperty("kF");
		
		if(filePath == null || filePath.isEmpty()) {
			Logger.getInstance().logError("File Input/Output", "Cannot remove a line from file if it is not set, skipping action");
			return;
		}
		
		filePath = VariableResolver.resolve(filePath, store);
		
		File file = new File(filePath);
		// Existence is checked on the resolved path, after variables have been filled in.
		if(!file.exists()) {
    		Logger.getInstance().logError("File Input/Output", "Cannot remove line from file if the file does not exist, skipping action");
    		return;
    	}
		
		String l1 = VariableResolver.resolve((String) this.getProperty("kL1"), store);
		
		// The codes 01 to 04 in the messages show which check failed: 01 is a blank first number,
		// 02 a first number that does not parse, 03 a blank second number and 04 a second number
		// that does not parse.
		if(l1 == null || l1.isBlank()) {
			Logger.getInstance().logError("File Input/Output", "Cannot remove line from file if the line number is not a number (01)");
    		return;
		}
		
		int line_nr_1 = -1;
		try {
			// Whitespace is trimmed before parsing, so " 3 " gives 3, while "3.5" or "three" fail
			// with code 02.
			line_nr_1 = Integer.parseInt(l1.trim());
		}catch(Exception ex) {
			Logger.getInstance().logError("File Input/Output", "Cannot remove line from file if the line number is not a number (02)");
    		return;
		}
		
		String l2 = VariableResolver.resolve((String) this.getProperty("kL2"), store);
		
		if(l2 == null || l2.isBlank()) {
			Logger.getInstance().logError("File Input/Output", "Cannot remove line from file if the line number is not a number (03)");
    		return;
		}
		int line_nr_2 = -1;
		try {
			line_nr_2 = Integer.parseInt(l2.trim());
		}catch(Exception ex) {
			Logger.getInstance().logError("File Input/Output", "Cannot remove line from file if the line number is not a number (04)");
    		return;
		}
		
		
		// The numbers are passed in the order they are stored, so kL1 "2" and kL2 "4" pass 2 and
		// then 4.
		FileUtil.removeLines(filePath, line_nr_1, line_nr_2);
		
	}
	
	@Override
	public String getLabel() {
		String filePath = (String) this.getProperty("kF");
		
		String lineNumber_1 = (String) this.getProperty("kL1");
		// The line numbers are resolved without a run store, while the path is shown exactly as
		// stored.
		lineNumber_1 = VariableResolver.resolve(lineNumber_1, null);
		
		String lineNumber_2 = (String) this.getProperty("kL2");
		lineNumber_2 = VariableResolver.resolve(lineNumber_2, null);
		
		return "Remove lines from <"+lineNumber_1+"> to (including) <"+lineNumber_2+">  from file '" + filePath + "'";
	}
	
	@Override
	public Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
		// The row is built once, and later calls return the cached pane.
		if(this.childPane != null) return childPane;
		
		this.childPane = new OptionRow(this);		
		
		this.childPane.addLabelWithRadius(1, Messages.getString("RemoveLineFromFileAction.label_remove_line"));
		
		this.childPane.addInputField((String) getProperty("kL1"), (value)->{
			this.setProperty("kL1", (String) value);
		});
		
		this.childPane.addLabelWithRadius(2, Messages.getString("RemoveLineFromFileAction.label_to_including"));
		
		this.childPane.addInputField((String) getProperty("kL2"), (value)->{
			this.setProperty("kL2", (String) value);
		});
		
		this.childPane.addLabelWithRadius(2, Messages.getString("FileGetLineToValueAction.label_from_File"));
		
		ArrayList<String> list = new ArrayList<>();
		list.add("*.*");
		this.childPane.addFileChooserRow(3, (String) getProperty("kF"), list, (value)->{
			this.setProperty("kF", (String) value);
		}, 1);
		
		return childPane;
	}
	
}
