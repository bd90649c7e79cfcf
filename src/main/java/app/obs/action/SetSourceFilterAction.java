/*
 * Turns a named filter on a named OBS source on or off, and builds the editors that pick the
 * source, the filter and the target state. With the new protocol, execute, onAttach and onDetach
 * look the name up among sources first and then among audio sources, and log an error if neither
 * matches. With the old protocol they go straight to getSource. The editors write into the shared
 * sourceName, filterName and visible fields, and refreshFilterItems rebuilds the filter dropdown
 * from whatever source sourceName names at the moment it runs. toJsonObject and fromJson
 * round-trip those three fields plus the enabled flag.
 */
package app.obs.action;

import app.core.action.BaseAction;
import app.core.dialogs.AlertDialogs;
import app.core.log.Logger;
import app.core.model3.StringStore;
import app.core.tagedit.DropdownClickListener;
import app.core.tagedit.DropdownField;
import app.core.theme.ColorScheme;
import app.events2.ColorUtil;
import app.events2.WindowUtil;
import app.frames.ListPickerDialog;
import app.frames.Messages;
import app.mainwindow.MainStage;
import app.obs.ObsAudioSource;
import app.obs.ObsConnection;
import app.obs.ObsFilter;
import app.integrations.obs.protocol.ObsSource;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;

import javafx.application.Platform;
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

