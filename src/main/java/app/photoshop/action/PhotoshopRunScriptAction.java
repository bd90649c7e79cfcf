/*
 * Runs user-written Photoshop script text stored in kS. execute expands variables against the
 * supplied StringStore, rejects blank results with a logged error, normalises line endings and
 * sends the text under command id 9999. buildPane edits kS in a multiline box whose size callback
 * resizes the prefix label and the text area together through updateSize.
 */
package app.photoshop.action;

import app.core.log.Logger;
import app.core.model3.StringStore;
import app.core.tagedit.AutoSizeTextArea;
import app.core.text.OptionRow;
import app.core.text.ValueChangeListener;
import app.core.action.BaseAction;
import app.events2.Notification;
import app.events2.VariableResolver;
import app.events2.WindowUtil;
import app.frames.Messages;
import app.photoshop.tools.PhotoshopManager;

import java.util.HashSet;

import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

public class PhotoshopRunScriptAction extends BaseAction
{
	public static String SCRIPT_ACTION_TYPE = "RUN_PHOTOSHOP_SCRIPT_ACTION";
	
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet();
	
	/**
	 * Kept from buildPane so that updateSize can resize these nodes later; both are null until a
	 * pane has been built.
	 */
	private Label prefixLabel;
	
	private AutoSizeTextArea scriptBox;

	static
	{
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
	}

	public PhotoshopRunScriptAction()
	{
		putAttribute("kActionType", SCRIPT_ACTION_TYPE);
		putAttribute("kName", "Run Apple Script");
		putAttribute("kMN", Messages.getString("TouchObjectFrame.MenuItem_run_photoshop_script"));
		putAttribute("kCI", Integer.valueOf(19));
		putAttribute("kColorIndex", Integer.valueOf(7));
		putAttribute("kIsEvent", Boolean.FALSE);
		putAttribute("kIsEdit", Boolean.FALSE);
		putAttribute("kIsOnHoldReady", Boolean.FALSE);
		putAttribute("link_ref","run_custom_photoshop_script");

		putProperty("kS", "");
	}
	
	@Override
	public final void execute(StringStore mVC)
	{
		String script = (String)getProperty("kS");
		
		script = VariableResolver.resolve(script, mVC);
		
		// The blank check runs after resolution, so a script whose variables all resolve to
		// nothing is rejected as well.
		if (WindowUtil.isBlank(script))
		{
			Logger.getInstance().logError("Actions", "Cannot run an empty Photoshop script.");
			
			return;
		}
		
		// Only the exact platform separator is replaced: on Windows \r\n becomes \n, while on a
		// system whose separator is already \n nothing changes.
		script = script.replace(System.lineSeparator(), "\n");
		
		PhotoshopManager.getInstance().sendCommand(9999, script);
	}
	
	@Override
	public final Pane buildPane(int width, int marginTop, int marginBottom, final int radiusTopLeft, int radiusBottomLeft)
	{
		final OptionRow mCOOM = new OptionRow(this);

		prefixLabel = mCOOM.addLabelWithRadius(1, Messages.getString("PhotoshopCustomScriptAction.run_script_prefix"));

		HBox mScriptBox = mCOOM.addMultilineText((String)getProperty("kS"), new ValueChangeListener()
		{
			@Override
			public void onValueChanged(Object value)
			{
				setProperty("kS", value);
			}
			
		}, size -> PhotoshopRunScriptAction.this.updateSize(size));
		   
	    
	    // The field is updated only when the returned box is an AutoSizeTextArea; otherwise it
	    // keeps its previous value.
	    if ((mScriptBox instanceof AutoSizeTextArea)) {
	    	scriptBox = ((AutoSizeTextArea)mScriptBox);
	    }

		return mCOOM;
	}
	
	/**
	 * The label is kept 13 units taller than the text area, so a reported size of 40 gives the
	 * label 53 and the box 40. The null guards cover calls made before the fields are assigned.
	 */
	private void updateSize(int n){
		int listheight = n;
		
		if (prefixLabel != null) {
			Notification.setNodeHeight(prefixLabel, listheight + 13);
		}
		if (scriptBox != null) {
			Notification.setNodeHeight(scriptBox, listheight);
		}
	    
	}
}
