/*
 * Defines a palette action whose only runtime work is to post a fresh microphone mute toggle event
 * on the shared event bus. Listeners on that bus do the actual muting. The constructor fills the
 * attribute map kept by the base action, and the name methods feed both the legacy label and the
 * row built for the editor.
 */
package app.actions.xsplit;

import app.actions.xsplit.events.MicMuteToggleEvent;
import app.core.action.BaseAction;
import app.core.model3.StringStore;
import app.core.text.OptionRow;
import app.core.text.TextRowBuilder;
import app.events2.EventBus2;
import app.frames.Messages;

import java.util.HashSet;

import javafx.scene.layout.Pane;

public class MicMuteAction
  extends BaseAction
{
  public MicMuteAction()
  {
    putAttribute("kActionType", "XSPLIT_TOGGLE_MIC_MUTE_ACTION");
    putAttribute("kName", "Mute Mic Volume");
    
    putAttribute("kMN", Messages.getString("TouchObjectFrame.MenuItem_xsplit_mute_microphone"));
    putAttribute("kCI", Integer.valueOf(8));
    putAttribute("kColorIndex", Integer.valueOf(18));
    putAttribute("kIsEvent", Boolean.valueOf(false));
    putAttribute("kIsEdit", Boolean.valueOf(false));
    putAttribute("link_ref", "xsplit-mute-volume-mic");
  }
  
  @Override
  public final void execute(StringStore parameterStore)
  {
    // Takes no parameters and keeps no mute state, so each run posts a new event and whoever
    // handles it decides which way to switch.
    MicMuteToggleEvent microphoneMuteToggleEvent = new MicMuteToggleEvent();
    EventBus2.getBus().post(microphoneMuteToggleEvent);
  }
  
  @Override
  public final String getLegacyName()
  {
    // Gives "[XSplit Mic] Toggle Mute for Microphone".
    return "[" + getDisplayName() + "]" + " " + getRawName();
  }
  
  @Override
  public final String getDisplayName()
  {
    return "XSplit Mic";
  }
  
  @Override
  public final String getRawName()
  {
    return "Toggle Mute for Microphone";
  }
  
  @Override
  public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft)
  {
    // The width, margin and radius arguments are not used; the row holds only the bold heading
    // followed by the raw name.
    OptionRow row = new OptionRow(this);
    
    TextRowBuilder builder = new TextRowBuilder();
    builder.addBoldText("XSplit Mic");
    builder.addText(getRawName());
    
    row.getChildren().add(builder.getNode());
    return row;
  }
  
  public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet();
  
  static
  {
    // Filled once in the static block when the class loads; the set is public and mutable, and
    // order of insertion has no effect.
    IS_ALLOWED_IN.add(Integer.valueOf(0));
    IS_ALLOWED_IN.add(Integer.valueOf(1));
    IS_ALLOWED_IN.add(Integer.valueOf(5));
    IS_ALLOWED_IN.add(Integer.valueOf(4));
  }
}
