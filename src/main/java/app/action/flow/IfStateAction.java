/*
 * Represents one IF condition: a state id, a comparison and an expected value, saved to and loaded
 * from JSON and edited in a JavaFX row that reads "IF <state> IS <value>". buildPane builds that
 * row once and keeps it in rootBox. The state selector opens a context menu made by the build*Menu
 * methods. Picking an item through createMenuItem or buildLocalMenu sets stateName, valueType and
 * the value widgets, and createMenuItem also sets displayName. refreshValueItems then shows either
 * the value combo box or the free-text field, and later edits come back through textListener or
 * ValueChangeHandler. Fixed conditions use "self" or STATE_ID_ON_* ids, which map to labels loaded
 * in the static block; other ids are looked up in StateManager, or in LocalStateManager when they
 * contain "$local{".
 */
package app.action.flow;

import app.actions2.ActionCatalog;
import app.integrations.streaming.streamlabs.SceneManager;
import app.core.action.ActionNodeBuilder;
import app.core.action.BaseAction;
import app.core.actions.ActionCategory;
import app.core.actions.ActionManager;
import app.core.log.Logger;
import app.core.model3.Choice;
import app.core.model3.OptionItem;
import app.core.model3.StringStore;
import app.core.tagedit.DropdownField;
import app.core.state.LocalStateManager;
import app.core.state.State;
import app.core.state.StateInfo;
import app.core.state.StateManager;
import app.core.theme.ColorScheme;
import app.events2.ActionSender;
import app.events2.ColorUtil;
import app.events2.WindowUtil;
import app.frames.Messages;
import app.obs.ObsConnection;

import java.awt.Color;
import java.awt.MouseInfo;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.util.Callback;

import org.json.JSONObject;

public class IfStateAction extends BaseAction {
  /**
   * Holds "self", one of the STATE_ID_ON_* ids, a "$local{" id or a StateManager state id;
   * createMenuItem stores "" when the chosen name matches none of these.
   */
  private String stateName = "";
  /**
   * The label last picked in the selector; getStateLabel falls back to it when the id no longer
   * resolves to a state.
   */
  private String displayName = "";
  /**
   * getDisplayName compares this case-insensitively with "=": a match reads "is" and any other
   * text reads "is not".
   */
  private String comparison = "=";
  /**
   * ValueChangeHandler sets this to true only when the combo value equals "On"; it is read only
   * when stateName is "self".
   */
  private boolean trueFalse = false;
  /**
   * For local states with choices or options this holds the chosen id as decimal text, which
   * resolveValue turns back into a name.
   */
  private String stringValue = "";
  /**
   * Recomputed with valueTypeOf after most edits, so it is 1 for ids that resolve and 0 otherwise;
   * buildLocalMenu sets 1 directly.
   */
  private int valueType = 0;
  /**
   * The static initializer fills this with 0, 1, 4 and 5.
   */
  public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet();
  /**
   * The labels in these static fields are loaded once in the static initializer. Menu text and
   * selector text are compared against them case-insensitively to map a label back to its fixed
   * id.
   */
  private static String thisButtonStateName;
  private static String nornetixSceneChangedName;
  private static String nornetixSceneCollectionChangedName;
  private static String xsplitSceneChangedName;
  private static String obsRecordingStateName;
  private static String obsStreamingStateName;
  private static String obsSceneChangedToName;
  private static String obsPreviousSceneChangedToName;
  private TextField valueField;
  /**
   * Package-private so that ValueChangeHandler can read the current selection. It is null before
   * buildPane and after dispose, as are the other UI fields.
   */
  ComboBox<Object> valueComboBox;
  private DropdownField stateSelector;
  private HBox rootBox;
  /**
   * Typing into the free-text field stores the text at once.
   */
  private ChangeListener<String> textListener = (ob, oldValue, newValue) -> {
    // Skips the work when the text did not change, so setting the same text again does not resize
    // the field.
    if (oldValue.equals(newValue)) {
      return;
    }
    this.stringValue = this.valueField.getText();
    // Editing the text also refreshes valueType, so the saved type follows whatever stateName
    // currently holds.
    this.valueType = valueTypeOf(this.stateName);
    WindowUtil.fitToText(this.valueField);
  };
  /**
   * refreshValueItems toggles the field's visibility when the state changes, and this listener
   * recomputes valueType on each such toggle.
   */
  private ChangeListener<Boolean> visibleListener = (ob, oldValue, newValue) -> {
    this.valueType = valueTypeOf(this.stateName);
  };

  /**
   * Removes both listeners before dropping valueField so that the lambdas no longer fire. Clearing
   * rootBox makes the next buildPane build a fresh row instead of returning the cached one.
   */
  @Override
  public final void dispose() {
    if (this.valueField != null) {
      this.valueField.textProperty().removeListener(this.textListener);
      this.valueField.visibleProperty().removeListener(this.visibleListener);
      this.valueField = null;
    }
    if (this.valueComboBox != null) {
      this.valueComboBox.setCellFactory((Callback) null);
      this.valueComboBox.getItems().clear();
      this.valueComboBox = null;
    }
    if (this.rootBox != null) {
      this.rootBox.getChildren().clear();
      this.rootBox = null;
    }
  }

