/*
 * Defines an event trigger that fires when a chosen filter on a chosen OBS source becomes visible
 * or hidden. The trigger keeps a source name, a filter name and a target visibility. toJsonObject
 * and fromJson persist these fields, and calculate checks incoming ObsSceneItemState keys and
 * states against them through matchesEvent. buildPane builds the editing row from three parts: a
 * source picker that opens a ListPickerDialog of source names, a filter combo box that
 * refreshFilters refills for the current source, and an On/Off combo box. Choosing a new source
 * clears the stored filter name before refreshFilters runs, so the box then shows that source's
 * first filter or a no-filters message.
 */
package app.obs.event;

import app.core.action.BaseAction;
import app.core.model.Option;
import app.core.connection.DeviceConnection;
import app.core.model3.ActionContext;
import app.core.model3.StringStore;
import app.core.state.Channels;
import app.core.state.ObsSceneItemState;
import app.core.tagedit.DropdownClickListener;
import app.core.tagedit.DropdownField;
import app.core.theme.ColorScheme.ColorPalette;
import app.events2.ColorUtil;
import app.events2.WindowUtil;
import app.frames.ListPickerDialog;
import app.frames.Messages;
import app.obs.ObsAudioSource;
import app.obs.ObsConnection;
import app.obs.ObsFilter2;
import app.integrations.obs.protocol.ObsSource;
import app.mainwindow.MainStage;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashSet;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

public class ObsFilterTrigger extends BaseAction {
   /**
    * Holds the values added by the static initializer below. It is static, so every instance
    * shares one set.
    */
   public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
   /**
    * Both names start empty until fromJson or the source picker sets them; matchesEvent joins them
    * directly to build the expected state key.
    */
   String filterName = "";
   String sourceName = "";
   /**
    * Target state. True matches a state of "Visible" in any case; false matches every other state
    * string.
    */
   private boolean visible = true;
   /**
    * Starts empty in the constructor and is copied into the filter box when the pane is built.
    */
   private ArrayList<String> filterItems;
   /**
    * The constructor creates placeholder boxes and buildPane replaces them; refreshFilters works
    * on whichever filter box is current when it runs.
    */
   ComboBox<String> filterBox;
   ComboBox<String> visibilityBox;
   /**
    * Assigned only in buildPane, so openSourcePicker depends on buildPane having run first.
    */
   private DropdownField sourcePicker;

   @Override
   public final String getType() {
      return "ON_STATE_AWARENESS_CHANGE";
   }

   @Override
   public final void onRefresh() {
   }

   @Override
   public final void execute(StringStore store) {
   }

   /**
    * Returns 1 when the option is an ObsSceneItemState whose key and state satisfy matchesEvent,
    * and 2 in every other case; context, row, column, store and connection do not affect the
    * result.
    */
   @Override
   public final int calculate(Option option, ActionContext context, int row, int column, StringStore store, DeviceConnection connection) {
      if (option instanceof ObsSceneItemState) {
         ObsSceneItemState state;
         if ((state = (ObsSceneItemState)option) != null) {
            if (this.matchesEvent(state.getKey(), state.getState())) {
               return 1;
            }

            return 2;
         }
      }

      return 2;
   }

   @Override
   public final String toJsonString() {
      return this.toJsonObject().toString();
   }

   /**
    * Writes a fixed type tag together with the source, filter and visibility, under the same keys
    * that fromJson reads back.
    */
   @Override
   public final JSONObject toJsonObject() {
      JSONObject json;
      (json = new JSONObject()).put("KEY_TYPE", "OBS_SOURCE_FILTER_EVENT");
      json.put("KEY_SOURCE_VALUE", this.sourceName);
      json.put("KEY_FILTER", this.filterName);
      json.put("KEY_VISIBILITY", this.visible);
      return json;
   }

   /**
    * Each key is optional: a missing key leaves its field unchanged, so a fresh instance keeps
    * empty names and visible=true. If a key is present with the wrong type, org.json's getString
    * or getBoolean throws a JSONException.
    */
   @Override
   public final void fromJson(String text) {
      JSONObject json;
      if ((json = new JSONObject(text)).has("KEY_FILTER")) {
         this.filterName = json.getString("KEY_FILTER");
      }

      if (json.has("KEY_SOURCE_VALUE")) {
         this.sourceName = json.getString("KEY_SOURCE_VALUE");
      }

      if (json.has("KEY_VISIBILITY")) {
         this.visible = json.getBoolean("KEY_VISIBILITY");
      }

   }

