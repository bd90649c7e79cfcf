/*
 * Defines an event action that fires for a channel point redeem whose id equals the stored
 * twitchId. buildPane builds a text field for that id. The field's listener writes each edit into
 * twitchId and refreshes the link. calculate reads the same field on every incoming Option, so an
 * edit in the pane applies to the next check with no other call. The id is saved and restored
 * under the "TwId" JSON key, and execute does nothing.
 */
package app.twitch.event;

import app.core.action.BaseAction;
import app.core.connection.DeviceConnection;
import app.core.model.Option;
import app.core.model3.ActionContext;
import app.core.model3.StringStore;
import app.core.theme.ColorScheme.ColorPalette;
import app.events2.ColorUtil;
import app.events2.WindowUtil;
import app.frames.Messages;
import app.integration.twitch.event.ChannelPointData;

import java.awt.Color;
import java.util.HashSet;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

public class ChannelPointRedeemEvent extends BaseAction
{
  public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet();
  /**
   * Redeem id to match, starting empty. It is trimmed and compared without regard to case, so an
   * empty value matches only an incoming id that is itself empty.
   */
  private String twitchId = "";
  /**
   * Editor field, created by buildPane. It is null until that runs, and each later call replaces
   * it with a new field.
   */
  private TextField idField;
  
  static
  {
    IS_ALLOWED_IN.add(Integer.valueOf(0));
    IS_ALLOWED_IN.add(Integer.valueOf(1));
    IS_ALLOWED_IN.add(Integer.valueOf(3));
  }
  
  public ChannelPointRedeemEvent()
  {
    putAttribute("link_ref", "twitch-on-cpr");
  }

@Override
  public final void execute(StringStore storeValues) {}

@Override
public final int calculate(Option redeemData, ActionContext s, int key, int keyState, StringStore storeValues, DeviceConnection deviceConnection)
  {
    // Any other Option type falls through to 2, the same result as a redeem that does not match.
    if ((redeemData instanceof ChannelPointData))
    {
      // "*" matches every redeem
      if (twitchId.trim().equalsIgnoreCase("*")) {
        return 1;
      }
      
      // Only the stored id is trimmed, not the incoming one. A stored " abc " matches "ABC", but a
      // stored "abc" does not match an incoming " abc ".
      String id = ((ChannelPointData)redeemData).getId();
      if (twitchId.trim().equalsIgnoreCase(id)) {
        return 1;
      }
    }
    return 2;
  }

@Override
public final String getType()
  {
    return "ON_TWITCH_CHANNEL_POINT_REDEEM_EVENT";
  }

@Override
public final String toJsonString()
  {
    return toJsonObject().toString();
  }

@Override
public final JSONObject toJsonObject()
  {
    JSONObject o = new JSONObject();
    o.put("KEY_TYPE", "ON_TWITCH_CHANNEL_POINT_REDEEM_EVENT");
    o.put("TwId", twitchId);
    
    return o;
  }

@Override
public final void fromJson(String json)
  {
    JSONObject o = new JSONObject(json);
    // A missing TwId key leaves the current id in place rather than clearing it.
    if (o.has("TwId")) {
      twitchId = o.getString("TwId");
    }
  }

@Override
public final String getLegacyName()
  {
    return getRawName();
  }

@Override
public final String getDisplayName()
  {
    return "On Twitch Channel Points redeem event";
  }

@Override
public final String getRawName()
  {
    // The id is part of the raw name and, through getLegacyName, the legacy name, so both change
    // as the user edits the field.
    return "On Channel Point Redeem Event for " + twitchId;
  }

@Override
public final Color getThemeColor()
  {
    return ColorPalette.getMainColor(0);
  }

@Override
public final Color getAccentColor()
  {
    return ColorPalette.getAccentColor(0);
  }
  
  public final String getTwitchId()
  {
    return twitchId;
  }

@Override
public final boolean isEdit()
  {
    return false;
  }

@Override
public final boolean isEventAction()
  {
    return true;
  }
  
@Override
  public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft)

  {
    ChannelPointRedeemEvent __this = this;
    String mainColor = ColorUtil.toHex(ColorPalette.getMainColor(0));
    String accentColor = ColorUtil.toHex(ColorPalette.getAccentColor(0));
    
    HBox box = new HBox(0.0D);
    
    Label stateLabel = new Label(Messages.getString("OnNewChannelPointRedeemEvent.event_text"));
    stateLabel.setStyle("-fx-background-color: " + mainColor + ";" + "-fx-background-radius: 10 0 0 0; -fx-pref-height: 36px;" + "-fx-padding: 0 0 0 20;" + "-fx-text-fill: #ffffff;");
    
    box.getChildren().add(stateLabel);
    
    StackPane fieldPane = new StackPane();
    fieldPane.setStyle("-fx-background-color: " + mainColor + ";" + "\t-fx-pref-height: 36px;" + "-fx-background-radius: 0 10 0 0;" + "-fx-padding: 0 20 0 20;" + "-fx-text-fill: #ffffff;");
    
    __this.idField = new TextField();
    // Consuming the request stops the field's context menu from opening.
    __this.idField.addEventFilter(ContextMenuEvent.CONTEXT_MENU_REQUESTED, e -> e.consume());
    
    __this.idField.setStyle("-fx-background-color: " + accentColor + ";" + "-fx-background-radius: 10 10 10 10;" + "-fx-border-width: 0px;" + "-fx-text-fill: #ffffff;" + "-fx-font-size: 13px;");
    
    __this.idField.textProperty().addListener((v, o, n) -> 
    {
      // A change that only alters letter case is skipped, so twitchId keeps the earlier casing.
      // calculate ignores case, so matching is not affected.
      if (!o.equalsIgnoreCase(n))
      {
        String newText = n;
        __this.twitchId = n;
        WindowUtil.fitToText(__this.idField);
        __this.updateLink(__this.link);
      } });
    // This is set after the listener is attached, so loading a non-empty id runs the listener,
    // which stores the id back, sizes the field and updates the link. An empty id causes no text
    // change and so no listener call.
    __this.idField.setText(__this.twitchId);
    // Fits the field again on a later pass of the FX application thread, once the current setup
    // has finished.
    Platform.runLater(() -> WindowUtil.fitToText(__this.idField));
    
    fieldPane.getChildren().add(__this.idField);
    
    box.getChildren().add(fieldPane);
    
    // Both parts get the same top and bottom margins, so the label and field line up as one bar,
    // rounded at its two outer top corners.
    HBox.setMargin(stateLabel, new Insets(marginTop, 0.0D, marginBottom, 0.0D));
    HBox.setMargin(fieldPane, new Insets(marginTop, 0.0D, marginBottom, 0.0D));
    
    return box;
  }
}