  public IfStateAction() {
    // Every new instance gets the link_ref attribute "logic_if_default".
    putAttribute("link_ref", "logic_if_default");
  }

  @Override
  public final void execute(StringStore stringStore) {}

  @Override
  public final String toJsonString() {
    return toJsonObject().toString();
  }

  /**
   * Writes every condition field, plus the enabled flag under "kIEn" and the type tag
   * LOGIC_IF_ACTION. fromJson reads the same key names, so a key renamed here must be renamed
   * there too.
   */
  @Override
  public final JSONObject toJsonObject() {
    JSONObject jsonObject = new JSONObject();
    jsonObject.put("KEY_TYPE", "LOGIC_IF_ACTION");
    jsonObject.put("kIEn", super.isEnabled());
    jsonObject.put("KEY_STATE_NAME", this.stateName);
    jsonObject.put("KEY_STATE_DISPLAY_NAME", this.displayName);
    jsonObject.put("KEY_STATE_COMPARISON", this.comparison);
    jsonObject.put("KEY_STATE_TRUEFALSE", this.trueFalse);
    jsonObject.put("KEY_STATE_STRING_VALUE", this.stringValue);
    jsonObject.put("KEY_STATE_VALUE_TYPE", this.valueType);
    return jsonObject;
  }

  /**
   * Each key is optional. A missing key keeps the current value, which on a new instance is the
   * default from the field initializers.
   */
  @Override
  public final void fromJson(String jsonString) {
    JSONObject jsonObject = new JSONObject(jsonString);
    if (jsonObject.has("KEY_STATE_NAME")) {
      this.stateName = jsonObject.getString("KEY_STATE_NAME");
    }
    if (jsonObject.has("KEY_STATE_DISPLAY_NAME")) {
      this.displayName = jsonObject.getString("KEY_STATE_DISPLAY_NAME");
    }
    if (jsonObject.has("KEY_STATE_COMPARISON")) {
      this.comparison = jsonObject.getString("KEY_STATE_COMPARISON");
    }
    if (jsonObject.has("KEY_STATE_TRUEFALSE")) {
      this.trueFalse = jsonObject.getBoolean("KEY_STATE_TRUEFALSE");
    }
    if (jsonObject.has("KEY_STATE_STRING_VALUE")) {
      this.stringValue = jsonObject.getString("KEY_STATE_STRING_VALUE");
    }
    if (jsonObject.has("KEY_STATE_VALUE_TYPE")) {
      this.valueType = jsonObject.getInt("KEY_STATE_VALUE_TYPE");
    }
    if (jsonObject.has("kIEn")) {
      // optBoolean's default of true is never used, because this line runs only when "kIEn" is
      // present.
      super.setEnabled(jsonObject.optBoolean("kIEn", true));
    }
  }

  /**
   * Example: a "self" condition with trueFalse true gives "[ IF STATEMENT ] " followed by the
   * getDisplayName text, which ends in "ON".
   */
  @Override
  public final String getLegacyName() {
    return new StringBuilder().append("[ IF STATEMENT ] ").append(getDisplayName()).toString();
  }

  public final void setStateName(String stateName) {
    this.stateName = stateName;
  }

  public final String getStateName() {
    return this.stateName;
  }

  @Override
  public final String getDisplayName() {
    // The label comes from getStateLabel, so a state that was renamed or removed shows the saved
    // displayName.
    String stateLabel = getStateLabel();
    String stringValue = new StringBuilder().append(" ").append(this.stringValue).toString();
    String comparison = "is";
    if (!this.comparison.equalsIgnoreCase("=")) {
      comparison = "is not";
    }
    // For "self", the stored stringValue is ignored and trueFalse is shown as ON or OFF.
    if (this.stateName.equalsIgnoreCase("self")) {
      stringValue = this.trueFalse ? " ON" : " OFF";
    }
    return new StringBuilder().append("IF ").append(stateLabel)
      .append(" ").append(comparison).append(" ").append(stringValue)
      .toString();
  }

