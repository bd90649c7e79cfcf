/*
 * Shows, hides or toggles the active Photoshop layer and mirrors the result in the
 * ps_current_layer_visibility entry of StateManager. kA selects the mode: 1 shows, 2 hides, and 0
 * or any other value toggles. buildPane edits kA through a combo box of three OptionItems. execute
 * sends one of the three script constants at the bottom of the class under command id 1015.
 */
package app.photoshop.action;

import app.core.model3.OptionItem;
import app.core.model3.StringStore;
import app.core.state.StateManager;
import app.core.text.OptionRow;
import app.core.text.ValueChangeListener;
import app.core.action.BaseAction;
import app.frames.Messages;
import app.photoshop.tools.PhotoshopManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javafx.scene.layout.Pane;

public class PhotoshopSetLayerVisibilityAction extends BaseAction
{
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet();

	static
	{
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
	}

	public PhotoshopSetLayerVisibilityAction()
	{
		putAttribute("kActionType", "PHOTOSHOP_SET_CURRENT_LAYER_VISIBILITY");
		putAttribute("kName", "Photoshop Set Current Layer Visibility");
		putAttribute("kMN", Messages.getString("Action.photoshop_set_current_layer_visibility"));
		putAttribute("kCI", Integer.valueOf(19));
		putAttribute("kColorIndex", Integer.valueOf(7));
		putAttribute("kIsEvent", Boolean.FALSE);
		putAttribute("kIsEdit", Boolean.FALSE);
		putAttribute("kIsOnHoldReady", Boolean.FALSE);
		putAttribute("link_ref","photoshop-set-visibility");
		
		putProperty("kA", Integer.valueOf(0));
	}

	@Override
	public final void execute(StringStore m)
	{
		int action = ((Integer)getProperty("kA")).intValue();
		// The default branch catches every value other than 1 and 2, so a stored 7 toggles just
		// like 0.
		switch (action)
		{
		case 1: 	PhotoshopManager.getInstance().sendCommand(1015, SHOW_LAYER);
		
					StateManager.getInstance().setState("ps_current_layer_visibility", "Visible", false);
		
					return;
		case 2: 	PhotoshopManager.getInstance().sendCommand(1015, HIDE_LAYER);
		
					StateManager.getInstance().setState("ps_current_layer_visibility", "Hidden", false);
				
					return;
		default: 	PhotoshopManager.getInstance().sendCommand(1015, TOGGLE_LAYER);
	
					//flip the stored visibility state
					String state = (String) StateManager.getInstance().getState("ps_current_layer_visibility").get();
					// The comparison ignores case, so a stored Hidden or hidden becomes Visible
					// and any other stored text becomes Hidden. The new state comes from the
					// stored value, not from a value read back from Photoshop.
					if (state.equalsIgnoreCase("Hidden")){
						StateManager.getInstance().setState("ps_current_layer_visibility", "Visible", false);
					}else{
						StateManager.getInstance().setState("ps_current_layer_visibility", "Hidden", false);
					}
			
					return;	
		}
	}
	
	@Override
	public final Pane buildPane(int width, int marginTop, int marginBottom, final int radiusTopLeft, int radiusBottomLeft)
	{
		ArrayList<OptionItem> itemsA = new ArrayList<>();
	    itemsA.add(new OptionItem(Integer.valueOf(0), Messages.getString("General_toggle")));
	    itemsA.add(new OptionItem(Integer.valueOf(1), Messages.getString("General.show")));
	    itemsA.add(new OptionItem(Integer.valueOf(2), Messages.getString("General.hide")));

		OptionRow mOO = new OptionRow(this);

	    OptionItem itemA = null;
	    // A fresh OptionItem with the matching id is built for the current selection. The default
	    // mirrors execute, so unknown values show as toggle.
	    switch (((Integer)getProperty("kA")).intValue())
	    {
	    case 1: itemA = new OptionItem(Integer.valueOf(1), Messages.getString("General.show"));
	      break;
	    case 2: itemA = new OptionItem(Integer.valueOf(2), Messages.getString("General.hide"));
	      break;
	    default: itemA = new OptionItem(Integer.valueOf(0), Messages.getString("General_toggle"));
	    }

	    mOO.addComboBox(1, itemA, itemsA, new ValueChangeListener()
	    {
	      public void onValueChanged(Object value)
	      {
	    	  // Only the item id is stored, as an Integer, which is what execute's cast expects.
	    	  PhotoshopSetLayerVisibilityAction.this.setProperty("kA", Integer.valueOf(((OptionItem) value).getItemId()));
	      }
	    });
	    

	    mOO.addLabelWithRadius(3, Messages.getString("PhotoShopSetCurrentLayerVisibilitiyAction.label_post_fix"));
	    
	    return mOO;
	}
	
	/**
	 * TOGGLE_LAYER reads the current visibility inside Photoshop and writes its negation, so the
	 * script itself does not depend on the stored state.
	 */
	private static final String HIDE_LAYER = "app.activeDocument.activeLayer.visible = false;";
	private static final String SHOW_LAYER = "app.activeDocument.activeLayer.visible = true;";
	private static final String TOGGLE_LAYER = "var old = app.activeDocument.activeLayer.visible;app.activeDocument.activeLayer.visible = !old;";
}