   @Override
   public final String getLegacyName() {
      // Example: source "Mic", filter "Gain", visible true gives "[When OBS Filter] Source: Mic -
      // Filter: Gain is VISIBLE".
      return "[" + this.getDisplayName() + "] " + this.getRawName();
   }

   /**
    * A null argument is ignored and the previous name is kept.
    */
   public final void setFilterName(String filterName) {
      if (filterName != null) {
         this.filterName = filterName;
      }

   }

   public final String getFilterName() {
      return this.filterName;
   }

   public final String getSourceName() {
      return this.sourceName;
   }

   public final void setVisible(boolean visible) {
      this.visible = visible;
   }

   /**
    * Same as matchesEvent (the name the device connection uses).
    */
   public final boolean matches(String key, String state) {
      return matchesEvent(key, state);
   }

   // The state key is the filter channel prefix followed by source and filter name
   public final boolean matchesEvent(String key, String state) {
      // Example: source "Cam" and filter "Blur" give the filter channel prefix followed by
      // "CamBlur". The comparison with the incoming key ignores case.
      String expectedKey = Channels.filterChannel.prefix + this.sourceName + this.filterName;
      if (expectedKey.equalsIgnoreCase(key)) {
         boolean isVisible = state.equalsIgnoreCase("Visible");
         // Equivalent to isVisible == visible. For example, state "Hidden" with visible=false
         // returns true, and state "Visible" with visible=false returns false.
         return isVisible && this.visible || !isVisible && !this.visible;
      } else {
         return false;
      }
   }

   @Override
   public final String getDisplayName() {
      return "When OBS Filter";
   }

   @Override
   public final String getRawName() {
      String visibility = this.visible ? "VISIBLE" : "HIDDEN";
      return "Source: " + this.sourceName + " - Filter: " + this.filterName + " is " + visibility;
   }

   @Override
   public final Color getThemeColor() {
      return ColorPalette.getTheme(0);
   }

   @Override
   public final Color getAccentColor() {
      return ColorPalette.getAccent(0);
   }

   @Override
   public final boolean isEdit() {
      return false;
   }

   @Override
   public final boolean isEventAction() {
      return true;
   }

   /**
    * Opens a dialog of the connection's current source names, attached to the source picker and
    * owned by the main stage. A selection stores the source, clears the filter, and then refills
    * the filter list.
    */
   final void openSourcePicker() {
      String themeColor = ColorUtil.toHex(ColorPalette.getTheme(0));
      String accentColor = ColorUtil.toHex(ColorPalette.getAccent(0));
      ListPickerDialog dialog;
      WindowUtil.attachTo(dialog = new ListPickerDialog(400, 200, themeColor, accentColor, ObsConnection.getInstance().getSourceNames(), (selected) -> {
         this.sourceName = selected;
         this.sourcePicker.setText(selected);
         // The filter name is cleared before refreshFilters runs. Otherwise the new source's list
         // would keep showing the old source's filter name instead of its own first filter.
         this.filterBox.setValue("");
         this.filterName = "";
         this.refreshFilters();
      }), this.sourcePicker);
      dialog.initOwner(MainStage.instance);
      dialog.show();
   }