  /**
   * Returns the text the value widgets should show. For "self" this is "On" or "Off", matching the
   * combo items refreshValueItems adds. For local states it maps a stored numeric id to a name.
   * Example: stringValue "3" with a choice whose id is 3 gives that choice's name. Choices are
   * checked before options, and a value that does not parse or does not match is returned
   * unchanged.
   */
  private String resolveValue() {
    String stringValue = this.stringValue;
    if (this.stateName.equalsIgnoreCase("self")) {
      stringValue = this.trueFalse ? "On" : "Off";
    }
    if (this.stateName.startsWith("$local{")) {
      StateInfo localStateByName = LocalStateManager.getInstance().findState(this.stateName);
      if (localStateByName != null) {
        if (localStateByName.choices.size() > 0) {
          // A stringValue that is not a number makes parseInt throw, and the catch then leaves the
          // raw text as the result.
          try {
            int parseInt = Integer.parseInt(this.stringValue);
            for (Choice choice : localStateByName.choices) {
              if (choice.getId() == parseInt) {
                stringValue = choice.getName();
                break;
              }
            }
          } catch (Exception e) {}
        } else if (localStateByName.options.size() > 0) {
          try {
            int parseInt2 = Integer.parseInt(this.stringValue);
            for (OptionItem optionItem : localStateByName.options) {
              if (optionItem.getItemId() == parseInt2) {
                stringValue = optionItem.getText();
                break;
              }
            }
          } catch (Exception e) {}
        }
      }
    }
    return stringValue;
  }

  private String getStateLabel() {
    String str = "";
    // Fixed ids map to their localized labels; no lookup is needed for them.
    if (this.stateName.equalsIgnoreCase("self")) {
      str = thisButtonStateName;
    } else if (this.stateName.equalsIgnoreCase(
      "STATE_ID_ON_NORNETIX_SCENE_CHANGED")) {
      str = nornetixSceneChangedName;
    } else
      if (this.stateName.equalsIgnoreCase(
        "STATE_ID_ON_NORNETIX_SCENE_COLLECTION_CHANGED")) {
      str = nornetixSceneCollectionChangedName;
    } else if (this.stateName.equalsIgnoreCase(
      "STATE_ID_ON_XSPLIT_SCENE_CHANGED")) {
      str = xsplitSceneChangedName;
    } else if (this.stateName.equalsIgnoreCase(
      "STATE_ID_ON_OBS_SCENE_CHANGED")) {
      str = obsSceneChangedToName;
    } else if (this.stateName.equalsIgnoreCase(
      "STATE_ID_ON_OBS_PREVIOUS_SCENE_CHANGED")) {
      str = obsPreviousSceneChangedToName;
    } else if (this.stateName.equalsIgnoreCase(
      "STATE_ID_ON_OBS_RECORDING_STATE")) {
      str = obsRecordingStateName;
    } else if (this.stateName.equalsIgnoreCase(
      "STATE_ID_ON_OBS_STREAMING_STATE")) {
      str = obsStreamingStateName;
    } else {
      // A local state that no longer exists falls back to the saved displayName.
      if (this.stateName.contains("$local{")) {
        StateInfo localState = LocalStateManager.getInstance().findState(this.stateName);
        return localState != null ? localState.name : this.displayName;
      }
      // The loop does not break, so if several states share the id the last one's name wins. A
      // blank result then falls back to displayName.
      Iterator iterator = StateManager.getInstance().getStates().iterator();
      while (iterator.hasNext()) {
        final State currentState = (State) iterator.next();
        if (currentState.getInfo().id
          .equalsIgnoreCase(this.stateName)) {
          str = currentState.getInfo().name;
        }
      }
      if (str.isBlank()) {
        str = this.displayName;
      }
    }
    return str;
  }

  /**
   * Returns only the expected value, without the state or the comparison.
   */
  @Override
  public final String getRawName() {
    return this.stringValue;
  }

  @Override
  public final Color getThemeColor() {
    return ColorScheme.ColorPalette.getPrimary(0);
  }

  @Override
  public final Color getAccentColor() {
    return ColorScheme.ColorPalette.getAccent(0);
  }

  @Override
  public final boolean isEdit() {
    return false;
  }

  public final void setComparison(String comparison) {
    this.comparison = comparison;
  }

  public final boolean getTrueFalse() {
    return this.trueFalse;
  }

  public final void setTrueFalse(boolean trueFalse) {
    this.trueFalse = trueFalse;
  }

  public final String getComparison() {
    return this.comparison;
  }

  public final String getStringValue() {
    return this.stringValue;
  }

  public final void setStringValue(String stringValue) {
    this.stringValue = stringValue;
  }

  public final int getValueType() {
    return this.valueType;
  }

  public final void setValueType(int valueType) {
    this.valueType = valueType;
  }

