/*
 * Defines a palette action that posts a main volume mute toggle event on the shared event bus each
 * time it runs, leaving the muting to bus listeners. The constructor fills the base action's
 * attribute map, and the name methods feed the editor row.
 */
package app.actions.xsplit;

import app.actions.xsplit.events.SpeakerMuteToggleEvent;
import app.core.action.BaseAction;
import app.core.model3.StringStore;
import app.core.text.OptionRow;
import app.core.text.TextRowBuilder;
import app.events2.EventBus2;
import app.frames.Messages;

import java.util.HashSet;

import javafx.scene.layout.Pane;

public class SpeakerMuteAction
  extends BaseAction
{
  public SpeakerMuteAction()
  {
    putAttribute("kActionType", "XSPLIT_TOGGLE_VOLUME_MUTE_ACTION");
    putAttribute("kName", "Mute Speaker Volume");
    
    putAttribute("kMN", Messages.getString("TouchObjectFrame.MenuItem_xsplit_toggle_mute_volume"));
    putAttribute("kCI", Integer.valueOf(8));
    putAttribute("kColorIndex", Integer.valueOf(18));
    putAttribute("kIsEvent", Boolean.valueOf(false));
    putAttribute("kIsEdit", Boolean.valueOf(false));
    putAttribute("link_ref", "xsplit-mute-volume");
  }
  
  @Override
  public final boolean isEdit()
  {
    // Reports false, matching the value the constructor stores under kIsEdit.
    return false;
  }
  
  @Override
  public final void execute(StringStore parameterStore)
  {
    // Ignores the parameter store and holds no state; the subscriber decides whether volume ends
    // up muted.
    SpeakerMuteToggleEvent speakerMuteToggleEvent = new SpeakerMuteToggleEvent();
    EventBus2.getBus().post(speakerMuteToggleEvent);
  }
  
  @Override
  public final String getDisplayName()
  {
    return "XSplit Speaker";
  }
  
  @Override
  public final String getRawName()
  {
    return "Toggle Mute for Main Volume";
  }
  
  @Override
  public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft)
  {
    // The width, margin and radius arguments are not used; the row shows the bold heading and then
    // the raw name.
    OptionRow row = new OptionRow(this);
    
    TextRowBuilder builder = new TextRowBuilder();
    builder.addBoldText("XSplit Speaker");
    builder.addText(getRawName());
    
    row.getChildren().add(builder.getNode());
    return row;
  }
  
  public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet();
  
  static
  {
    // Filled once when the class loads; being a set, repeated adds would change nothing.
    IS_ALLOWED_IN.add(Integer.valueOf(0));
    IS_ALLOWED_IN.add(Integer.valueOf(1));
    IS_ALLOWED_IN.add(Integer.valueOf(5));
    IS_ALLOWED_IN.add(Integer.valueOf(4));
  }
}