   /**
    * Builds one horizontal row: title, source picker, filter box, "becomes turned" label and
    * On/Off box. The width and radius arguments are not used; the title rounds the top-left corner
    * and the visibility pane rounds the top-right.
    */
   @Override
   public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
      String themeColor = ColorUtil.toHex(ColorPalette.getTheme(0));
      String accentColor = ColorUtil.toHex(ColorPalette.getAccent(0));
      HBox box = new HBox(0.0D);
      Label titleLabel;
      (titleLabel = new Label(this.getDisplayName())).setStyle("-fx-background-color: " + themeColor + ";-fx-background-radius: 10 0 0 0; -fx-pref-height: 36px;-fx-padding: 0 0 0 20;-fx-text-fill: #ffffff;");
      box.getChildren().add(titleLabel);
      StackPane sourcePane;
      (sourcePane = new StackPane()).setStyle("-fx-background-color: " + themeColor + ";\t-fx-pref-height: 36px;-fx-padding: 0 10 0 10;-fx-text-fill: #ffffff;");
      // Clicking the picker opens the source dialog; the picker's text starts as the stored source
      // name.
      this.sourcePicker = new DropdownField(new DropdownClickListener() {
         @Override
         public final void onClick(DropdownField field) {
            ObsFilterTrigger.this.openSourcePicker();
         }
      });
      this.sourcePicker.setColors(accentColor, themeColor);
      this.sourcePicker.setText(this.sourceName);
      sourcePane.getChildren().add(this.sourcePicker);
      box.getChildren().add(sourcePane);
      StackPane filterPane;
      (filterPane = new StackPane()).setStyle("-fx-background-color: " + themeColor + ";\t-fx-pref-height: 36px;-fx-padding: 0 10 0 10;-fx-background-radius: 0 0 0 0;-fx-text-fill: #ffffff;");
      this.filterBox = new ComboBox<>();
      this.filterBox.setStyle("-fx-background-color: " + accentColor + ";-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;-fx-text-fill: #ffffff;-fx-font-size: 13px;");
      // List cells get the accent background. Empty cells reset both text and style so that a
      // reused cell does not keep a stale item.
      this.filterBox.setCellFactory((view) -> {
         return new ListCell<String>() {
            @Override
            protected final void updateItem(String item, boolean empty) {
               super.updateItem(item, empty);
               if (!empty && item != null) {
                  this.setText(item);
                  this.setStyle("-fx-background-color: " + accentColor + ";");
               } else {
                  this.setText(null);
                  this.setStyle(null);
               }

            }
         };
      });
      this.filterBox.setOnAction(new FilterSelectionHandler(this));
      this.filterBox.getItems().addAll(this.filterItems);
      // The stored name appears at once; refreshFilters runs later on the FX thread and replaces
      // the items.
      this.filterBox.setValue(this.filterName);
      this.refreshFilters();
      filterPane.getChildren().add(this.filterBox);
      if (this.sourceName != null && !this.sourceName.isEmpty()) {
         this.refreshFilters();
      }