  /**
   * Decides whether the value is picked from the combo box or typed into the text field, and fills
   * the combo items. Fixed states are recognized by the selector's label text, local states by
   * stateName, and other states by matching the label against state names. When shouldNotPreserve
   * is true the combo's shown value is reset to ""; buildPane passes false to keep the value set
   * from resolveValue.
   */
  private void refreshValueItems(boolean shouldNotPreserve) {
    // Each call first clears the list and starts with the combo visible, so every branch below
    // only needs to adjust from that default.
    this.valueComboBox.getItems().clear();
    this.valueField.setVisible(false);
    this.valueComboBox.setVisible(true);
    final String currentValue = this.stateSelector.getTextField().getText();
    if (shouldNotPreserve) {
      this.valueComboBox.setValue("");
    }
    // "On" and "Off" are the exact strings ValueChangeHandler compares with and resolveValue
    // produces.
    if (currentValue.equalsIgnoreCase(thisButtonStateName)) {
      this.valueComboBox.getItems().add("On");
      this.valueComboBox.getItems().add("Off");
    } else {
      if (currentValue.equalsIgnoreCase(
        nornetixSceneChangedName)) {
        this.valueComboBox.getItems().addAll(SceneManager.getInstance()
          .getSceneNames());
      } else if (currentValue
        .equalsIgnoreCase(
          nornetixSceneCollectionChangedName)) {
        this.valueComboBox.getItems().addAll(SceneManager.getInstance()
          .getSceneCollectionNames());
      } else if (currentValue.equalsIgnoreCase(
        xsplitSceneChangedName)) {
        this.valueComboBox.getItems().addAll(ActionCatalog.getInstance()
          .getActionNames());
      } else if (currentValue
        .equalsIgnoreCase(
          obsRecordingStateName)) {
        // The recording state offers six fixed values; the streaming state below offers four,
        // without paused or resumed.
        this.valueComboBox.getItems().addAll(new String[] {
          "starting", "started", "stopping", "stopped",
          "paused", "resumed" });
      } else if (currentValue
        .equalsIgnoreCase(
          obsStreamingStateName)) {
        this.valueComboBox.getItems().addAll(new String[] {
          "starting", "started", "stopping",
          "stopped" });
      } else if (currentValue
        .equalsIgnoreCase(
          obsSceneChangedToName)) {
        this.valueComboBox.getItems().addAll(ObsConnection.getInstance()
          .getSceneNames());
      } else if (currentValue
        .equalsIgnoreCase(
          obsPreviousSceneChangedToName)) {
        this.valueComboBox.getItems().addAll(ObsConnection.getInstance()
          .getSceneNames());
      } else {
        // Local states are resolved by id rather than by label. The combo receives Choice,
        // OptionItem or plain value objects, and the return skips the StateManager name scan
        // below.
        if (this.stateName.contains("$local{")) {
          StateInfo localStateByName = LocalStateManager.getInstance()
            .findState(this.stateName);
          // type 1 means free text; a local state that no longer exists also falls back to free text.
          if (localStateByName == null || localStateByName.type == 1) {
            this.valueComboBox.setVisible(false);
            this.valueField.setVisible(true);
          } else {
            this.valueField.setVisible(false);
            if (localStateByName.choices.size() > 0) {
              this.valueComboBox.getItems().addAll(localStateByName.choices);
            } else if (localStateByName.options.size() > 0) {
              this.valueComboBox.getItems().addAll(localStateByName.options);
            } else {
              this.valueComboBox.getItems().addAll(localStateByName.values);
            }
            this.valueComboBox.setVisible(true);
          }
          return;
        }
        // Matches by display name, and the first match wins. A free-text state (type 1) or a name
        // that matches nothing falls back to the text field.
        boolean stateFound = false;
        Iterator iterator = StateManager.getInstance().getStates().iterator();
        while (iterator.hasNext()) {
          State currentState = (State) iterator.next();
          if (currentState.getInfo().name
            .equalsIgnoreCase(this.stateSelector.getTextField().getText())) {
            if (currentState.getInfo().type == 1) {
              this.valueComboBox.setVisible(false);
              this.valueField.setVisible(true);
              stateFound = true;
            } else {
              this.valueField.setVisible(false);
              this.valueComboBox.getItems().addAll(currentState.getInfo().values);
              this.valueComboBox.setVisible(true);
              stateFound = true;
            }
            break;
          }
        }
        if (!stateFound) {
          this.valueComboBox.setVisible(false);
          this.valueField.setVisible(true);
        }
      }
    }
  }

  /**
   * Returns 1 when the id is one of the seven fixed STATE_ID_ON_* ids, equals a StateManager state
   * id, or contains "$local{"; otherwise it returns 0. Example: "" gives 0, and "self" gives 0
   * unless a StateManager state has the id "self". The id must not be null.
   */
  static int valueTypeOf(
    String stateId) {
    if (stateId.equalsIgnoreCase(
      "STATE_ID_ON_NORNETIX_SCENE_CHANGED") ||
      stateId.equalsIgnoreCase(
        "STATE_ID_ON_NORNETIX_SCENE_COLLECTION_CHANGED") ||
      stateId.equalsIgnoreCase(
        "STATE_ID_ON_XSPLIT_SCENE_CHANGED") ||
      stateId.equalsIgnoreCase(
        "STATE_ID_ON_OBS_RECORDING_STATE") ||
      stateId.equalsIgnoreCase(
        "STATE_ID_ON_OBS_STREAMING_STATE") ||
      stateId.equalsIgnoreCase(
        "STATE_ID_ON_OBS_PREVIOUS_SCENE_CHANGED") ||
      stateId.equalsIgnoreCase(
        "STATE_ID_ON_OBS_SCENE_CHANGED")) {
      return 1;
    }
    // Scans every state in StateManager.
    Iterator iterator = StateManager.getInstance().getStates().iterator();
    while (iterator.hasNext()) {
      State currentState = (State) iterator.next();
      if (currentState.getInfo().id.
        equalsIgnoreCase(stateId)) {
        return 1;
      }
    }
    if (stateId.contains("$local{")) {
      return 1;
    }
    return 0;
  }

