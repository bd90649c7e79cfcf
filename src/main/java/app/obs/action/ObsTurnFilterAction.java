/*
 * Sets the visibility of a named filter on an OBS source, with its state in three fields:
 * sourceValue, filterName and visible. toJsonObject and fromJson save and restore those fields.
 * Two editors write them: createTopPane builds a source combo and a filter combo, and buildPane
 * builds a source picker dialog, a filter combo and an On/Off combo. Picking a different source
 * clears filterName and calls refreshFilters, which reloads the filter combo later on the FX
 * thread and chooses a value. execute applies the stored visibility, onAttach always shows the
 * filter, onDetach always hides it, and dispose clears the combos and drops the references to
 * them.
 */
package app.obs.action;

import app.core.action.BaseAction;
import app.core.dialogs.AlertDialogs;
import app.core.model3.StringStore;
import app.core.tagedit.DropdownClickListener;
import app.core.tagedit.DropdownField;
import app.core.theme.ColorScheme.ColorPalette;
import app.frames.ListPickerDialog;
import app.frames.Messages;
import app.mainwindow.MainStage;
import app.obs.ObsConnection;
import app.obs.ObsFilter2;
import app.events2.ColorUtil;
import app.events2.WindowUtil;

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

public class ObsTurnFilterAction
  extends BaseAction {
    /**
     * Integer codes filled once by the static block at the end of the class with 0, 1, 2, 4 and 5.
     */
    public static final HashSet<Integer> IS_ALLOWED_IN;
    /**
     * Name of the filter to change; empty until a filter is chosen or loaded from JSON, and
     * cleared whenever a different source is picked.
     */
    String filterName = "";
    String sourceValue = "";
    /**
     * Target state used by execute: true shows the filter and false hides it; a new action starts
     * as true.
     */
    private boolean visible = true;
    /**
     * Copied into each new filter combo before refreshFilters replaces that combo's items; dispose
     * clears it.
     */
    private ArrayList<String> filterNames = new ArrayList<String>();
    /**
     * Only createTopPane creates this combo, so it stays null for actions that are only shown
     * through buildPane.
     */
    ComboBox<String> sourceCombo;
    /**
     * Created when the field is declared so refreshFilters has a combo before any pane is built;
     * only dispose sets it to null, and refreshFilters checks for that.
     */
    ComboBox<String> filterCombo = new ComboBox<String>();
    ComboBox<String> visibilityCombo = new ComboBox<String>();
    /**
     * Created in buildPane; openSourcePicker reads it to place the dialog and writes the chosen
     * name into it.
     */
    private DropdownField sourcePicker;

    public ObsTurnFilterAction() {
        this.putAttribute("link_ref", "obs-scene-filter");
    }

    @Override
    public final void dispose() {
        // Each combo is emptied, loses its cell factory and is set to null before the base class
        // disposes, so later code can tell from the null that the UI is gone.
        this.filterNames.clear();

        if (this.sourceCombo != null) {
            this.sourceCombo.getItems().clear();
            this.sourceCombo.setCellFactory(null);
            this.sourceCombo = null;
        }
        if (this.filterCombo != null) {
            this.filterCombo.getItems().clear();
            this.filterCombo.setCellFactory(null);
            this.filterCombo = null;
        }
        if (this.visibilityCombo != null) {
            this.visibilityCombo.getItems().clear();
            this.visibilityCombo.setCellFactory(null);
            this.visibilityCombo = null;
        }

        super.dispose();
    }

    @Override
    public final void onRefresh() {
    }

    @Override
    public final void execute(StringStore model) {
        // Uses only the stored fields and ignores the model; the filter name and the visibility
        // are applied in order through the chained calls on the source that getFilterSource
        // returns.
        ObsConnection.getInstance().getFilterSource(this.sourceValue).setFilterName(this.filterName).setVisible(this.visible);
    }

    @Override
    public final void onAttach() {
        // Always shows the filter, whatever the visible field holds; onDetach below does the
        // opposite and always hides it.
        ObsConnection.getInstance().getFilterSource(this.sourceValue).setFilterName(this.filterName).setVisible(true);
    }

    @Override
    public final void onDetach() {
        ObsConnection.getInstance().getFilterSource(this.sourceValue).setFilterName(this.filterName).setVisible(false);
    }

    @Override
    public final String toJsonString() {
        return this.toJsonObject().toString();
    }

    @Override
    public final JSONObject toJsonObject() {
        // Writes a type tag, the enabled flag under kIEn and the three state fields; fromJson
        // reads the same keys back, for example KEY_SOURCE_VALUE "Main", KEY_FILTER "Blur" and
        // KEY_VISIBILITY false.
        JSONObject obj = new JSONObject();
        obj.put("KEY_TYPE", "OBS_SET_SCENE_FILTER_ACTION");
        obj.put("kIEn", this.isEnabled());
        obj.put("KEY_SOURCE_VALUE", this.sourceValue);
        obj.put("KEY_FILTER", this.filterName);
        obj.put("KEY_VISIBILITY", this.visible);
        return obj;
    }

    @Override
    public final void fromJson(String json) {
        // Each key is optional, and a missing key leaves that field's current value in place.
        JSONObject obj = new JSONObject(json);
        if (obj.has("KEY_FILTER")) {
            this.filterName = obj.getString("KEY_FILTER");
        }
        if (obj.has("KEY_SOURCE_VALUE")) {
            this.sourceValue = obj.getString("KEY_SOURCE_VALUE");
            // A saved source that matches the not-connected message, ignoring case, becomes empty,
            // so that placeholder is never used as a source name.
            if (this.sourceValue.equalsIgnoreCase(Messages.get("Obs.error_option_dropdown_listboxes_not_connected"))) {
                this.sourceValue = "";
            }
        }
        if (obj.has("KEY_VISIBILITY")) {
            this.visible = obj.getBoolean("KEY_VISIBILITY");
        }
        if (obj.has("kIEn")) {
            // Runs only when kIEn is present; optBoolean falls back to true if the stored value is
            // not a boolean.
            this.setEnabled(obj.optBoolean("kIEn", true));
        }
    }

    @Override
    public final String getLegacyName() {
        // For example, source Main, filter Blur and visible true give "[OBS Turn Filter] Scene:
        // Main - Filter: Blur to state: VISIBLE".
        return "[" + this.getDisplayName() + "] " + this.getRawName();
    }

    public final void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public final void setSourceValue(String sourceValue) {
        this.sourceValue = sourceValue;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public final String getDisplayName() {
        return "OBS Turn Filter";
    }

    @Override
    public final String getRawName() {
        // false gives "HIDDEN", so the text shows the state that execute will apply.
        String filtState = this.visible ? "VISIBLE" : "HIDDEN";
        return "Scene: " + this.sourceValue + " - Filter: " + this.filterName + " to state: " + filtState;
    }

    @Override
    public final Color getThemeColor() {
        return ColorPalette.themeColor(9);
    }

    @Override
    public final Color getAccentColor() {
        return ColorPalette.accentColor(9);
    }

    @Override
    public final boolean isEdit() {
        return false;
    }

    @Override
    public final Pane createTopPane() {
        // Builds a short row with no visibility control: a label, the source combo, a second label
        // and the filter combo. The outer segments carry the rounded corners.
        String colorStringHex = ColorUtil.toHex(this.getThemeColor());
        String accentColorHex = ColorUtil.toHex(this.getAccentColor());
        HBox sourceBox = new HBox(0.0);
        Label prefix = new Label(Messages.get("ObsSetSceneFilterVisibility.hold_prefix"));
        prefix.setStyle("-fx-background-color: " + colorStringHex + ";-fx-background-radius: 10 0 0 10; -fx-pref-height: 36px;" + "-fx-padding: 0 0 0 20;" + "-fx-text-fill: #ffffff;");

        sourceBox.getChildren().add(prefix);
        StackPane sourcePane = new StackPane();
        sourcePane.setStyle("-fx-background-color: " + colorStringHex + ";" + "\t-fx-pref-height: 36px;" + "-fx-padding: 0 10 0 10;-fx-text-fill: #ffffff;");
        this.sourceCombo = new ComboBox();
        this.sourceCombo.setStyle("-fx-background-color: " + accentColorHex + ";" + "-fx-background-radius: 10 10 10 10;" + "-fx-border-width: 0px;-fx-text-fill: #ffffff;" + "-fx-font-size: 13px;");
        // Empty or null cells clear their text and style, so a reused cell does not keep an old
        // item's look.
        this.sourceCombo.setCellFactory(lv -> new ListCell<String>() {
            @Override
            protected final void updateItem(String item, boolean empty2) {
                super.updateItem(item, empty2);
                if (!empty2 && item != null) {
                    this.setText(item);
                    this.setStyle("-fx-background-color: " + accentColorHex + ";");
                    return;
                }
                this.setText(null);
                this.setStyle(null);
            }
        });
        this.sourceCombo.setOnAction(new EventHandler<ActionEvent>(){

            @Override
            public final void handle(ActionEvent event) {
                String newSource = (String)ObsTurnFilterAction.this.sourceCombo.getValue();
                // filterName is cleared only when the source really changes, so choosing the same
                // source again keeps the chosen filter.
                if (!Objects.equals(newSource, ObsTurnFilterAction.this.sourceValue)) {
                    ObsTurnFilterAction.this.filterName = "";
                }
                ObsTurnFilterAction.this.setSourceValue(newSource);
                ObsTurnFilterAction.this.refreshFilters();
                ObsTurnFilterAction.this.updateLink(ObsTurnFilterAction.this.link);
            }
        });
        // Source names are added on a later FX pulse; the setValue below shows the saved source
        // before the items arrive.
        Platform.runLater(new Runnable(){

            @Override
            public final void run() {
                ObsTurnFilterAction.this.sourceCombo.getItems().addAll(ObsConnection.getInstance().getSourceNames());
            }
        });
        this.sourceCombo.setValue(this.sourceValue);
        sourcePane.getChildren().add(this.sourceCombo);
        if (this.sourceValue != null && !this.sourceValue.isEmpty()) {
            this.refreshFilters();
        }
        sourceBox.getChildren().add(sourcePane);
        Label prefix2 = new Label(Messages.get("ObsSetSourceFilterVisibility.filter_prefix"));
        prefix2.setStyle("-fx-background-color: " + colorStringHex + ";-fx-background-radius: 0 0 0 0; -fx-pref-height: 36px;" + "-fx-padding: 0 0 0 0;" + "-fx-text-fill: #ffffff;");

        sourceBox.getChildren().add(prefix2);
        StackPane toPanew = new StackPane();
        toPanew.setStyle("-fx-background-color: " + colorStringHex + ";" + "\t-fx-pref-height: 36px;" + "-fx-padding: 0 10 0 10;" + "-fx-background-radius: 0 10 10 0;" + "-fx-text-fill: #ffffff;");

        this.filterCombo = new ComboBox();
        this.filterCombo.setStyle("-fx-background-color: " + accentColorHex + ";" + "-fx-background-radius: 10 10 10 10;" + "-fx-border-width: 0px;-fx-text-fill: #ffffff;" + "-fx-font-size: 13px;");
        this.filterCombo.setCellFactory(lv -> new ListCell<String>() {
            @Override
            protected final void updateItem(String item, boolean empty2) {
                super.updateItem(item, empty2);
                if (!empty2 && item != null) {
                    this.setText(item);
                    this.setStyle("-fx-background-color: " + accentColorHex + ";");
                    return;
                }
                this.setText(null);
                this.setStyle(null);
            }
        });
        this.filterCombo.setOnAction(new EventHandler<ActionEvent>(){

            @Override
            public final void handle(ActionEvent event) {
                // If the combo has no value, the stored filterName is kept.
                if (ObsTurnFilterAction.this.filterCombo.getValue() != null) {
                    ObsTurnFilterAction.this.setFilterName((String)ObsTurnFilterAction.this.filterCombo.getValue());
                }
                ObsTurnFilterAction.this.updateLink(ObsTurnFilterAction.this.link);
            }
        });
        // These first items are temporary, because the refreshFilters call queued next clears them
        // and adds the source's filters.
        this.filterCombo.getItems().addAll(this.filterNames);
        this.refreshFilters();
        toPanew.getChildren().add(this.filterCombo);
        sourceBox.getChildren().add(toPanew);
        return sourceBox;
    }

    // Reloads the filters of the selected source into the filter combo on the FX thread
    final void refreshFilters() {
        Platform.runLater(new Runnable(){

            @Override
            public final void run() {
                // dispose may have run between scheduling this task and running it, so a null
                // combo means there is nothing to fill.
                if (ObsTurnFilterAction.this.filterCombo == null) {
                    return;
                }
                ObsTurnFilterAction.this.filterCombo.getItems().clear();
                ArrayList<ObsFilter2> filters = ObsConnection.getInstance().getFilterSource(ObsTurnFilterAction.this.sourceValue).getFilters();
                // Setting a ComboBox value fires its action handler, so each branch below also
                // passes through the handler that copies a non-null value into filterName.
                if (!WindowUtil.isBlank(ObsTurnFilterAction.this.filterName)) {
                    // A chosen filter stays as the shown value even if the current source no
                    // longer lists it.
                    ObsTurnFilterAction.this.filterCombo.setValue(ObsTurnFilterAction.this.filterName);
                } else if (filters.size() <= 0 && WindowUtil.isBlank(ObsTurnFilterAction.this.filterName)) {
                    ObsTurnFilterAction.this.filterCombo.setValue(Messages.get("Obs.scene_has_no_filters"));
                } else if (filters.size() > 0 && WindowUtil.isBlank(ObsTurnFilterAction.this.filterName)) {
                    // With no filter chosen, the first filter becomes the value; for example,
                    // filters [Blur, Crop] show Blur, and the loop below lists Blur and Crop.
                    ObsTurnFilterAction.this.filterCombo.setValue(filters.get(0).getName());
                }
                if (filters.size() > 0) {
                    for (ObsFilter2 filter : filters) {
                        ObsTurnFilterAction.this.filterCombo.getItems().add(filter.getName());
                    }
                }
            }
        });
    }

    protected final void openSourcePicker() {
        // With no known sources, only a message is shown and no dialog opens.
        if (ObsConnection.getInstance().getSourceNames().size() <= 0) {
            AlertDialogs.showMessage(Messages.get("Obs.error_option_dropdown_listboxes_not_connected"));
            return;
        }
        String accentHex = ColorUtil.toHex(ColorPalette.themeColor(9));
        String accentHexStr = ColorUtil.toHex(ColorPalette.accentColor(9));
        // Unlike the combo handler, a pick always clears filterName, even when the same source is
        // chosen again; refreshFilters then picks the new source's first filter.
        ListPickerDialog child = new ListPickerDialog(400, 200, accentHex, accentHexStr, ObsConnection.getInstance().getSourceNames(), itemValue -> {
            this.filterName = "";
            this.sourceValue = itemValue;
            this.sourcePicker.setText(itemValue);
            this.refreshFilters();
        });
        // The dialog opens next to the picker field and is owned by the main stage.
        WindowUtil.positionNear(child, this.sourcePicker);
        child.initOwner(MainStage.instance);
        child.show();
    }

    @Override
    public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
        String colorStringHex = ColorUtil.toHex(this.getThemeColor());
        String accentColorHex = ColorUtil.toHex(this.getAccentColor());
        // The first built row is cached and returned on every later call, so later width, margin
        // and radius arguments have no effect.
        if (this.container != null) {
            return this.container;
        }
        this.container = new HBox(0.0);
        Label prefix = new Label(Messages.get("ObsSetSceneFilterVisibility.prefix"));
        // The left corners use the caller's radii, so the row can join the shape of the rows
        // around it.
        prefix.setStyle("-fx-background-color: " + colorStringHex + ";-fx-background-radius: " + radiusTopLeft + " 0 0 " + radiusBottomLeft + "; -fx-pref-height: 36px;" + "-fx-padding: 0 0 0 20;" + "-fx-text-fill: #ffffff;");

        this.container.getChildren().add(prefix);
        StackPane sourcePane = new StackPane();
        sourcePane.setStyle("-fx-background-color: " + colorStringHex + ";" + "\t-fx-pref-height: 36px;" + "-fx-padding: 0 10 0 10;" + "-fx-text-fill: #ffffff;");

        this.sourcePicker = new DropdownField(new DropdownClickListener(){

            @Override
            public final void onClick(DropdownField field) {
                ObsTurnFilterAction.this.openSourcePicker();
            }
        });
        this.sourcePicker.setColors(accentColorHex, colorStringHex);
        this.sourcePicker.setText(this.sourceValue);
        sourcePane.getChildren().add(this.sourcePicker);
        if (this.sourceValue != null && !this.sourceValue.isEmpty()) {
            this.refreshFilters();
        }
        this.container.getChildren().add(sourcePane);
        Label prefix2 = new Label(Messages.get("ObsSetSourceFilterVisibility.filter_prefix"));
        prefix2.setStyle("-fx-background-color: " + colorStringHex + ";-fx-background-radius: 0 0 0 0; -fx-pref-height: 36px;" + "-fx-padding: 0 0 0 0;" + "-fx-text-fill: #ffffff;");

        this.container.getChildren().add(prefix2);
        StackPane toPanew = new StackPane();
        // The corners stay square here because the visibility segment after it ends the row with
        // the rounded right corners.
        toPanew.setStyle("-fx-background-color: " + colorStringHex + ";" + "\t-fx-pref-height: 36px;" + "-fx-padding: 0 10 0 10;" + "-fx-background-radius: 0 0 0 0;" + "-fx-text-fill: #ffffff;");

        this.filterCombo = new ComboBox();
        this.filterCombo.setStyle("-fx-background-color: " + accentColorHex + ";" + "-fx-background-radius: 10 10 10 10;" + "-fx-border-width: 0px;-fx-text-fill: #ffffff;" + "-fx-font-size: 13px;");
        this.filterCombo.setCellFactory(lv -> new ListCell<String>() {
            @Override
            protected final void updateItem(String item, boolean empty2) {
                super.updateItem(item, empty2);
                if (!empty2 && item != null) {
                    this.setText(item);
                    this.setStyle("-fx-background-color: " + accentColorHex + ";");
                    return;
                }
                this.setText(null);
                this.setStyle(null);
            }
        });
        this.filterCombo.setOnAction(new EventHandler<ActionEvent>(){

            @Override
            public final void handle(ActionEvent event) {
                if (ObsTurnFilterAction.this.filterCombo.getValue() != null) {
                    ObsTurnFilterAction.this.setFilterName((String)ObsTurnFilterAction.this.filterCombo.getValue());
                }
                ObsTurnFilterAction.this.updateLink(ObsTurnFilterAction.this.link);
            }
        });
        this.filterCombo.getItems().addAll(this.filterNames);
        // This runs even when no source is set, so the combo still gets a value such as the
        // no-filters message or the first filter.
        this.refreshFilters();
        toPanew.getChildren().add(this.filterCombo);
        this.container.getChildren().add(toPanew);
        StackPane paneVisibility = new StackPane();
        paneVisibility.setStyle("-fx-background-color: " + colorStringHex + ";" + "\t-fx-pref-height: 36px;" + "-fx-padding: 0 10 0 10;" + "-fx-background-radius: 0 10 10 0;" + "-fx-text-fill: #ffffff;");

        this.visibilityCombo = new ComboBox();
        this.visibilityCombo.setStyle("-fx-background-color: " + accentColorHex + ";" + "-fx-background-radius: 10 10 10 10;" + "-fx-border-width: 0px;-fx-text-fill: #ffffff;" + "-fx-font-size: 13px;");
        this.visibilityCombo.setCellFactory(lv -> new ListCell<String>() {
            @Override
            protected final void updateItem(String item, boolean empty2) {
                super.updateItem(item, empty2);
                if (!empty2 && item != null) {
                    this.setText(item);
                    this.setStyle("-fx-background-color: " + accentColorHex + ";");
                    return;
                }
                this.setText(null);
                this.setStyle(null);
            }
        });
        this.visibilityCombo.setOnAction(new EventHandler<ActionEvent>(){

            @Override
            public final void handle(ActionEvent event) {
                if (ObsTurnFilterAction.this.visibilityCombo.getValue() != null) {
                    // "On" sets visible to true and any other value, which in practice is "Off",
                    // sets it to false.
                    ObsTurnFilterAction.this.setVisible(((String)ObsTurnFilterAction.this.visibilityCombo.getValue()).equals("On"));
                }
            }
        });
        // The value is set before the items are added; the action handler that this fires writes
        // back the same visibility.
        this.visibilityCombo.setValue(this.visible ? "On" : "Off");
        this.visibilityCombo.getItems().add("On");
        this.visibilityCombo.getItems().add("Off");
        paneVisibility.getChildren().add(this.visibilityCombo);
        this.container.getChildren().add(paneVisibility);
        // Every segment gets the same top and bottom margins and no side margins, so the row stays
        // joined horizontally.
        HBox.setMargin(prefix, new Insets(marginTop, 0.0, marginBottom, 0.0));
        HBox.setMargin(prefix2, new Insets(marginTop, 0.0, marginBottom, 0.0));
        HBox.setMargin(toPanew, new Insets(marginTop, 0.0, marginBottom, 0.0));
        HBox.setMargin(sourcePane, new Insets(marginTop, 0.0, marginBottom, 0.0));
        HBox.setMargin(paneVisibility, new Insets(marginTop, 0.0, marginBottom, 0.0));
        return this.container;
    }

    static {
        IS_ALLOWED_IN = new HashSet<>();
        ObsTurnFilterAction.IS_ALLOWED_IN.add(0);
        ObsTurnFilterAction.IS_ALLOWED_IN.add(2);
        ObsTurnFilterAction.IS_ALLOWED_IN.add(1);
        ObsTurnFilterAction.IS_ALLOWED_IN.add(5);
        ObsTurnFilterAction.IS_ALLOWED_IN.add(4);
    }
}