      box.getChildren().add(filterPane);
      Label turnedLabel;
      (turnedLabel = new Label("becomes turned")).setStyle("-fx-background-color: " + themeColor + ";-fx-background-radius: 0 0 0 0; -fx-pref-height: 36px;-fx-padding: 0 0 0 0;-fx-text-fill: #ffffff;");
      box.getChildren().add(turnedLabel);
      StackPane visibilityPane;
      (visibilityPane = new StackPane()).setStyle("-fx-background-color: " + themeColor + ";\t-fx-pref-height: 36px;-fx-padding: 0 10 0 10;-fx-background-radius: 0 10 0 0;-fx-text-fill: #ffffff;");
      this.visibilityBox = new ComboBox<>();
      this.visibilityBox.setStyle("-fx-background-color: " + accentColor + ";-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;-fx-text-fill: #ffffff;-fx-font-size: 13px;");
      this.visibilityBox.setCellFactory((view) -> {
         return new ListCell<String>() {
            @Override
            protected final void updateItem(String item, boolean empty) {
               super.updateItem(item, empty);
               if (!empty && item != null) {
                  this.setText(item);
                  this.setStyle("-fx-background-color: " + accentColor + ";");
               } else {
                  this.setText(null);
                  this.setStyle(null);
               }

            }
         };
      });
      this.visibilityBox.setOnAction(new VisibilityChangeHandler(this));
      // The handler is already attached, so setting the initial value here can fire an action
      // event that it receives.
      this.visibilityBox.setValue(this.visible ? "On" : "Off");
      this.visibilityBox.getItems().add("On");
      this.visibilityBox.getItems().add("Off");
      visibilityPane.getChildren().add(this.visibilityBox);
      box.getChildren().add(visibilityPane);
      // Only top and bottom margins are set, and the HBox spacing is 0, so the parts sit flush
      // side by side.
      HBox.setMargin(titleLabel, new Insets(marginTop, 0.0D, marginBottom, 0.0D));
      HBox.setMargin(turnedLabel, new Insets(marginTop, 0.0D, marginBottom, 0.0D));
      HBox.setMargin(filterPane, new Insets(marginTop, 0.0D, marginBottom, 0.0D));
      HBox.setMargin(sourcePane, new Insets(marginTop, 0.0D, marginBottom, 0.0D));
      HBox.setMargin(visibilityPane, new Insets(marginTop, 0.0D, marginBottom, 0.0D));
      return box;
   }

   // Fills the filter box with the filters of the selected source on the FX thread
   private void refreshFilters() {
      // Deferred with Platform.runLater, so the body may run after buildPane returns and sees the
      // field values current at that moment.
      Platform.runLater(() -> {
         // Skips the refill when no filter box is set.
         if (this.filterBox == null) {
            return;
         }

         // Items are cleared before the lookup, so an unknown source leaves an empty list while
         // the box keeps its previous value.
         this.filterBox.getItems().clear();
         ArrayList<ObsFilter2> filters;
         // With the new protocol the source is looked up first among sources and then among
         // audio sources. When neither is found, the list stays cleared.
         if (ObsConnection.getInstance().isNewProtocol()) {
            ObsSource source;
            if ((source = ObsConnection.getInstance().findSource(this.sourceName)) != null) {
               filters = source.getFilters();
            } else {
               ObsAudioSource audioSource;
               if ((audioSource = ObsConnection.getInstance().findAudioSource(this.sourceName)) != null) {
                  filters = audioSource.getFilters();
               } else {
                  filters = null;
               }
            }

            if (filters == null) {
               return;
            }

            // Priority: a stored filter name is shown as it is, even if the source lacks it.
            // Otherwise an empty list shows the no-filters message, and a non-empty list shows its
            // first name. Example: blank name with filters [Blur, Sharpen] shows Blur.
            if (!WindowUtil.isBlank(this.filterName)) {
               this.filterBox.setValue(this.filterName);
            } else if (filters.size() <= 0 && WindowUtil.isBlank(this.filterName)) {
               this.filterBox.setValue(Messages.get("Obs.source_has_no_filters"));
            } else if (filters.size() > 0 && WindowUtil.isBlank(this.filterName)) {
               this.filterBox.setValue(filters.get(0).getName());
            }

            // Filter names are added in the order the source returns them.
            if (filters.size() > 0) {
               for (ObsFilter2 filter : filters) {
                  this.filterBox.getItems().add(filter.getName());
               }
            }
         } else {
            // With the old protocol only the audio source is looked up, and its result is used
            // without a null check.
            filters = ObsConnection.getInstance().getAudioSource(this.sourceName).getFilters();
            // Applies the same display priority as the new-protocol branch.
            if (!WindowUtil.isBlank(this.filterName)) {
               this.filterBox.setValue(this.filterName);
            } else if (filters.size() <= 0 && WindowUtil.isBlank(this.filterName)) {
               this.filterBox.setValue(Messages.get("Obs.source_has_no_filters"));
            } else if (filters.size() > 0 && WindowUtil.isBlank(this.filterName)) {
               this.filterBox.setValue(filters.get(0).getName());
            }

            if (filters.size() > 0) {
               for (ObsFilter2 filter : filters) {
                  this.filterBox.getItems().add(filter.getName());
               }
            }
         }

      });
   }

   static {
      // Runs once at class load, before any instance exists.
      IS_ALLOWED_IN.add(0);
      IS_ALLOWED_IN.add(1);
      IS_ALLOWED_IN.add(3);
   }

   /**
    * Sets up empty lists and placeholder combo boxes so the fields are non-null before buildPane,
    * and tags the action with its link_ref attribute.
    */
   public ObsFilterTrigger() {
      new ArrayList<>();
      this.filterItems = new ArrayList<>();
      this.filterBox = new ComboBox<>();
      this.visibilityBox = new ComboBox<>();
      this.putAttribute("link_ref", "obs-when-source-filter-changes");
   }
}