  @Override
  public final boolean shouldHideLink() {
    return super.shouldHideLink();
  }

  /**
   * Lists state names sorted in case-sensitive natural order, unlike buildValuesMenu.
   */
  private Menu buildTwitchMenu() {
    Menu menu = new Menu("Twitch");
    ArrayList<String> arrayList = new ArrayList();
    Iterator iterator = StateManager.getInstance().getTwitchStates().iterator();
    while (iterator.hasNext()) {
      State currentState = (State) iterator.next();
      arrayList.add(currentState.getInfo().name);
    }
    Collections.sort(arrayList);
    Iterator iterator2 = arrayList.iterator();
    while (iterator2.hasNext()) {
      String stateName = (String) iterator2.next();
      menu.getItems().add(createMenuItem(stateName));
    }
    return menu;
  }

  /**
   * Builds one submenu per local-state category. A category is added only when its fillMenu call
   * returns true.
   */
  private MenuItem buildLocalMenu() {
    Menu menu = new Menu(
      Messages.getString(
        "LocalStates.menu_group_name"));
    Iterator iterator = ActionManager.getInstance().getLocalStates().getCategories().iterator();
    while (iterator.hasNext()) {
      ActionCategory currentCategory = (ActionCategory) iterator.next();
      Menu menu2 = new Menu(currentCategory.getName());
      if (currentCategory.fillMenu(menu2, localActionItem -> {
        this.stateSelector.getTextField().setText(localActionItem.getDisplayName());
        this.stateSelector.updateWidth();
        this.stateName = localActionItem.getStateId();
        // Sets the type to 1 directly instead of calling valueTypeOf.
        this.valueType = 1;
        // Runs after stateName is set, because refreshValueItems reads stateName to resolve local
        // states.
        refreshValueItems(true);
        this.stringValue = "";
        // Clearing a field that held text fires textListener, which stores "" and recomputes
        // valueType with valueTypeOf.
        this.valueField.clear();
      })) {
        menu.getItems().add(menu2);
      }
    }
    return menu;
  }

  /**
   * Returns the first direct child Menu whose text equals the name case-insensitively, or null.
   * Plain MenuItems with that text are ignored.
   */
  private static Menu findSubMenu(Menu menu, String subMenuName) {
    Iterator iterator = menu.getItems().iterator();
    while (iterator.hasNext()) {
      MenuItem menuItem = (MenuItem) iterator.next();
      if ((menuItem instanceof Menu) &&
        menuItem.getText().equalsIgnoreCase(subMenuName)) {
        return (Menu) menuItem;
      }
    }
    return null;
  }

  /**
   * Places a state by its group. A state with no group goes straight into the menu, unless it is
   * internal, in which case it is logged and left out. A grouped state goes into a submenu named
   * after the group, which is created on first use.
   */
  private void addStateItem(Menu menu,
    State<?> state) {
    String str = state.getInfo().group;
    if (str.isBlank()) {
      if (state.getInfo().isInternal()) {
        Logger.getInstance().logError("State System",
          new StringBuilder().append("Unknown State found: ")
            .append(state.getInfo().toString())
            .toString());
        return;
      }
      menu.getItems().add(
        createMenuItem(state.getInfo().name));
      return;
    }
    // The scan has no break, so if several submenus share the group name the last one is used.
    Menu menu2 = null;
    Iterator iterator = menu.getItems().iterator();
    while (iterator.hasNext()) {
      MenuItem menuItem = (MenuItem) iterator.next();
      if ((menuItem instanceof Menu) &&
        menuItem.getText().equalsIgnoreCase(str)) {
        menu2 = (Menu) menuItem;
      }
    }
    if (menu2 == null) {
      menu2 = new Menu(str);
      menu.getItems().add(menu2);
    }
    menu2.getItems().add(
      createMenuItem(state.getInfo().name));
  }

  /**
   * Nests states in two levels, category then group, and then sorts every level recursively.
   */
  private Menu buildOtherMenu() {
    Menu menu = new Menu("Other States");
    Iterator iterator = StateManager.getInstance().getOtherStates().iterator();
    while (iterator.hasNext()) {
      State currentState = (State) iterator.next();
      String str = currentState.getInfo().category;
      if (!str.isBlank()) {
        Menu menu2 = findSubMenu(menu, str);
        if (menu2 == null) {
          menu2 = new Menu(str);
          menu.getItems().add(menu2);
        }
        addStateItem(menu2, currentState);
      } else {
        addStateItem(menu, currentState);
      }
    }
    sortMenu(menu);
    return menu;
  }