public class SetSourceFilterAction
  extends BaseAction
{
  /**
   * Holds the integer codes this action is accepted under; filled once in the static block at the
   * end of the class.
   */
  public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
  /**
   * Name of the filter to toggle; empty until chosen or loaded. It is cleared whenever a different
   * source is picked, so a filter name does not carry over to another source.
   */
  String filterName = "";
  String sourceName = "";
  /**
   * Target state used by execute; onAttach and onDetach ignore it and force true and false
   * respectively.
   */
  private boolean visible = true;
  /**
   * Created only by createTopPane, so it stays null for actions shown through buildPane; dispose
   * checks for that.
   */
  ComboBox<String> sourceBox;
  /**
   * Replaced by a new box in each of createTopPane and buildPane; refreshFilterItems fills
   * whichever box the field holds when it runs.
   */
  ComboBox<String> filterBox = new ComboBox();
  ComboBox<String> visibilityBox = new ComboBox();
  /**
   * Source dropdown built by buildPane; openSourcePicker positions its dialog beside it and writes
   * the chosen name into it, so buildPane must run before the picker opens.
   */
  private DropdownField itemPicker;
  
  public SetSourceFilterAction()
  {
    // Only link_ref is set here; the names start empty and visible starts true from the field
    // initialisers.
    putAttribute("link_ref", "obs-source-filter");
  }
  
  @Override
  public final void onRefresh() {}
  
  @Override
  public final void execute(StringStore variables)
  {
    // Regular sources are tried before audio sources, so a name present in both resolves to the
    // regular source.
    if (ObsConnection.getInstance().usesNewProtocol())
    {
      ObsSource source;
      if ((source = ObsConnection.getInstance().findSource(sourceName)) != null)
      {
        source.getFilter(filterName).setVisible(visible);
        return;
      }
      ObsAudioSource audioSource;
      if ((audioSource = ObsConnection.getInstance().findAudioSource(sourceName)) != null)
      {
        audioSource.getFilter(filterName).setVisible(visible);
        return;
      }
      Logger.getInstance().logError("OBS", "Could not set visibility of source filter. Filter not found: " + sourceName);
      return;
    }
    // The old protocol path has no audio-source fallback and no not-found log.
    ObsConnection.getInstance().getSource(sourceName).getFilter(filterName).setVisible(visible);
  }
  
  @Override
  public final void onAttach()
  {
    // Same lookup order as execute, but always shows the filter whatever the visible field holds.
    if (ObsConnection.getInstance().usesNewProtocol())
    {
      ObsSource source;
      if ((source = ObsConnection.getInstance().findSource(sourceName)) != null)
      {
        source.getFilter(filterName).setVisible(true);
        return;
      }
      ObsAudioSource audioSource;
      if ((audioSource = ObsConnection.getInstance().findAudioSource(sourceName)) != null)
      {
        audioSource.getFilter(filterName).setVisible(true);
        return;
      }
      Logger.getInstance().logError("OBS", "Could not set visibility of source filter. Filter not found: " + sourceName);
      return;
    }
    ObsConnection.getInstance().getSource(sourceName).getFilter(filterName).setVisible(true);
  }
  
  @Override
  public final void onDetach()
  {
    // Mirror of onAttach that always hides the filter.
    if (ObsConnection.getInstance().usesNewProtocol())
    {
      ObsSource source;
      if ((source = ObsConnection.getInstance().findSource(sourceName)) != null)
      {
        source.getFilter(filterName).setVisible(false);
        return;
      }
      ObsAudioSource audioSource;
      if ((audioSource = ObsConnection.getInstance().findAudioSource(sourceName)) != null)
      {
        audioSource.getFilter(filterName).setVisible(false);
        return;
      }
      Logger.getInstance().logError("OBS", "Could not set visibility of source filter. Filter not found: " + sourceName);
      return;
    }
    ObsConnection.getInstance().getSource(sourceName).getFilter(filterName).setVisible(false);
  }
  
  @Override
  public final String toJsonString()
  {
    return toJsonObject().toString();
  }
  
  @Override
  public final JSONObject toJsonObject()
  {
    // These keys must match the ones fromJson reads; KEY_TYPE is written but not read back there.
    JSONObject json;
    (json = new JSONObject()).put("KEY_TYPE", "OBS_SET_SOURCE_FILTER_ACTION");
    json.put("kIEn", isEnabled());
    json.put("KEY_SOURCE_VALUE", sourceName);
    json.put("KEY_FILTER", filterName);
    json.put("KEY_VISIBILITY", visible);
    return json;
  }
  
  @Override
  public final void fromJson(String text)
  {
    JSONObject json;
    // Each key is optional; a missing key keeps the current field value, so a partial JSON only
    // overrides what it contains.
    if ((json = new JSONObject(text)).has("KEY_FILTER")) {
      filterName = json.getString("KEY_FILTER");
    }
    if (json.has("KEY_SOURCE_VALUE"))
    {
      sourceName = json.getString("KEY_SOURCE_VALUE");
      // A stored source name equal to the localized not-connected message, compared
      // case-insensitively, is reset to empty so that text is not treated as a source.
      if (sourceName.equalsIgnoreCase(Messages.getString("Obs.error_option_dropdown_listboxes_not_connected"))) {
        sourceName = "";
      }
    }
    if (json.has("KEY_VISIBILITY")) {
      visible = json.getBoolean("KEY_VISIBILITY");
    }
    if (json.has("kIEn")) {
      setEnabled(json.optBoolean("kIEn", true));
    }
  }
  
  @Override
  public final String getLegacyName()
  {
    // For source Cam, filter Blur and visible true this yields "[OBS Turn Filter] Source: Cam -
    // Filter: Blur to state: VISIBLE".
    StringBuilder builder;
    (builder = new StringBuilder("[")).append(getDisplayName());
    (builder = builder.append("] ")).append(getRawName());
    return builder.toString();
  }
  
  public final void setFilterName(String name)
  {
    filterName = name;
  }
  
  public final void setSourceName(String name)
  {
    sourceName = name;
  }
  
  public final void setVisible(boolean value)
  {
    visible = value;
  }
  
  @Override
  public final String getDisplayName()
  {
    return "OBS Turn Filter";
  }
  
  @Override
  public final String getRawName()
  {
    // For example, visible false with source Mic and filter Gate gives "Source: Mic - Filter: Gate
    // to state: HIDDEN".
    String state;
    if (visible) {
      state = "VISIBLE";
    } else {
      state = "HIDDEN";
    }
    StringBuilder builder;
    (builder = new StringBuilder("Source: ")).append(sourceName);
    (builder = builder.append(" - Filter: ")).append(filterName);
    (builder = builder.append(" to state: ")).append(state);
    return builder.toString();
  }
  
  @Override
  public final Color getThemeColor()
  {
    // Palette index 9 is also what openSourcePicker reads directly, so the picker dialog matches
    // these colours.
    return ColorScheme.ColorPalette.getPrimary(9);
  }
  
  @Override
  public final Color getAccentColor()
  {
    return ColorScheme.ColorPalette.getSecondary(9);
  }
  
  @Override
  public final boolean isEdit()
  {
    return false;
  }
  
  @Override
  public final Pane createTopPane()
  {
    final String themeColor = ColorUtil.toHex(getThemeColor());
    final String accentColor = ColorUtil.toHex(getAccentColor());
    // After the first build the cached container is returned, so the boxes and handlers are
    // created once per instance.
    if (container != null) {
      return container;
    }
    container = new HBox(0.0);
    Label holdLabel = new Label(Messages.getString("ObsSetSourceFilterVisibility.hold_prefix"));
    holdLabel.setStyle("-fx-background-color: " + themeColor + ";-fx-background-radius: 10 0 0 10; -fx-pref-height: 36px;" + "-fx-padding: 0 0 0 20;" + "-fx-text-fill: #ffffff;");
    container.getChildren().add(holdLabel);
    StackPane sourcePane = new StackPane();
    sourcePane.setStyle("-fx-background-color: " + themeColor + ";" + "	-fx-pref-height: 36px;" + "-fx-padding: 0 10 0 10;" + "-fx-text-fill: #ffffff;");
    sourceBox = new ComboBox();
    sourceBox.setStyle("-fx-background-color: " + accentColor + ";" + "-fx-background-radius: 10 10 10 10;" + "-fx-border-width: 0px;" + "-fx-text-fill: #ffffff;" + "-fx-font-size: 13px;");
    // Filled cells get the accent background and empty cells have text and style cleared, since
    // list cells are reused as the list scrolls.
    sourceBox.setCellFactory(listView -> new ListCell<String>()
    {
      private final String color = accentColor;
      
      @Override
      protected final void updateItem(String item, boolean empty)
      {
        super.updateItem(item, empty);
        if ((empty) || (item == null))
        {
          setText(null);
          setStyle(null);
          return;
        }
        setText(item);
        setStyle("-fx-background-color: " + color + ";");
      }
    });
    sourceBox.setOnAction(new EventHandler<ActionEvent>()
    {
      @Override
      public final void handle(ActionEvent event)
      {
        String newSource = (String)sourceBox.getValue();
        // Picking a different source clears filterName before the refresh, so the refresh falls
        // back to the new source's first filter; reselecting the same source keeps the name.
        if (!Objects.equals(newSource, sourceName)) {
          filterName = "";
        }
        setSourceName(newSource);
        refreshFilterItems();
        updateLink(link);
      }
    });
    // Source names are added on a later FX pulse, after setValue below has already put the stored
    // sourceName in the box.
    Platform.runLater(new Runnable()
    {
      @Override
      public final void run()
      {
        sourceBox.getItems().addAll(ObsConnection.getInstance().getSourceNames());
      }
    });
    sourceBox.setValue(sourceName);
    sourcePane.getChildren().add(sourceBox);
    // This early refresh runs only when a source is set; a second refresh further down runs
    // regardless.
    if ((sourceName != null) && (!sourceName.isEmpty())) {
      refreshFilterItems();
    }
    container.getChildren().add(sourcePane);
    Label filterLabel = new Label(Messages.getString("ObsSetSourceFilterVisibility.filter_prefix"));
    filterLabel.setStyle("-fx-background-color: " + themeColor + ";" + "-fx-background-radius: 0 0 0 0; " + "-fx-pref-height: 36px;" + "-fx-padding: 0 0 0 0;" + "-fx-text-fill: #ffffff;");
    container.getChildren().add(filterLabel);
    StackPane filterPane = new StackPane();
    filterPane.setStyle("-fx-background-color: " + themeColor + ";" + "	-fx-pref-height: 36px;" + "-fx-padding: 0 10 0 10;" + "-fx-background-radius: 0 10 10 0;" + "-fx-text-fill: #ffffff;");
    filterBox = new ComboBox();
    filterBox.setStyle("-fx-background-color: " + accentColor + ";" + "-fx-background-radius: 10 10 10 10;" + "-fx-border-width: 0px;" + "-fx-text-fill: #ffffff;" + "-fx-font-size: 13px;");
    filterBox.setCellFactory(listView -> new ListCell<String>()
    {
      private final String color = accentColor;
      
      @Override
      protected final void updateItem(String item, boolean empty)
      {
        super.updateItem(item, empty);
        if ((empty) || (item == null))
        {
          setText(null);
          setStyle(null);
          return;
        }
        setText(item);
        setStyle("-fx-background-color: " + color + ";");
      }
    });
    filterBox.setOnAction(new EventHandler<ActionEvent>()
    {
      @Override
      public final void handle(ActionEvent event)
      {
        // A null selection leaves filterName unchanged, but the link is still updated.
        if (filterBox.getValue() != null) {
          setFilterName((String)filterBox.getValue());
        }
        updateLink(link);
      }
    });
    refreshFilterItems();
    filterPane.getChildren().add(filterBox);
    container.getChildren().add(filterPane);
    return container;
  }
  
  /**
   * Deferred with runLater so the work happens on the FX thread after the caller finishes;
   * sourceName and filterName are read when it runs, not when it is queued.
   */
  final void refreshFilterItems()
  {
    Platform.runLater(new Runnable()
    {
      @Override
      public final void run()
      {
        // dispose sets filterBox to null, so a refresh queued before disposal stops here.
        if (filterBox == null) {
          return;
        }
        filterBox.getItems().clear();
        if (ObsConnection.getInstance().usesNewProtocol())
        {
          ArrayList filters = null;
          ObsSource source;
          if ((source = ObsConnection.getInstance().findSource(sourceName)) != null)
          {
            filters = source.getFilters();
          }
          else
          {
            ObsAudioSource audioSource;
            if ((audioSource = ObsConnection.getInstance().findAudioSource(sourceName)) != null) {
              filters = audioSource.getFilters();
            }
          }
          // If neither lookup matched, the box stays empty and no value is set.
          if (filters != null)
          {
            // A stored filterName is shown as is. With no stored name, an empty list shows the
            // no-filters message and a non-empty one shows the first filter; for filters [Blur,
            // Crop] and a blank name, Blur is shown.
            if (!WindowUtil.isBlank(filterName)) {
              filterBox.setValue(filterName);
            } else if ((filters.size() <= 0) && (WindowUtil.isBlank(filterName))) {
              filterBox.setValue(Messages.getString("Obs.source_has_no_filters"));
            } else if ((filters.size() > 0) && (WindowUtil.isBlank(filterName))) {
              filterBox.setValue(((ObsFilter)filters.get(0)).getName());
            }
            if (filters.size() > 0)
            {
              for (ObsFilter filter : (ArrayList<ObsFilter>)filters) {
                filterBox.getItems().add(filter.getName());
              }
            }
          }
        }
        else
        {
          // Old protocol: filters come straight from getSource and the same selection rule
          // applies.
          ArrayList filters = ObsConnection.getInstance().getSource(sourceName).getFilters();
          if (!WindowUtil.isBlank(filterName)) {
            filterBox.setValue(filterName);
          } else if ((filters.size() <= 0) && (WindowUtil.isBlank(filterName))) {
            filterBox.setValue(Messages.getString("Obs.source_has_no_filters"));
          } else if ((filters.size() > 0) && (WindowUtil.isBlank(filterName))) {
            filterBox.setValue(((ObsFilter)filters.get(0)).getName());
          }
          if (filters.size() > 0)
          {
            for (ObsFilter filter : (ArrayList<ObsFilter>)filters) {
              filterBox.getItems().add(filter.getName());
            }
          }
        }
      }
    });
  }
  
  protected final void openSourcePicker()
  {
    // With no OBS connections an error dialog is shown and no picker opens.
    if (ObsConnection.getInstance().getConnections().size() <= 0)
    {
      AlertDialogs.showError(Messages.getString("Obs.error_option_dropdown_listboxes_not_connected"));
      return;
    }
    ArrayList sourceNames = new ArrayList();
    // The new protocol offers input names followed by audio-source names; the old one offers
    // getSourceNames.
    if (ObsConnection.getInstance().usesNewProtocol())
    {
      sourceNames.addAll(ObsConnection.getInstance().getInputNames());
      sourceNames.addAll(ObsConnection.getInstance().getAudioSourceNames());
    }
    else
    {
      sourceNames.addAll(ObsConnection.getInstance().getSourceNames());
    }
    String themeColor = ColorUtil.toHex(ColorScheme.ColorPalette.getPrimary(9));
    String accentColor = ColorUtil.toHex(ColorScheme.ColorPalette.getSecondary(9));
    
    // Picking a name sets sourceName and the dropdown text and clears filterName before
    // refreshing, the same reset a source change in the top pane performs.
    ListPickerDialog dialog = new ListPickerDialog(400, 200, themeColor, accentColor, sourceNames, selected -> {
      sourceName = selected;
      itemPicker.setText(selected);
      filterName = "";
      refreshFilterItems();
    });
    WindowUtil.positionNear(dialog, itemPicker);
    // Owned by the main stage, so the dialog stays in front of the main window.
    dialog.initOwner(MainStage.instance);
    dialog.show();
  }
  
  @Override
  public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft)
  {
    String themeColor = ColorUtil.toHex(getThemeColor());
    final String accentColor = ColorUtil.toHex(getAccentColor());
    // Unlike createTopPane this builds a new row on every call; the radius arguments round only
    // the prefix label's left corners, and the margins go on every child.
    HBox box = new HBox(0.0);
    Label prefixLabel = new Label(Messages.getString("ObsSetSourceFilterVisibility.prefix"));
    prefixLabel.setStyle("-fx-background-color: " + themeColor + ";-fx-background-radius: " + radiusTopLeft + " 0 0 " + radiusBottomLeft + "; " + "-fx-pref-height: 36px;" + "-fx-padding: 0 0 0 20;" + "-fx-text-fill: #ffffff;");
    box.getChildren().add(prefixLabel);
    StackPane sourcePane = new StackPane();
    sourcePane.setStyle("-fx-background-color: " + themeColor + ";" + "	-fx-pref-height: 36px;" + "-fx-padding: 0 10 0 10;" + "-fx-text-fill: #ffffff;");
    // In this layout the source is chosen through the list picker dialog instead of a ComboBox, so
    // sourceBox stays null.
    itemPicker = new DropdownField(new DropdownClickListener()
    {
      @Override
      public final void onClick(DropdownField field)
      {
        openSourcePicker();
      }
    });
    itemPicker.setColors(accentColor, themeColor);
    itemPicker.setText(sourceName);
    sourcePane.getChildren().add(itemPicker);
    box.getChildren().add(sourcePane);
    Label filterLabel = new Label(Messages.getString("ObsSetSourceFilterVisibility.filter_prefix"));
    filterLabel.setStyle("-fx-background-color: " + themeColor + ";" + "-fx-background-radius: 0 0 0 0; " + "-fx-pref-height: 36px;" + "-fx-padding: 0 0 0 0;" + "-fx-text-fill: #ffffff;");
    box.getChildren().add(filterLabel);
    StackPane filterPane = new StackPane();
    filterPane.setStyle("-fx-background-color: " + themeColor + ";" + "	-fx-pref-height: 36px;" + "-fx-padding: 0 10 0 10;" + "-fx-background-radius: 0 0 0 0;" + "-fx-text-fill: #ffffff;");
    filterBox = new ComboBox();
    filterBox.setStyle("-fx-background-color: " + accentColor + ";" + "-fx-background-radius: 10 10 10 10;" + "-fx-border-width: 0px;" + "-fx-text-fill: #ffffff;" + "-fx-font-size: 13px;");
    filterBox.setCellFactory(listView -> new ListCell<String>()
    {
      private final String color = accentColor;
      
      @Override
      protected final void updateItem(String item, boolean empty)
      {
        super.updateItem(item, empty);
        if ((empty) || (item == null))
        {
          setText(null);
          setStyle(null);
          return;
        }
        setText(item);
        setStyle("-fx-background-color: " + color + ";");
      }
    });
    filterBox.setOnAction(new EventHandler<ActionEvent>()
    {
      @Override
      public final void handle(ActionEvent event)
      {
        if (filterBox.getValue() != null) {
          setFilterName((String)filterBox.getValue());
        }
        updateLink(link);
      }
    });
    refreshFilterItems();
    filterPane.getChildren().add(filterBox);
    box.getChildren().add(filterPane);
    StackPane visibilityPane = new StackPane();
    visibilityPane.setStyle("-fx-background-color: " + themeColor + ";" + "	-fx-pref-height: 36px;" + "-fx-padding: 0 10 0 10;" + "-fx-background-radius: 0 10 10 0;" + "-fx-text-fill: #ffffff;");
    visibilityBox = new ComboBox();
    visibilityBox.setStyle("-fx-background-color: " + accentColor + ";" + "-fx-background-radius: 10 10 10 10;" + "-fx-border-width: 0px;" + "-fx-text-fill: #ffffff;" + "-fx-font-size: 13px;");
    visibilityBox.setCellFactory(listView -> new ListCell<String>()
    {
      private final String color = accentColor;
      
      @Override
      protected final void updateItem(String item, boolean empty)
      {
        super.updateItem(item, empty);
        if ((empty) || (item == null))
        {
          setText(null);
          setStyle(null);
          return;
        }
        setText(item);
        setStyle("-fx-background-color: " + color + ";");
      }
    });
    visibilityBox.setOnAction(new EventHandler<ActionEvent>()
    {
      @Override
      public final void handle(ActionEvent event)
      {
        if (visibilityBox.getValue() != null) {
          // Only the exact text On maps to true; any other value hides the filter.
          setVisible(((String)visibilityBox.getValue()).equals("On"));
        }
      }
    });
    // The value is set before the two items are added; a ComboBox can show a value that is not yet
    // in its list.
    visibilityBox.setValue(visible ? "On" : "Off");
    visibilityBox.getItems().add("On");
    visibilityBox.getItems().add("Off");
    visibilityPane.getChildren().add(visibilityBox);
    box.getChildren().add(visibilityPane);
    HBox.setMargin(prefixLabel, new Insets(marginTop, 0.0, marginBottom, 0.0));
    HBox.setMargin(filterLabel, new Insets(marginTop, 0.0, marginBottom, 0.0));
    HBox.setMargin(filterPane, new Insets(marginTop, 0.0, marginBottom, 0.0));
    HBox.setMargin(sourcePane, new Insets(marginTop, 0.0, marginBottom, 0.0));
    HBox.setMargin(visibilityPane, new Insets(marginTop, 0.0, marginBottom, 0.0));
    return box;
  }
  
  @Override
  public final void dispose()
  {
    // Each box that exists has its items and cell factory cleared and is then set to null, so
    // pending filter refreshes stop early; the base dispose runs last.
    if (sourceBox != null)
    {
      sourceBox.getItems().clear();
      sourceBox.setCellFactory(null);
      sourceBox = null;
    }
    if (filterBox != null)
    {
      filterBox.getItems().clear();
      filterBox.setCellFactory(null);
      filterBox = null;
    }
    if (visibilityBox != null)
    {
      visibilityBox.getItems().clear();
      visibilityBox.setCellFactory(null);
      visibilityBox = null;
    }
    super.dispose();
  }
  
  static
  {
    // Filled once when the class loads; as a HashSet, the order of these adds has no effect.
    IS_ALLOWED_IN.add(Integer.valueOf(0));
    IS_ALLOWED_IN.add(Integer.valueOf(2));
    IS_ALLOWED_IN.add(Integer.valueOf(1));
    IS_ALLOWED_IN.add(Integer.valueOf(5));
    IS_ALLOWED_IN.add(Integer.valueOf(4));
  }
}
