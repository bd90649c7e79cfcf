/*
 * Resizes the canvas of the active Photoshop document to a pixel width and height around an
 * anchor. The constructor seeds kW, kH and kA, and buildPane edits the same properties through two
 * sliders and a combo box. At run time execute reads them and sends a generated script to the
 * shared PhotoshopManager under command id 1022.
 */
package app.photoshop.action;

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

public class PhotoshopResizeCanvasAction  extends BaseAction
{

  /**
   * Integers this action is allowed in, filled once by the static block below; the set is public
   * and mutable.
   */
  public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet();

  static
  {
    IS_ALLOWED_IN.add(0);
    IS_ALLOWED_IN.add(1);
    IS_ALLOWED_IN.add(5);
    IS_ALLOWED_IN.add(4);
  }

  public PhotoshopResizeCanvasAction()
  {
    putAttribute("kActionType", "PS_RESIZE_CANVAS_ACTION");
    putAttribute("kName", "PhotoShop Resize Canvas");
    putAttribute("kMN", Messages.getString("Action.photoshop_menuname_resize_canvas"));
    putAttribute("kCI", Integer.valueOf(19));
    putAttribute("kColorIndex", Integer.valueOf(7));
    putAttribute("kIsEvent", Boolean.FALSE);
    putAttribute("kIsEdit", Boolean.FALSE);
    putAttribute("kISC", Boolean.FALSE);
    putAttribute("link_ref","photoshop-set-canvas-size");
    
    // The defaults are 256 by 256 pixels anchored at MIDDLECENTER, which is one of the names
    // offered in buildPane.
    putProperty("kW", Integer.valueOf(256));
    putProperty("kH", Integer.valueOf(256));
    putProperty("kA", "MIDDLECENTER");
  }

  @Override
  public final void execute(StringStore mVC)
  {
    // The casts need kW and kH to hold Integer values, so the slider listeners must store Integers
    // too.
    int w = ((Integer)getProperty("kW")).intValue();
    int h = ((Integer)getProperty("kH")).intValue();
    String anchor = (String)getProperty("kA");

    // With the defaults the script is var doc =
    // app.activeDocument;doc.resizeCanvas(UnitValue(256,"px"),UnitValue(256,"px"),
    // AnchorPosition.MIDDLECENTER);'SUCCESS'; kA is spliced in unquoted, so it must be one of the
    // nine constant names from buildPane.
    PhotoshopManager.getInstance().sendCommand(1022, 
      "var doc = app.activeDocument;doc.resizeCanvas(UnitValue(" + 
      w + "," + "\"" + "px" + "\"" + 
      ")," + 
      "UnitValue(" + h + "," + "\"" + "px" + "\"" + 
      "), " + "AnchorPosition." + anchor + ");" + 
      "'SUCCESS';" + "");
  }

  @Override
  public final Pane buildPane(int width, int marginTop, int marginBottom, final int radiusTopLeft, int radiusBottomLeft)
  {
    // These raw names are stored as they are into kA and used word for word by execute.
    ArrayList<Object> mAnchorOptions = new ArrayList<>();
    
    mAnchorOptions.add("BOTTOMCENTER");
    mAnchorOptions.add("BOTTOMLEFT");
    mAnchorOptions.add("BOTTOMRIGHT");
    mAnchorOptions.add("MIDDLECENTER");
    mAnchorOptions.add("MIDDLELEFT");
    mAnchorOptions.add("MIDDLERIGHT");
    mAnchorOptions.add("TOPCENTER");
    mAnchorOptions.add("TOPLEFT");
    mAnchorOptions.add("TOPRIGHT");

    OptionRow mOO = new OptionRow(this);

    mOO.addLabelStyled(1, Messages.getString("PhotoshopResizeCanvasAction.prefix_set_canvas_size"), true);

    mOO.addSlider(2, Integer.valueOf(((Integer)getProperty("kW")).intValue()), Integer.valueOf(0), Integer.valueOf(9999), Integer.valueOf(1), new ValueChangeListener()
    {
      public void onValueChanged(Object value)
      {
        PhotoshopResizeCanvasAction.this.setProperty("kW", value);
      }
    });
    mOO.addLabelStyled(2, "x", true);
    mOO.addSlider(2, Integer.valueOf(((Integer)getProperty("kH")).intValue()), Integer.valueOf(0), Integer.valueOf(9999), Integer.valueOf(1), new ValueChangeListener()
    {
      public void onValueChanged(Object value)
      {
        PhotoshopResizeCanvasAction.this.setProperty("kH", value);
      }
    });
    mOO.addLabelStyled(2, Messages.getString("PhotoshopResizeCanvasAction.with_anchor"), true);
    mOO.addComboBox(3, (Object) (String)getProperty("kA"), mAnchorOptions, new ValueChangeListener()
    {
      public void onValueChanged(Object value)
      {
        PhotoshopResizeCanvasAction.this.setProperty("kA", value);
      }
    });

    return mOO;
  }
}