  /**
   * Sorts nested menus before their parent. MenuItemComparator puts submenus ahead of plain items
   * at each level.
   */
  private void sortMenu(Menu menu) {
    Iterator iterator = menu.getItems().iterator();
    while (iterator.hasNext()) {
      MenuItem menuItem = (MenuItem) iterator.next();
      if (menuItem instanceof Menu) {
        sortMenu((Menu) menuItem);
      }
    }
    menu.getItems().sort(new MenuItemComparator());
  }

  private Menu buildValuesMenu() {
    Menu menu = new Menu("Values");
    ArrayList<String> arrayList = new ArrayList();
    Iterator iterator = StateManager.getInstance().getValueStates().iterator();
    while (iterator.hasNext()) {
      State currentState = (State) iterator.next();
      arrayList.add(currentState.getInfo().name);
    }
    // Sorted without regard to case, so "apple" and "Banana" keep alphabetical order.
    Collections.sort(arrayList, String.CASE_INSENSITIVE_ORDER);
    Iterator iterator2 = arrayList.iterator();
    while (iterator2.hasNext()) {
      String stateName = (String) iterator2.next();
      menu.getItems().add(createMenuItem(stateName));
    }
    return menu;
  }

  private Menu buildXSplitMenu() {
    Menu menu = new Menu("XSplit");
    // The fixed scene-changed entry is added before sorting starts, so it stays first instead of
    // being sorted with the rest.
    menu.getItems().add(
      createMenuItem(xsplitSceneChangedName));
    ArrayList<String> arrayList = new ArrayList();
    Iterator iterator = StateManager.getInstance().getXSplitStates().iterator();
    while (iterator.hasNext()) {
      State currentState = (State) iterator.next();
      arrayList.add(currentState.getInfo().name);
    }
    Collections.sort(arrayList);
    Iterator iterator2 = arrayList.iterator();
    while (iterator2.hasNext()) {
      String stateName = (String) iterator2.next();
      menu.getItems().add(createMenuItem(stateName));
    }
    return menu;
  }

  private Menu buildStreamlabsMenu() {
    Menu menu = new Menu("Streamlabs Desktop");
    ArrayList<String> arrayList = new ArrayList();
    Iterator iterator = StateManager.getInstance().getNornetixStates().iterator();
    while (iterator.hasNext()) {
      State currentState = (State) iterator.next();
      arrayList.add(currentState.getInfo().name);
    }
    // Both fixed labels are mixed into the list before sorting, so they appear among the other
    // entries in alphabetical order.
    arrayList.add(nornetixSceneCollectionChangedName);
    arrayList.add(nornetixSceneChangedName);
    Collections.sort(arrayList);
    Iterator iterator2 = arrayList.iterator();
    while (iterator2.hasNext()) {
      String stateName = (String) iterator2.next();
      menu.getItems().add(createMenuItem(stateName));
    }
    return menu;
  }

  private Menu buildObsMenu() {
    Menu menu = new Menu("OBS");
    ArrayList<String> arrayList = new ArrayList();
    Iterator iterator = StateManager.getInstance().getObsStates().iterator();
    while (iterator.hasNext()) {
      State currentState = (State) iterator.next();
      // Internal states are logged and left out of this menu.
      if (currentState.getInfo().isInternal()) {
        Logger.getInstance().logInfo("State System",
          new StringBuilder().append("Internal state not listed: ")
            .append(currentState.getInfo().toString()).toString());
      } else {
        arrayList.add(currentState.getInfo().name);
      }
    }
    // The four fixed labels are added to the list and sorted together with the other names.
    arrayList.add(obsRecordingStateName);
    arrayList.add(obsStreamingStateName);
    arrayList.add(obsSceneChangedToName);
    arrayList.add(obsPreviousSceneChangedToName);
    Collections.sort(arrayList);
    Iterator iterator2 = arrayList.iterator();
    while (iterator2.hasNext()) {
      String stateName = (String) iterator2.next();
      menu.getItems().add(createMenuItem(stateName));
    }
    return menu;
  }

