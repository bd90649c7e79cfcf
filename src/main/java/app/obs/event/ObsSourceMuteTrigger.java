/*
 * Defines an event trigger that fires when a chosen OBS source becomes muted or unmuted. It stores
 * a source name and a target mute flag, and persists them through toJsonObject and fromJson. When
 * an ObsSceneItemState key names its source, calculate reads the current mute state from
 * StateManager. buildPane builds the editing row: a source picker that opens a ListPickerDialog,
 * and a combo box offering the Channels.MUTED and Channels.UNMUTED labels.
 */
package app.obs.event;

import app.core.action.BaseAction;
import app.core.model.Option;
import app.core.connection.DeviceConnection;
import app.core.model3.ActionContext;
import app.core.model3.StringStore;
import app.core.state.Channels;
import app.core.state.ObsSceneItemState;
import app.core.state.StateManager;
import app.core.tagedit.DropdownClickListener;
import app.core.tagedit.DropdownField;
import app.core.theme.ColorScheme.ColorPalette;
import app.events2.ColorUtil;
import app.events2.WindowUtil;
import app.frames.ListPickerDialog;
import app.obs.ObsConnection;
import app.mainwindow.MainStage;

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

public class ObsSourceMuteTrigger extends BaseAction {
   /**
    * Holds the values added by the static initializer; the set is shared by every instance.
    */
   public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();
   /**
    * The mute channel prefix is joined to this name to recognise this source's state key; the
    * comparison ignores case.
    */
   private String sourceName = "";
   /**
    * True matches the Channels.MUTED state and false matches Channels.UNMUTED.
    */
   private boolean muted = false;
   ComboBox<String> muteBox;
   private DropdownField sourcePicker;

   @Override
   public final void execute(StringStore store) {
   }

   /**
    * Returns 1 on a match and 2 otherwise. The state string comes from StateManager under the
    * matched key, not from the option itself.
    */
   @Override
   public final int calculate(Option option, ActionContext context, int row, int column, StringStore store, DeviceConnection connection) {
      if (option instanceof ObsSceneItemState) {
         String key = ((ObsSceneItemState)option).getKey();
         String stateKey;
         // The state key is the mute channel prefix followed by the source name
         if ((stateKey = Channels.muteChannel.prefix + this.sourceName).equalsIgnoreCase(key)) {
            String state;
            // The stored value is cast to String and compared ignoring case. A state equal to
            // neither constant returns 2. Example: muted=false with a state equal to
            // Channels.UNMUTED returns 1.
            if ((state = (String)StateManager.getInstance().getItem(stateKey).getValue()).equalsIgnoreCase(Channels.MUTED) && this.muted) {
               return 1;
            }

            if (state.equalsIgnoreCase(Channels.UNMUTED) && !this.muted) {
               return 1;
            }

            return 2;
         }
      }

      return 2;
   }

   @Override
   public final String getType() {
      return "ON_STATE_AWARENESS_CHANGE";
   }

   @Override
   public final String toJsonString() {
      return this.toJsonObject().toString();
   }

   @Override
   public final JSONObject toJsonObject() {
      // Writes a fixed type tag plus the source name and mute flag, under the keys fromJson reads.
      JSONObject json;
      (json = new JSONObject()).put("KEY_TYPE", "ON_OBS_SOURCE_MUTED");
      json.put("KEY_SOURCE_NAME", this.sourceName);
      json.put("KEY_MUTE_STATE", this.muted);
      return json;
   }

   @Override
   public final void fromJson(String text) {
      // Missing keys fall back to defaults rather than keeping the current values. An empty object
      // yields source name "error" and muted=false.
      JSONObject json = new JSONObject(text);
      this.sourceName = json.optString("KEY_SOURCE_NAME", "error");
      this.muted = json.optBoolean("KEY_MUTE_STATE", false);
   }

   @Override
   public final String getLegacyName() {
      // Example: source "Mic" with muted true gives "[When OBS source] Mic is Muted".
      return "[" + this.getDisplayName() + "] " + this.getRawName();
   }

   @Override
   public final String getDisplayName() {
      return "When OBS source";
   }

