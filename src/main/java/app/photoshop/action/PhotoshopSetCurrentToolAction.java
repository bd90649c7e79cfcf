/*
 * Switches Photoshop's current tool to the one whose id is stored in kT, defaulting to
 * marqueeRectTool. execute builds the script with PhotoshopScripts.toolScript and sends it under
 * command id 1009. buildPane offers PhotoshopTool.sortedTools in a combo box.
 */
package app.photoshop.action;

import app.photoshop.tools.PhotoshopScripts;
import app.core.model3.StringStore;
import app.core.text.OptionRow;
import app.core.text.ValueChangeListener;
import app.core.action.BaseAction;
import app.frames.Messages;
import app.photoshop.tools.PhotoshopManager;
import app.photoshop.tools.PhotoshopTool;

import java.util.HashSet;

import javafx.scene.layout.Pane;

public class PhotoshopSetCurrentToolAction extends BaseAction
{
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet();

	static
	{
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
	}
	
	public PhotoshopSetCurrentToolAction()
	{
		putAttribute("kActionType", "PS_SET_CURRENT_TOOL");
		putAttribute("kName", "PhotoShop Set Current Tool");
		putAttribute("kMN", Messages.getString("Action.photoshop_menuname_set_current_tool"));
		putAttribute("kCI", Integer.valueOf(19));
		putAttribute("kColorIndex", Integer.valueOf(7));
		putAttribute("kIsEvent", Boolean.FALSE);
		putAttribute("kIsEdit", Boolean.FALSE);
		putAttribute("kISC", Boolean.FALSE);
		putAttribute("link_ref","photoshop-set-tool");
		putProperty("kT", "marqueeRectTool");
	}
	
	@Override
	public final void execute(StringStore mViewCache)
	{
		String strToolId = (String)getProperty("kT");
		
		PhotoshopManager.getInstance().sendCommand(1009, PhotoshopScripts.toolScript(strToolId));
	}
	
	@Override
	public final Pane buildPane(int width, int marginTop, int marginBottom, final int radiusTopLeft, int radiusBottomLeft)
	{
		OptionRow mOO = new OptionRow(this);

		mOO.addLabelStyled(1, Messages.getString("PhotoShopSetCurrentToolAction.prefix"), true);
		
		// The combo box holds PhotoshopTool objects, but the property stores only the id string.
		// The current selection is found by looking up the stored id in PhotoshopTool.allTools,
		// and the listener turns the chosen tool back into an id with getId.
		mOO.addComboBox(3, (PhotoshopTool)PhotoshopTool.allTools.get((String)getProperty("kT")), PhotoshopTool.sortedTools, new ValueChangeListener()
	    {
		    @Override
	      public void onValueChanged(Object value)
	      {
		    	PhotoshopSetCurrentToolAction.this.setProperty("kT", ((PhotoshopTool)value).getId());
	      }
	    });
		
		return mOO;
	}
}