  /**
   * Creates a menu entry whose action maps the clicked label back to a state id and resets the
   * value editor.
   */
  private MenuItem createMenuItem(
    final String stateName) {
    MenuItem menuItem = new MenuItem();
    menuItem.setText(stateName);
    // With mnemonic parsing off, an underscore in a state name is shown as typed rather than read
    // as a key shortcut.
    menuItem.setMnemonicParsing(false);
    menuItem.setOnAction(actionEvent -> {
      String str2;
      this.stateSelector.getTextField().setText(stateName);
      this.stateSelector.updateWidth();
      // The fixed labels are tested before StateManager. Example: choosing the recording-state
      // label stores "STATE_ID_ON_OBS_RECORDING_STATE", so valueTypeOf returns 1 and the combo
      // lists the six recording values.
      String currentText = this.stateSelector.getTextField().getText();
      if (currentText.equalsIgnoreCase(
        thisButtonStateName)) {
        str2 = "self";
      } else if (currentText
        .equalsIgnoreCase(
          nornetixSceneChangedName)) {
        str2 = "STATE_ID_ON_NORNETIX_SCENE_CHANGED";
      } else if (currentText
        .equalsIgnoreCase(
          nornetixSceneCollectionChangedName)) {
        str2 = "STATE_ID_ON_NORNETIX_SCENE_COLLECTION_CHANGED";
      } else if (currentText
        .equalsIgnoreCase(
          xsplitSceneChangedName)) {
        str2 = "STATE_ID_ON_XSPLIT_SCENE_CHANGED";
      } else if (currentText
        .equalsIgnoreCase(obsRecordingStateName)) {
        str2 = "STATE_ID_ON_OBS_RECORDING_STATE";
      } else if (currentText
        .equalsIgnoreCase(obsStreamingStateName)) {
        str2 = "STATE_ID_ON_OBS_STREAMING_STATE";
      } else if (currentText
        .equalsIgnoreCase(obsSceneChangedToName)) {
        str2 = "STATE_ID_ON_OBS_SCENE_CHANGED";
      } else if (currentText
        .equalsIgnoreCase(
          obsPreviousSceneChangedToName)) {
        str2 = "STATE_ID_ON_OBS_PREVIOUS_SCENE_CHANGED";
      } else {
        // The first state whose name matches wins. If none matches, stateName becomes "".
        str2 = "";
        Iterator iterator = StateManager.getInstance().getStates().iterator();
        while (iterator.hasNext()) {
          State state = (State) iterator.next();
          if (state.getInfo().name.equalsIgnoreCase(
            currentText)) {
            str2 = state.getInfo().id;
            break;
          }
        }
      }
      // stateName must be set before refreshValueItems, which reads it for local states.
      // displayName keeps the label for getStateLabel's fallback.
      this.stateName = str2;
      this.displayName = stateName;
      this.valueType = valueTypeOf(this.stateName);
      refreshValueItems(true);
      this.stringValue = "";
      // The old value is discarded after every new state choice, since it may not be valid for the
      // new state.
      this.valueField.clear();
    });
    return menuItem;
  }

  @Override
  public final Node buildNode() {
    return new ActionNodeBuilder(this).withTitle().withDetails().build();
  }

