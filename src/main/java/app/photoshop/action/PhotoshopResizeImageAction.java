/*
 * Scales the active Photoshop document's image to a pixel width and height using bicubic
 * resampling. The constructor seeds kW and kH at 256 and buildPane binds a slider to each. execute
 * reads both values and sends the resulting script to PhotoshopManager under command id 1021.
 */
package app.photoshop.action;

import app.core.model3.StringStore;
import app.core.text.OptionRow;
import app.core.text.ValueChangeListener;
import app.core.action.BaseAction;
import app.frames.Messages;
import app.photoshop.tools.PhotoshopManager;

import java.util.HashSet;

import javafx.scene.layout.Pane;

public class PhotoshopResizeImageAction extends BaseAction
{
  public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet();

  static
  {
    IS_ALLOWED_IN.add(0);
    IS_ALLOWED_IN.add(1);
    IS_ALLOWED_IN.add(5);
    IS_ALLOWED_IN.add(4);
  }
  
  public PhotoshopResizeImageAction() {
    putAttribute("kActionType", "PS_RESIZE_IMAGE_ACTION");
    putAttribute("kName", "PhotoShop Resize Image");
    putAttribute("kMN", Messages.getString("Action.photoshop_menuname_resize_image"));
    putAttribute("kCI", Integer.valueOf(19));
    putAttribute("kColorIndex", Integer.valueOf(7));
    putAttribute("kIsEvent", Boolean.valueOf(false));
    putAttribute("kIsEdit", Boolean.valueOf(false));
    putAttribute("kISC", Boolean.valueOf(false));
    putAttribute("link_ref","photoshop-set-image-size");
    
    putProperty("kW", Integer.valueOf(256));
    putProperty("kH", Integer.valueOf(256));
  }

  @Override
  public final void execute(StringStore mVC) {
    // Both casts need Integer values in kW and kH, which the constructor sets and the slider
    // listeners overwrite.
    int w = ((Integer)getProperty("kW")).intValue();
    int h = ((Integer)getProperty("kH")).intValue();

    // With w=800 and h=600 the script becomes var doc =
    // app.activeDocument;doc.resizeImage(UnitValue(800,"px"),UnitValue(600,"px"),null,ResampleMethod.BICUBIC);'SUCCESS';
    // there is no anchor, and the third argument is always the literal null.
    PhotoshopManager.getInstance().sendCommand(1021, 
      "var doc = app.activeDocument;doc.resizeImage(UnitValue(" + 
      w + "," + "\"" + "px" + "\"" + 
      ")," + 
      "UnitValue(" + h + "," + "\"" + "px" + "\"" + 
      "),null," + 
      "ResampleMethod" + "." + 
      "BICUBIC);" + 
      "'SUCCESS';" + "");
  }

  @Override
  public final Pane buildPane(int width, int marginTop, int marginBottom, final int radiusTopLeft, int radiusBottomLeft)
  {
    OptionRow mOO = new OptionRow(this);

    mOO.addLabelStyled(1, Messages.getString("PhotoshopResizeImageAction.prefix_set_image_size"), true);
    // Each slider gets the current value followed by 0, 9999 and 1. Its listener writes the
    // reported value straight back, so the pane and execute share the same kW and kH properties.
    mOO.addSlider(2, Integer.valueOf(((Integer)getProperty("kW")).intValue()), Integer.valueOf(0), Integer.valueOf(9999), Integer.valueOf(1), new ValueChangeListener()
    {
      public void onValueChanged(Object value)
      {
    	  PhotoshopResizeImageAction.this.setProperty("kW", value);
      }
    });
    mOO.addLabelStyled(2, "x", true);
    mOO.addSlider(3, Integer.valueOf(((Integer)getProperty("kH")).intValue()), Integer.valueOf(0), Integer.valueOf(9999), Integer.valueOf(1), new ValueChangeListener()
    {
      public void onValueChanged(Object value)
      {
    	  PhotoshopResizeImageAction.this.setProperty("kH", value);
      }
    });


    return mOO;
  }
}
