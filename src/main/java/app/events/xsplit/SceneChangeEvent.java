/*
 * Defines an event condition that fires when XSplit reports a scene change, either to a chosen
 * scene or to any scene but that one. The engine hands each incoming option to calculate, which
 * reads the stored scene name and the not-equal flag. Those two fields are saved and loaded as
 * JSON and edited through the row built by buildPane. Its combo boxes write back into the fields
 * through their action handlers. The class keeps references to its latest combo boxes, so each
 * buildPane call replaces them.
 */
package app.events.xsplit;

import app.actions2.ActionCatalog;
import app.actions2.SceneInfo;
import app.core.action.BaseAction;
import app.core.connection.DeviceConnection;
import app.core.model.Option;
import app.core.model3.ActionContext;
import app.core.model3.StringStore;
import app.core.state.ObsStateTrigger;
import app.core.theme.ColorScheme;
import app.events2.ColorUtil;
import app.frames.Messages;

import java.awt.Color;
import java.util.HashSet;

import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

public class SceneChangeEvent
  extends BaseAction
{
  public SceneChangeEvent() { putAttribute("kCI", Integer.valueOf(8)); } // the XSplit palette category

  @Override
  public final void execute(StringStore parameterStore) {}
  
  @Override
  public final int calculate(Option option, ActionContext dynamicPayload, int position, int page, StringStore parameterStore, DeviceConnection conn)
  {
    // Returns 1 for a match and 2 otherwise; options of any other type, other state ids or null
    // data all fall through to 2.
    if ((option instanceof ObsStateTrigger)) {
      ObsStateTrigger eventData = (ObsStateTrigger)option;
      String id = eventData.getStateId();
      String data = eventData.getData();
      
      // The state id is compared without regard to case, but the scene name below must match
      // exactly, case included.
      if ((eventData != null) && (id.equalsIgnoreCase("STATE_ID_ON_XSPLIT_SCENE_CHANGED")) && 
        (data != null))
      {
        // Example: with sceneName "Intro", data "Intro" gives 1 when isNotEqual is false and 2
        // when it is true, while data "Outro" gives the reverse.
        if (this.isNotEqual)
        {
          if (!data.equals(this.sceneName)) {
            return 1;
          }
          
        }
        else if (data.equals(this.sceneName)) {
          return 1;
        }
      }
    }
    
    return 2;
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
    // Writes the fixed type tag together with both settings, so fromJson can restore exactly these
    // two fields.
    obj.put("KEY_TYPE", "ON_XSPLIT_SCENE_CHANGE");
    obj.put("KEY_SCENE_NAME", this.sceneName);
    obj.put("KEY_IS_NOT_EQUAL", this.isNotEqual);
    
    return obj;
  }
  
  @Override
  public final void fromJson(String jsonString)
  {
    JSONObject obj = new JSONObject(jsonString);
    // Each key is read only when present, so a missing key leaves the current value, which is ""
    // and false on a new instance.
    if (obj.has("KEY_SCENE_NAME")) {
      this.sceneName = obj.getString("KEY_SCENE_NAME");
    }
    if (obj.has("KEY_IS_NOT_EQUAL")) {
      this.isNotEqual = obj.getBoolean("KEY_IS_NOT_EQUAL");
    }
  }
  
  @Override
  public final String getLegacyName()
  {
    // Example: for scene "Intro" this yields "[On XSplit Scene change to Intro] Intro", since the
    // display name already ends with the raw name.
    return "[" + getDisplayName() + "]" + " " + getRawName();
  }
  
  @Override
  public final String getDisplayName() {
    return "On XSplit Scene change to " + getRawName();
  }
  
  @Override
  public final String getRawName() {
    if (this.isNotEqual) {
      // Example: scene "Intro" with isNotEqual set reads "IS NOT Intro".
      return "IS NOT " + this.sceneName;
    }
    return this.sceneName;
  }
  
  @Override
  public final Color getThemeColor()
  {
    return ColorScheme.ColorPalette.backgroundColor(0);
  }
  
  @Override
  public final Color getAccentColor()
  {
    return ColorScheme.ColorPalette.accentColor(0);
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
  
  public final String getSceneName()
  {
    return this.sceneName;
  }
  
  public final void setSceneName(String sceneName) {
    this.sceneName = sceneName;
  }
  
  public final boolean isNotEqual() {
    return this.isNotEqual;
  }
  
  public final void setIsNotEqual(boolean isNotEqual) {
    this.isNotEqual = isNotEqual;
  }
  
  /**
   * Package-visible references to the combo boxes of the most recently built row; buildPane
   * reassigns them on each call.
   */
  ComboBox<SceneInfo> sceneSelector;
  
  ComboBox<String> conditionSelector;
  
  @Override
  public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft)
  {
    String bgColor = ColorUtil.toHex(ColorScheme.ColorPalette.backgroundColor(0));
    String accentColor = ColorUtil.toHex(ColorScheme.ColorPalette.accentColor(0));
    
    // Zero spacing makes the labels and panes sit flush; the first label rounds the top-left
    // corner and the last pane the top-right, so the row reads as one strip.
    HBox row = new HBox(0.0D);
    
    Label t1Selected = new Label(Messages.getString("XSplitOnSceneChangeEvent.on_scene_changed_prefix"));
    t1Selected.setStyle("-fx-background-color: " + bgColor + ";" + "-fx-background-radius: 10 0 0 0; -fx-pref-height: 36px;" + "-fx-padding: 0 0 0 20;" + "-fx-text-fill: #ffffff;");
    row.getChildren().add(t1Selected);
    
    StackPane t1Pane = new StackPane();
    t1Pane.setStyle("-fx-background-color: " + bgColor + ";" + "\t-fx-pref-height: 36px;" + "-fx-padding: 0 10 0 10;" + "-fx-background-radius: 0 0 0 0;" + "-fx-text-fill: #ffffff;");
    
    this.conditionSelector = new ComboBox();
    this.conditionSelector.setStyle("-fx-background-color: " + accentColor + ";" + "-fx-background-radius: 10 10 10 10;" + "-fx-border-width: 0px;" + "-fx-text-fill: #ffffff;" + "-fx-font-size: 13px;");
    
    this.conditionSelector.setCellFactory(view -> new ConditionCell(accentColor));
    // Turns the chosen text back into the flag; only the exact item "is not" sets it, any other
    // value clears it.
    this.conditionSelector.setOnAction(e -> setIsNotEqual("is not".equals(this.conditionSelector.getValue())));
    // The value is set before the items are added; a ComboBox accepts a value outside its list,
    // and the change fires the handler above with the same flag.
    this.conditionSelector.setValue(this.isNotEqual ? "is not" : "is");
    this.conditionSelector.getItems().clear();
    this.conditionSelector.getItems().add("is");
    this.conditionSelector.getItems().add("is not");
    t1Pane.getChildren().add(this.conditionSelector);
    
    row.getChildren().add(t1Pane);
    
    Label t2Selected = new Label(Messages.getString("OnNornetixSceneSelected.changed_to"));
    t2Selected.setStyle("-fx-background-color: " + bgColor + ";" + "-fx-background-radius: 0 0 0 0; -fx-pref-height: 36px;" + "-fx-padding: 0 0 0 0;" + "-fx-text-fill: #ffffff;");
    row.getChildren().add(t2Selected);
    
    StackPane t2Pane = new StackPane();
    t2Pane.setStyle("-fx-background-color: " + bgColor + ";" + "\t-fx-pref-height: 36px;" + "-fx-padding: 0 10 0 10;" + "-fx-background-radius: 0 10 0 0;" + "-fx-text-fill: #ffffff;");
    
    this.sceneSelector = new ComboBox();
    this.sceneSelector.setStyle("-fx-background-color: " + accentColor + ";" + "-fx-background-radius: 10 10 10 10;" + "-fx-border-width: 0px;" + "-fx-text-fill: #ffffff;" + "-fx-font-size: 13px;");
    
    this.sceneSelector.setCellFactory(view -> new SceneCell(accentColor));
    // A null selection, as when the value is cleared, leaves the stored scene name untouched.
    this.sceneSelector.setOnAction(e -> {
      SceneInfo selected = this.sceneSelector.getValue();
      if (selected != null) {
        setSceneName(selected.toString());
      }
    });
    this.sceneSelector.getItems().clear();
    // Fills the list with the current entries from the shared catalog, so the choices reflect
    // whatever the catalog holds when the row is built.
    this.sceneSelector.getItems().addAll(ActionCatalog.getInstance().getActions());
    
    if (this.sceneName != null) {
      SceneInfo info = ActionCatalog.getInstance().findAction(this.sceneName);
      // a saved scene that is not in the current list still gets shown
      if (info == null) {
        info = new SceneInfo("emptyId", this.sceneName);
      }
      
      // Setting the value fires the action handler above, which writes selected.toString() back
      // into sceneName.
      this.sceneSelector.setValue(info);
    }
    t2Pane.getChildren().add(this.sceneSelector);
    
    row.getChildren().add(t2Pane);
    
    // Only the top and bottom margins come from the arguments; width and the radius arguments are
    // not used.
    HBox.setMargin(t1Selected, new Insets(marginTop, 0.0D, marginBottom, 0.0D));
    HBox.setMargin(t2Pane, new Insets(marginTop, 0.0D, marginBottom, 0.0D));
    HBox.setMargin(t1Pane, new Insets(marginTop, 0.0D, marginBottom, 0.0D));
    HBox.setMargin(t2Selected, new Insets(marginTop, 0.0D, marginBottom, 0.0D));
    
    return row;
  }
  
  /**
   * Defaults that fromJson and the setters overwrite; an empty name matches only data that is
   * itself empty.
   */
  private String sceneName = "";
  private boolean isNotEqual = false;
  
  public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet();
  
  static
  {
    IS_ALLOWED_IN.add(Integer.valueOf(0));
    IS_ALLOWED_IN.add(Integer.valueOf(1));
    IS_ALLOWED_IN.add(Integer.valueOf(3));
  }

  /**
   * Renders each condition item on the accent colour passed in when the cell factory runs.
   */
  static final class ConditionCell extends ListCell<String> { private final String color; ConditionCell(String color) { this.color = color; }
  
    @Override
    protected final void updateItem(String item, boolean empty)
    {
      super.updateItem(item, empty);
    
      // Cells are reused as the list scrolls, so both text and style must be cleared for empty
      // slots or an old entry would still show.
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

  static final class SceneCell extends ListCell<SceneInfo> { private final String color; SceneCell(String color) { this.color = color; }
  
    @Override
    protected final void updateItem(SceneInfo item, boolean empty)
    {
      super.updateItem(item, empty);
    
      // Same reuse rule as the condition cell; a filled slot shows the scene's toString text.
      if ((empty) || (item == null)) {
        setText(null);
        setStyle(null);
      }
      else
      {
        setText(item.toString());
        setStyle("-fx-background-color: " + this.color + ";");
      }
    }
  }
}
