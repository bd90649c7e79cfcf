/*
 * Trims transparent borders from the active Photoshop document on the chosen sides. Properties kO1
 * to kO4 hold 1 for yes and anything else for no. buildPane shows them as top, right, bottom and
 * left yes/no combo boxes, and toYesNoOption turns each stored number into its selection. execute
 * turns them into the boolean arguments of app.activeDocument.trim, sent under command id 10054.
 */
package app.photoshop.action;

import app.core.model3.OptionItem;
import app.core.model3.StringStore;
import app.core.text.OptionRow;
import app.core.text.ValueChangeListener;
import app.core.action.BaseAction;
import app.frames.Messages;
import app.photoshop.tools.PhotoshopManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javafx.scene.layout.Pane;

public class PhotoshopTrimImageAction extends BaseAction
{
	public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet();

	static
	{
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
	}

	public PhotoshopTrimImageAction()
	{
		putAttribute("kActionType", "PS_TRIM_IMAGE");
		putAttribute("kName", "PhotoShop Trim Image");
		putAttribute("kMN", Messages.getString("Action.photoshop_menuname_trim_image"));
		putAttribute("kCI", Integer.valueOf(19));
		putAttribute("kColorIndex", Integer.valueOf(7));
		putAttribute("kIsEvent", Boolean.FALSE);
		putAttribute("kIsEdit", Boolean.FALSE);
		putAttribute("kISC", Boolean.FALSE);

		// All four properties default to 1, so a new action trims every side.
		putProperty("kO1", Integer.valueOf(1));
		putProperty("kO2", Integer.valueOf(1));
		putProperty("kO3", Integer.valueOf(1));
		putProperty("kO4", Integer.valueOf(1));
	}
	
	@Override
	public final void execute(StringStore mVC)
	{
		// Example: kO1=1, kO2=0, kO3=1, kO4=0 gives top=1, right=0, bottom=1, left=0, and the sent
		// script is app.activeDocument.trim(TrimType.TRANSPARENT, true,false,true,false); any
		// value other than 1 becomes false.
		int top    = ((Integer)getProperty("kO1")).intValue();
		int right  = ((Integer)getProperty("kO2")).intValue();
		int bottom = ((Integer)getProperty("kO3")).intValue();
		int left   = ((Integer)getProperty("kO4")).intValue();
		
		// trim arguments are ordered top, left, bottom, right
		PhotoshopManager.getInstance().sendCommand(10054, "app.activeDocument.trim(TrimType.TRANSPARENT, "
				+ (top == 1 ? "true" : "false") + ","
				+ (left == 1 ? "true" : "false") + ","
				+ (bottom == 1 ? "true" : "false") + ","
				+ (right == 1 ? "true" : "false") + ");");
	}
	
	@Override
	public final Pane buildPane(int width, int marginTop, int marginBottom, final int radiusTopLeft, int radiusBottomLeft)
	{
		// The option ids 0 and 1 are the values stored into the kO properties and tested against 1
		// in execute.
		ArrayList<OptionItem> mRowOptions = new ArrayList<>();
		mRowOptions.add(new OptionItem(Integer.valueOf(0), Messages.getString("Global.no")));
		mRowOptions.add(new OptionItem(Integer.valueOf(1), Messages.getString("Global.yes")));

		OptionRow mOO = new OptionRow(this);

		mOO.addLabelStyled(1, Messages.getString("PhotoShopTrimImageAction.prefix_options") + " - ", true);

	    mOO.addLabelStyled(2, Messages.getString("TextAlignment.top"), true);
	    // All four combo boxes share this two-item list. Each listener stores the chosen item's id
	    // as an Integer, which execute's casts require.
	    mOO.addComboBox(2, toYesNoOption(((Integer)getProperty("kO1")).intValue()), mRowOptions, new ValueChangeListener()
	    {
	      public void onValueChanged(Object value)
	      {
	        PhotoshopTrimImageAction.this.setProperty("kO1", Integer.valueOf(((OptionItem) value).getItemId()));
	      }
	    });
	    
	    mOO.addLabelStyled(2, Messages.getString("TextAlignment.right"), true);
	    mOO.addComboBox(2, toYesNoOption(((Integer)getProperty("kO2")).intValue()), mRowOptions, new ValueChangeListener()
	    {
	      public void onValueChanged(Object value)
	      {
	        PhotoshopTrimImageAction.this.setProperty("kO2", Integer.valueOf(((OptionItem) value).getItemId()));
	      }
	    });

	    mOO.addLabelStyled(2, Messages.getString("TextAlignment.bottom"), true);
	    mOO.addComboBox(2, toYesNoOption(((Integer)getProperty("kO3")).intValue()), mRowOptions, new ValueChangeListener()
	    {
	      public void onValueChanged(Object value)
	      {
	        PhotoshopTrimImageAction.this.setProperty("kO3", Integer.valueOf(((OptionItem) value).getItemId()));
	      }
	    });
	    
	    mOO.addLabelStyled(2, Messages.getString("TextAlignment.left"), true);
	    mOO.addComboBox(3, toYesNoOption(((Integer)getProperty("kO4")).intValue()), mRowOptions, new ValueChangeListener()
	    {
	      public void onValueChanged(Object value)
	      {
	        PhotoshopTrimImageAction.this.setProperty("kO4", Integer.valueOf(((OptionItem) value).getItemId()));
	      }
	    });

	    return mOO;
	}
	
	/**
	 * Only 1 maps to yes; 0 and any other stored number show as no, matching execute, which treats
	 * every value except 1 as false. Each call returns a new OptionItem rather than an entry of
	 * mRowOptions.
	 */
	private static OptionItem toYesNoOption(int value)
	{
      if (value==1) return new OptionItem(Integer.valueOf(1), Messages.getString("Global.yes"));
      return new OptionItem(Integer.valueOf(0), Messages.getString("Global.no"));
	}
}
