/*
 * Defines an event condition that fires when a chosen streaming platform goes live or stops, as
 * reported through XSplit state updates. calculate pulls a state id and value from either of two
 * option types. It maps the stored platform name to a channel state and compares both against the
 * stored wanted state. The platform and state are saved as JSON and edited in a row of two combo
 * boxes. The state combo's label is turned back into a number by parseState through a small
 * handler.
 */
package app.events.xsplit;

import app.core.action.BaseAction;
import app.core.connection.DeviceConnection;
import app.core.model.Option;
import app.core.model3.ActionContext;
import app.core.model3.StringStore;
import app.core.state.Channels;
import app.core.state.ObsSceneItemState;
import app.core.state.ObsStateTrigger;
import app.core.state.StateInfo;
import app.core.theme.ColorScheme;
import app.events2.ColorUtil;
import app.frames.Messages;

import java.awt.Color;
import java.util.HashSet;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

public final class StreamingStateEvent
  extends BaseAction
{
  public StreamingStateEvent() { putAttribute("kCI", Integer.valueOf(8)); } // the XSplit palette category
  
  @Override
  public final void execute(StringStore parameterStore) {}
  
  @Override
  public final boolean isEventAction()
  {
    return true;
  }
  
  /**
   * Matches the change of the chosen platform's XSplit state (set from the plug-in's TP900/TP901
   * messages): "Live" for state 1 (start), "Not Live" for state 2 (stop).
   */
  @Override
  public final int calculate(Option option, ActionContext context, int position, int page, StringStore parameterStore, DeviceConnection conn)
  {
    // StateManager sends a state change as ObsSceneItemState; ObsStateTrigger is taken too.
    String stateId = null;
    String value = null;
    // Options of any other type leave stateId null, and the method then returns 2.
    if (option instanceof ObsSceneItemState) {
      stateId = ((ObsSceneItemState) option).getStateId();
      value = ((ObsSceneItemState) option).getValue();
    } else if (option instanceof ObsStateTrigger) {
      stateId = ((ObsStateTrigger) option).getStateId();
      value = ((ObsStateTrigger) option).getData();
    }
    // A platform name outside the switch yields null, and then nothing can match.
    StateInfo platformState = platformState(this.platform);
    // Only 1 and 2 are meaningful; any other stored state leaves wanted null, so the condition
    // never fires.
    String wanted = this.streamState == 1 ? "Live" : (this.streamState == 2 ? "Not Live" : null);
    // Example: platform "YouTube" with state 2 returns 1 only when the id equals
    // Channels.YOUTUBE.id, ignoring case, and the value is "not live" in any case; a null value
    // never matches.
    if (stateId != null && platformState != null && wanted != null && platformState.id.equalsIgnoreCase(stateId)
        && wanted.equalsIgnoreCase(value)) {
      return 1;
    }
    return 2;
  }
  
  private static StateInfo platformState(String platform)
  {
    // Case-sensitive, so the names must match the platform combo items exactly.
    switch (platform) {
    case "Twitch": return Channels.TWITCH;
    case "YouTube": return Channels.YOUTUBE;
    case "Facebook": return Channels.FACEBOOK;
    case "Restream": return Channels.RESTREAM;
    case "YouNow": return Channels.YOUNOW;
    case "Ustream": return Channels.USTREAM;
    case "GoodGame": return Channels.GOODGAME;
    case "Periscope": return Channels.PERISCOPE;
    case "Custom RTMP": return Channels.CUSTOM_RTMP;
    default: return null;
    }
  }
  
  @Override
  public final String toJsonString()
  {
    return toJsonObject().toString();
  }
  
  @Override
  public final JSONObject toJsonObject()
  {
    JSONObject obj = new JSONObject();
    // Short keys kV and kB carry the state number and platform name; fromJson reads the same keys.
    obj.put("KEY_TYPE", "XSPLIT_STREAMING_EVENT");
    obj.put("kV", this.streamState);
    obj.put("kB", this.platform);
    
    return obj;
  }
  
  @Override
  public final void fromJson(String jsonString)
  {
    JSONObject obj = new JSONObject(jsonString);
    // Absent keys keep current values, so a new instance falls back to state 1 and Twitch.
    if (obj.has("kV"))
      this.streamState = obj.getInt("kV");
    if (obj.has("kB")) {
      this.platform = obj.getString("kB");
    }
  }
  
  @Override
  public final String getLegacyName()
  {
    return "[" + getDisplayName() + "]" + " " + getRawName();
  }
  
  @Override
  public final String getDisplayName() {
    return "When XSplit Streaming state";
  }
  
  @Override
  public final String getRawName() {
    // Example: with the defaults this joins the localized start text with " stream with Twitch".
    return describeState(this.streamState) + " stream with " + this.platform;
  }
  
  @Override
  public final Color getThemeColor() {
    return ColorScheme.ColorPalette.backgroundColor(0);
  }
  
  @Override
  public final Color getAccentColor() {
    return ColorScheme.ColorPalette.accentColor(0);
  }
  
  @Override
  public final boolean isEdit() {
    return false;
  }
  
  public final void setStreamState(int streamState) {
    this.streamState = streamState;
  }
  
  public final void setPlatform(String platform) {
    this.platform = platform;
  }
  
  /**
   * Defaults used until a setter, fromJson or the combo boxes change them.
   */
  private int streamState = 1;
  private String platform = "Twitch";
  
  private static String describeState(int state)
  {
    switch (state)
    {
    case 1: 
      // The localized texts double as combo labels, so describeState and parseState must stay in
      // step.
      return Messages.getString("General_start");
    case 2: 
      return Messages.getString("General_stop");
    }
    return null;
  }
  
  public static int parseState(String state)
  {
    // Compares without regard to case; anything that matches neither text, null included, maps to
    // 2, the same as stop.
    if (Messages.getString("General_start").equalsIgnoreCase(state))
      return 1;
    if (Messages.getString("General_stop").equalsIgnoreCase(state))
      return 2;
    return 2;
  }
  
  /**
   * Package-visible references to the most recent row's combo boxes; StateChangeHandler reads
   * stateCombo through its owner.
   */
  ComboBox<String> stateCombo;
  
  ComboBox<String> platformCombo;
  
  @Override
  public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft)
  {
    String bgColor = ColorUtil.toHex(ColorScheme.ColorPalette.backgroundColor(0));
    String accentColor = ColorUtil.toHex(ColorScheme.ColorPalette.accentColor(0));
    
    HBox row = new HBox(0.0D);
    
    Label t1Selected = new Label(Messages.getString("XSplitOnStreamingStateChangeEvent.prefix"));
    
    t1Selected.setStyle("-fx-background-color: " + bgColor + ";" + "-fx-background-radius: 10 0 0 0; -fx-pref-height: 36px;" + "-fx-padding: 0 0 0 0;" + "-fx-text-fill: #ffffff;");
    row.getChildren().add(t1Selected);
    
    // The platform pane goes into the row before the state pane, so the platform sits second and
    // the state last, which rounds the top-right corner.
    StackPane t2Pane = new StackPane();
    t2Pane.setStyle("-fx-background-color: " + bgColor + ";" + "\t-fx-pref-height: 36px;" + "-fx-padding: 0 10 0 10;" + "-fx-background-radius: 0 0 0 0;" + "-fx-text-fill: #ffffff;");
    
    this.platformCombo = new ComboBox();
    this.platformCombo.setStyle("-fx-background-color: " + accentColor + ";" + "-fx-background-radius: 10 10 10 10;" + "-fx-border-width: 0px;" + "-fx-text-fill: #ffffff;");
    
    this.platformCombo.setCellFactory(view -> new PlatformCell(accentColor));
    // Registered before setValue below, so the initial setValue fires it with the stored platform,
    // leaving it unchanged.
    this.platformCombo.setOnAction(e -> setPlatform(this.platformCombo.getValue()));
    this.platformCombo.getItems().add("Twitch");
    this.platformCombo.getItems().add("YouTube");
    this.platformCombo.getItems().add("Facebook");
    this.platformCombo.getItems().add("Restream");
    this.platformCombo.getItems().add("YouNow");
    this.platformCombo.getItems().add("Ustream");
    this.platformCombo.getItems().add("GoodGame");
    this.platformCombo.getItems().add("Periscope");
    this.platformCombo.getItems().add("Custom RTMP");
    // A stored name not in the list still shows, since a ComboBox accepts a value outside its
    // items.
    this.platformCombo.setValue(this.platform);
    t2Pane.getChildren().add(this.platformCombo);
    
    row.getChildren().add(t2Pane);
    
    StackPane t1Pane = new StackPane();
    
    t1Pane.setStyle("-fx-background-color: " + bgColor + ";" + "\t-fx-pref-height: 36px;" + "-fx-padding: 0 10 0 10;" + "-fx-background-radius: 0 10 0 0;" + "-fx-text-fill: #ffffff;");
    
    this.stateCombo = new ComboBox();
    this.stateCombo.setStyle("-fx-background-color: " + accentColor + ";" + "-fx-background-radius: 10 10 10 10;" + "-fx-border-width: 0px;" + "-fx-text-fill: #ffffff;");
    
    this.stateCombo.setCellFactory(view -> new StateCell(accentColor));
    // The handler parses the label back to 1 or 2 when the selection changes, including the
    // initial setValue below.
    this.stateCombo.setOnAction(new StateChangeHandler(this));
    // the items must be the texts that parseState understands
    this.stateCombo.getItems().add(describeState(1));
    this.stateCombo.getItems().add(describeState(2));
    // For state 1 or 2 the label round-trips through the handler to the same number.
    this.stateCombo.setValue(describeState(this.streamState));
    t1Pane.getChildren().add(this.stateCombo);
    row.getChildren().add(t1Pane);
    
    // Only top and bottom margins come from the arguments; width and radii go unused.
    HBox.setMargin(t1Selected, new Insets(marginTop, 0.0D, marginBottom, 0.0D));
    HBox.setMargin(t1Pane, new Insets(marginTop, 0.0D, marginBottom, 0.0D));
    HBox.setMargin(t2Pane, new Insets(marginTop, 0.0D, marginBottom, 0.0D));
    
    return row;
  }
  
  public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet();
  
  static
  {
    IS_ALLOWED_IN.add(Integer.valueOf(0));
    IS_ALLOWED_IN.add(Integer.valueOf(1));
    IS_ALLOWED_IN.add(Integer.valueOf(3));
  }

  /**
   * Fills platform slots with the accent colour given at construction, clearing text and style on
   * reuse for empty slots.
   */
  static final class PlatformCell extends ListCell<String> { private final String color; PlatformCell(String color) { this.color = color; }
  
    @Override
    protected final void updateItem(String item, boolean empty)
    {
      super.updateItem(item, empty);
    
      if ((empty) || (item == null)) {
        setText(null);
        setStyle(null);
      }
      else
      {
        setText(item);
        setStyle("-fx-background-color: " + this.color + ";");
      }
    }
  }

  /**
   * Same reuse rule for state labels: empty or null slots are cleared so an old entry does not
   * linger.
   */
  static final class StateCell extends ListCell<String> { private final String color; StateCell(String color) { this.color = color; }
  
    @Override
    protected final void updateItem(String item, boolean empty)
    {
      super.updateItem(item, empty);
    
      if ((empty) || (item == null)) {
        setText(null);
        setStyle(null);
      }
      else
      {
        setText(item);
        setStyle("-fx-background-color: " + this.color + ";");
      }
    }
  }

  /**
   * Holds its owner so the handler can read that instance's stateCombo and set its state.
   */
  static final class StateChangeHandler implements EventHandler<ActionEvent> { private StreamingStateEvent owner; StateChangeHandler(StreamingStateEvent owner) { this.owner = owner; }
  
    @Override
    public final void handle(ActionEvent e) {
      // An unrecognised or null label stores 2, because parseState falls back to stop.
      this.owner.setStreamState(StreamingStateEvent.parseState(this.owner.stateCombo.getValue()));
    }
  }
}
