/*
 * Sets the file shown by an OBS image source, keeping the source name and the file path as the
 * properties kS and kT. execute resolves variables in the path against the given store and passes
 * the result to the named source. getImageFile resolves the path without a store and returns the
 * file only if it exists. buildPane offers a chooser limited to image sources and a file chooser,
 * each writing its property back.
 */
package app.obs.action;

import app.core.action.BaseAction;
import app.core.model3.StringStore;
import app.core.text.OptionRow;
import app.events2.VariableResolver;
import app.frames.Messages;
import app.obs.ObsConnection;

import java.io.File;
import java.util.HashSet;

import javafx.scene.layout.Pane;

public class SetSourceImageAction
  extends BaseAction
{
  /**
   * Filled once in the static block when the class loads.
   */
  public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
  
  @Override
  public final void execute(StringStore variables)
  {
    String path = VariableResolver.resolve((String)getProperty("kT"), variables);
    ObsConnection.getInstance().getSource((String)getProperty("kS")).setImage(path);
  }
  
  public final File getImageFile()
  {
    // Resolved with a null store; the result is null when the path does not exist on disk.
    String path = VariableResolver.resolve((String)getProperty("kT"), (StringStore)null);
    File file;
    if ((file = new File(path)).exists()) {
      return file;
    }
    return null;
  }
  
  public SetSourceImageAction()
  {
    putAttribute("kActionType", "OBS_SET_SOURCE_IMAGE");
    putAttribute("kName", Messages.getString("ObsAction.title_set_source_image"));
    putAttribute("kMN", Messages.getString("ObsAction.title_set_source_image"));
    putAttribute("kCI", Integer.valueOf(6));
    putAttribute("kColorIndex", Integer.valueOf(9));
    putAttribute("kIsEvent", Boolean.valueOf(false));
    putAttribute("kIsEdit", Boolean.valueOf(false));
    putAttribute("kIsOnHoldReady", Boolean.valueOf(false));
    putAttribute("orderNr", Integer.valueOf(22));
    putAttribute("link_ref", "obs-set-source-image");
    // Both properties start empty, so the String casts on getProperty succeed before anything is
    // chosen.
    putProperty("kS", "");
    putProperty("kT", "");
  }
  
  @Override
  public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft)
  {
    childPane = new OptionRow(this);
    childPane.addLabelWithRadius(1, Messages.getString("ObsSetSourceImageAction.source_prefix"));
    
    childPane.addChooserRow(2, (String)getProperty("kS"), ObsConnection.getInstance().getSourcesOfType("image"), 
      selected -> {
        setProperty("kS", (String)selected);
        // Besides storing the name, choosing a source also calls selectSource on the connection.
        ObsConnection.getInstance().selectSource((String)selected);
      });
    childPane.addLabelWithRadius(2, Messages.getString("ObsSetSourceImageAction.image_prefix"));
    childPane.addFileChooserRow(3, (String)getProperty("kT"), null, selected -> setProperty("kT", (String)selected), 1);
    return childPane;
  }
  static
  {
    IS_ALLOWED_IN.add(Integer.valueOf(0));
    IS_ALLOWED_IN.add(Integer.valueOf(1));
    IS_ALLOWED_IN.add(Integer.valueOf(5));
    IS_ALLOWED_IN.add(Integer.valueOf(4));
  }
}
