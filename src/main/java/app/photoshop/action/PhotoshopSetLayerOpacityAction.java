/*
 * Sets the opacity of the active Photoshop layer, either from the stored kOV value in execute or
 * from a value passed to onSizeChanged. Both paths clamp with WindowUtil.clamp, build the script
 * with PhotoshopScripts.opacityScript and send it under the same command id 1001. The constructor
 * also records a 0 to 100 range with scale 1, matching the slider in buildPane.
 */
package app.photoshop.action;

import app.photoshop.tools.PhotoshopScripts;
import app.core.model3.StringStore;
import app.core.text.OptionRow;
import app.core.text.ValueChangeListener;
import app.core.action.BaseAction;
import app.events2.WindowUtil;
import app.frames.Messages;
import app.photoshop.tools.PhotoshopManager;

import java.util.HashSet;

import javafx.scene.layout.Pane;

public class PhotoshopSetLayerOpacityAction extends BaseAction
{
	/**
	 * Unlike the sibling actions here, this set also contains 6.
	 */
	public static final HashSet<Integer> IS_ALLOWED_IN=new HashSet();

	static
	{
		IS_ALLOWED_IN.add(0);
		IS_ALLOWED_IN.add(1);
		IS_ALLOWED_IN.add(5);
		IS_ALLOWED_IN.add(4);
		IS_ALLOWED_IN.add(6);
	}

	public PhotoshopSetLayerOpacityAction()
	{
		putAttribute("kActionType", "PS_SET_OPACITY_CURRENT_LAYER");
		putAttribute("kName", "PhotoShop Set Layer Opacity");
		putAttribute("kMN", Messages.getString("Action.photoshop_menuname_set_opacity_current_layer"));
		putAttribute("kCI", Integer.valueOf(19));
		putAttribute("kColorIndex", Integer.valueOf(7));
		putAttribute("kIsEvent", Boolean.FALSE);
		putAttribute("kIsEdit", Boolean.FALSE);
		putAttribute("kISC", Boolean.TRUE);
		putAttribute("link_ref", "photoshop-set-opacity");
    	
		putProperty("kOV", Integer.valueOf(100));

		this.setProperty("kRangeScale", Double.valueOf(1.0D));
		this.setProperty("kRangeStart", Double.valueOf(0.0D));
		this.setProperty("kRangeEnd", Double.valueOf(100.0D));
	}

	@Override
	public final void execute(StringStore mViewCache)
	{
		int opacity = ((Integer)getProperty("kOV")).intValue();
		opacity = WindowUtil.clamp(opacity);
		
		PhotoshopManager.getInstance().sendCommand(1001, PhotoshopScripts.opacityScript(opacity));
	}

	@Override
	public final void onSizeChanged(double size)
	{
		// The cast truncates toward zero before clamping, so 57.9 becomes 57 and -0.4 becomes 0.
		int opacity = (int) size;
		opacity = WindowUtil.clamp(opacity);
		
		PhotoshopManager.getInstance().sendCommand(1001, PhotoshopScripts.opacityScript(opacity));
    }

	/**
	 * Returns a fixed key string rather than text looked up through Messages.
	 */
	@Override
	public final String getSubtitle()
	{
		return "ps_current_layer_opacity";
	}

	@Override
	public final void onAttach()
	{}

	@Override
	public final void onDetach()
	{}

	/**
	 * The connector pane shows only two text labels and binds no property.
	 */
	@Override
	public final Pane createConnectorPane()
	{
		OptionRow mOO = new OptionRow(this);

	    mOO.addLabelStyled(1, Messages.getString("ActionCat.photoshop"), false);

	    mOO.addLabel(Messages.getString("PhotoShopSetCurrentLayerOpacityAction.set_current_active_layer_opacity_connector_label"));
	    
	    return mOO;
    }
    
    @Override
	public final Pane buildPane(int width, int marginTop, int marginBottom, final int radiusTopLeft, int radiusBottomLeft)
	{
		OptionRow mOO = new OptionRow(this);

		mOO.addLabelStyled(1, Messages.getString("PhotoShopSetCurrentLayerOpacityAction.prefix_set_current_layer_opacity"), true);

		// The listener stores the slider's reported value into kOV, which execute then casts to
		// Integer.
		mOO.addSlider(2, Integer.valueOf(((Integer)getProperty("kOV")).intValue()), Integer.valueOf(0), Integer.valueOf(100), Integer.valueOf(1), new ValueChangeListener() {
			public void onValueChanged(Object value)
			{
				PhotoshopSetLayerOpacityAction.this.setProperty("kOV", value);
		    }
		});
		mOO.addLabelStyled(3, "%", true);

		return mOO;
	}
}