  /**
   * Builds the row once and returns the cached rootBox after that. The two left corners of the IF
   * label use the given radii and the value pane rounds its right corners, while the top and
   * bottom margins apply to all four parts.
   */
  @Override
  public final Pane buildPane(int width, int marginTop, int marginBottom,
    int radiusTopLeft, int radiusBottomLeft) {
    String themeHex = ColorUtil.toHex(ColorScheme.ColorPalette.getPrimary(0));
    String cH2 = ColorUtil.toHex(ColorScheme.ColorPalette.getAccent(0));
    // The colour strings are worked out before this check, but a cached row keeps the colours it
    // was built with.
    if (this.rootBox != null) {
      return this.rootBox;
    }
    this.rootBox = new HBox(0.0D);
    Label ifLabel = new Label("IF");
    ifLabel.setStyle(new StringBuilder()
      .append("-fx-background-color: ").append(themeHex)
      .append(";").append("-fx-background-radius: ")
      .append(radiusTopLeft).append(" ")
      .append("0 0 ").append(radiusBottomLeft).append(";")
      .append("\t-fx-pref-height: 36px;")
      .append("-fx-padding: 0 0 0 20;")
      .append("-fx-text-fill: #ffffff;").toString());
    this.rootBox.getChildren().add(ifLabel);
    StackPane selectorBox = new StackPane();
    selectorBox.setStyle(new StringBuilder()
      .append("-fx-background-color: ").append(themeHex)
      .append(";").append("\t-fx-pref-height: 36px;")
      .append("-fx-padding: 0 10 0 10;")
      .append("-fx-text-fill: #ffffff;").toString());
    // The callback builds a new ContextMenu each time the selector opens, so the menus show the
    // states as they are at that moment. A disabled "IF" item serves as the header.
    this.stateSelector = new DropdownField(
      field -> {
        ContextMenu contextMenu = new ContextMenu();
        contextMenu.setMaxHeight(500.0D);
        MenuItem menuItem = new MenuItem();
        menuItem.setText("IF");
        menuItem.setDisable(true);
        contextMenu.getItems().add(menuItem);
        contextMenu.getItems().add(
          createMenuItem(thisButtonStateName));
        MenuItem menuItem2 = buildLocalMenu();
        contextMenu.getItems().add(menuItem2);
        contextMenu.getItems().add(buildObsMenu());
        contextMenu.getItems().add(
          buildStreamlabsMenu());
        contextMenu.getItems().add(buildXSplitMenu());
        contextMenu.getItems().add(buildTwitchMenu());
        contextMenu.getItems().add(buildValuesMenu());
        contextMenu.getItems().add(buildOtherMenu());
        // The menu opens at the mouse pointer, moved left by the width of the text field.
        contextMenu.show(
          this.stateSelector.getScene().getWindow(),
          MouseInfo.getPointerInfo().getLocation().x -
            this.stateSelector.getTextField().getWidth(),
          MouseInfo.getPointerInfo().getLocation().y);
      });
    this.stateSelector.setColors(cH2, themeHex);
    // Shows the label for the stored id, falling back to displayName when the state is gone.
    this.stateSelector.setText(getStateLabel());
    // Platform.runLater puts the width update after the current FX event has been handled.
    Platform.runLater(() -> {
      this.stateSelector.updateWidth();
    });
    selectorBox.getChildren().add(this.stateSelector);
    this.rootBox.getChildren().add(selectorBox);
    Label isLabel = new Label("IS");
    isLabel.setStyle(new StringBuilder()
      .append("-fx-background-color: ").append(themeHex)
      .append(";")
      .append("-fx-pref-height: 36px;")
      .append("-fx-padding: 0 0 0 0;")
      .append("-fx-text-fill: #ffffff;").toString());
    this.rootBox.getChildren().add(isLabel);
    StackPane valueBoxPane = new StackPane();
    valueBoxPane.setStyle(new StringBuilder()
      .append("-fx-background-color: ").append(themeHex)
      .append(";")
      .append("\t-fx-pref-height: 36px;")
      .append("-fx-padding: 0 10 0 10;")
      .append("-fx-background-radius: 0 10 10 0;")
      .append("-fx-text-fill: #ffffff;").toString());
    this.valueComboBox = new ComboBox<>();
    this.valueComboBox.setStyle(new StringBuilder()
      .append("-fx-background-color: ").append(cH2).append(";")
      .append("-fx-background-radius: 10 10 10 10;")
      .append("-fx-border-width: 0px;")
      .append("-fx-text-fill: #ffffff;")
      .append("-fx-font-size: 13px;").toString());
    this.valueComboBox.setCellFactory(
      listView -> new ValueCell(cH2));
    this.valueComboBox.setOnAction(new ValueChangeHandler(this));
    // Both widgets start from the resolved text; refreshValueItems decides later which of them is
    // visible.
    this.valueComboBox.setValue(resolveValue());
    valueBoxPane.getChildren().add(this.valueComboBox);
    this.valueField = new TextField();
    this.valueField.setStyle(new StringBuilder()
      .append("-fx-background-color: ").append(cH2).append(";")
      .append("-fx-background-radius: 10 10 10 10;")
      .append("-fx-border-width: 0px;")
      .append("-fx-text-fill: #ffffff;")
      .append("-fx-font-size: 13px;").toString());
    // The listeners are attached before setText, so the initial text also passes through
    // textListener.
    this.valueField.textProperty().addListener(this.textListener);
    this.valueField.visibleProperty()
      .addListener(this.visibleListener);
    this.valueField.setText(resolveValue());
    // Hidden by default; refreshValueItems shows it for free-text states.
    this.valueField.setVisible(false);
    Platform.runLater(
      () -> WindowUtil.fitToText(this.valueField));
    valueBoxPane.getChildren().add(this.valueField);
    this.rootBox.getChildren().add(valueBoxPane);
    HBox.setMargin(isLabel,
      new Insets(marginTop, 0.0D, marginBottom, 0.0D));
    HBox.setMargin(ifLabel,
      new Insets(marginTop, 0.0D, marginBottom, 0.0D));
    HBox.setMargin(selectorBox,
      new Insets(marginTop, 0.0D, marginBottom, 0.0D));
    HBox.setMargin(valueBoxPane,
      new Insets(marginTop, 0.0D, marginBottom, 0.0D));
    // Runs last because it needs stateSelector, valueField and valueComboBox to exist. false keeps
    // the combo value set from resolveValue.
    refreshValueItems(false);
    return this.rootBox;
  }

  static {
    IS_ALLOWED_IN.add(
      Integer.valueOf(0));
    IS_ALLOWED_IN.add(
      Integer.valueOf(1));
    IS_ALLOWED_IN.add(
      Integer.valueOf(5));
    IS_ALLOWED_IN.add(
      Integer.valueOf(4));
    // These labels double as keys when mapping back to ids, so two equal labels would always map
    // to whichever comes first in the if-chains.
    thisButtonStateName = Messages.getString(
      "States.this_button_state");
    nornetixSceneChangedName = Messages.getString(
      "NornetixStates.if_statement_option_scene_changed");
    nornetixSceneCollectionChangedName = Messages.getString(
      "NornetixStates.if_statement_option_scene_collection_changed");
    xsplitSceneChangedName = Messages.getString(
      "XsplitStates.if_statement_option_scene_changed");
    obsRecordingStateName = Messages.getString(
      "ObsStates.if_statement_option_recording_state");
    obsStreamingStateName = Messages.getString(
      "ObsStates.if_statement_option_streaming_state");
    obsSceneChangedToName = Messages.getString(
      "ObsStates.if_statement_option_scene_changed_to");
    obsPreviousSceneChangedToName = Messages.getString(
      "ObsStates.if_statement_option_pevious_scene_changed_to");
  }

}