   @Override
   public final String getRawName() {
      return this.sourceName + " is " + (this.muted ? "Muted" : "Not Muted");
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
    * A selection only updates the stored name and the picker text; the mute box is left as it was.
    */
   final void openSourcePicker() {
      String themeColor = ColorUtil.toHex(ColorPalette.getTheme(0));
      String accentColor = ColorUtil.toHex(ColorPalette.getAccent(0));
      ListPickerDialog dialog;
      WindowUtil.attachTo(dialog = new ListPickerDialog(400, 200, themeColor, accentColor, ObsConnection.getInstance().getSourceNames(), (selected) -> {
         this.sourceName = selected;
         this.sourcePicker.setText(selected);
      }), this.sourcePicker);
      dialog.initOwner(MainStage.instance);
      dialog.show();
   }

   /**
    * Builds one row: title, source picker, "becomes" label and mute box. The width and radius
    * arguments are not used, and only top and bottom margins are applied.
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
      this.sourcePicker = new DropdownField(new DropdownClickListener() {
         @Override
         public final void onClick(DropdownField field) {
            ObsSourceMuteTrigger.this.openSourcePicker();
         }
      });
      this.sourcePicker.setColors(accentColor, themeColor);
      this.sourcePicker.setText(this.sourceName);
      sourcePane.getChildren().add(this.sourcePicker);
      box.getChildren().add(sourcePane);
      Label becomesLabel;
      (becomesLabel = new Label("becomes")).setStyle("-fx-background-color: " + themeColor + ";-fx-background-radius: 0 0 0 0; -fx-pref-height: 36px;-fx-padding: 0 0 0 0;-fx-text-fill: #ffffff;");
      box.getChildren().add(becomesLabel);
      StackPane mutePane;
      (mutePane = new StackPane()).setStyle("-fx-background-color: " + themeColor + ";\t-fx-pref-height: 36px;-fx-padding: 0 10 0 10;-fx-background-radius: 0 10 0 0;-fx-text-fill: #ffffff;");
      this.muteBox = new ComboBox<>();
      this.muteBox.setStyle("-fx-background-color: " + accentColor + ";-fx-background-radius: 10 10 10 10;-fx-border-width: 0px;-fx-text-fill: #ffffff;-fx-font-size: 13px;");
      // Empty cells clear both text and style so that reused cells do not keep a stale item.
      this.muteBox.setCellFactory((view) -> {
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
      // The handler is attached before setValue, so setting the initial value can fire an action
      // event it receives. The box shows the same Channels strings that calculate compares
      // against.
      this.muteBox.setOnAction(new MuteSelectionHandler(this));
      this.muteBox.setValue(this.muted ? Channels.MUTED : Channels.UNMUTED);
      this.muteBox.getItems().add(Channels.MUTED);
      this.muteBox.getItems().add(Channels.UNMUTED);
      mutePane.getChildren().add(this.muteBox);
      box.getChildren().add(mutePane);
      HBox.setMargin(titleLabel, new Insets(marginTop, 0.0D, marginBottom, 0.0D));
      HBox.setMargin(becomesLabel, new Insets(marginTop, 0.0D, marginBottom, 0.0D));
      HBox.setMargin(sourcePane, new Insets(marginTop, 0.0D, marginBottom, 0.0D));
      HBox.setMargin(mutePane, new Insets(marginTop, 0.0D, marginBottom, 0.0D));
      return box;
   }

   public final String getSourceName() {
      return this.sourceName;
   }

   public final boolean isMuted() {
      return this.muted;
   }

   public final void setMuted(boolean muted) {
      this.muted = muted;
   }

   static {
      // Runs once at class load, before any instance exists.
      IS_ALLOWED_IN.add(0);
      IS_ALLOWED_IN.add(1);
      IS_ALLOWED_IN.add(3);
   }

   public ObsSourceMuteTrigger() {
      // Only the link_ref attribute is set; the fields keep their declared defaults, an empty name
      // and not muted.
      this.putAttribute("link_ref", "obs-when-source-mutes");
   }
}
