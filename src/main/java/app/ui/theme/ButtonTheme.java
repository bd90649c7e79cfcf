/*
 * Holds one button look (two background colours, background visibility, rounded corners, text
 * colour, alignment, vertical position, offsets, font and size), turns it into and from JSON, and
 * copies it onto a ButtonModel. Each add* method appends one labelled BorderPane row to the
 * caller's VBox. It sets the row's control from the current field and registers a handler that
 * writes the field back and calls refreshPreview, so the fields are the state shared by the editor
 * rows, the preview and serialization. refreshPreview draws into the TileView that only addPreview
 * creates, so addPreview must run before any handler fires.
 */
package app.ui.theme;

import app.core.font.FontRegistry;
import app.core.model3.ButtonModel;
import app.core.model3.OptionItem;
import app.core.tagedit.NumberSpinner;
import app.core.tagedit.TileView;
import app.core.tagedit.ToggleSwitch;
import app.events2.ColorUtil;
import app.events2.Notification;
import app.events2.WindowUtil;
import app.frames.Messages;

import java.util.ArrayList;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Insets;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.json.JSONObject;

public final class ButtonTheme {
    /**
     * Width of every editor row; the right-hand control in each row and the preview box instead
     * take panelHeight as their width.
     */
    private int panelWidth = 380;
    private int panelHeight = 150;
    /**
     * 150 * 0.75 = 112.5, truncated to 112, the side of the square TileView preview.
     */
    private int previewSize = (int) (150 * 0.75);
    /**
     * Colours are packed ARGB ints as produced by java.awt.Color.getRGB; -1 has every bit set,
     * which is opaque white.
     */
    private int backgroundColor1 = -1;
    private int backgroundColor2 = -1;
    private boolean backgroundRoundedCorners = false;
    private boolean backgroundVisible = true;
    /**
     * Uses the combo ids 4, 5 and 6 for left, center and right; the default 5 is center.
     */
    private int textAlignment = 5;
    private int textColor = -1;
    private double textVerticalOffset = 1.0;
    private double textHorizontalOffset = 1.0;
    /**
     * Uses the combo ids 1, 2 and 3 for top, middle and bottom; the default 2 is middle.
     */
    private int textPosition = 2;
    private String textFontFamily = "Default";
    /**
     * -1 is the value the size combo shows as "Auto".
     */
    private int textSize = -1;
    /**
     * Null until addPreview runs.
     */
    private TileView preview;
    private boolean shouldApply = false;

    /**
     * A null json leaves every field at its initializer. For a non-null object, each key that is
     * absent falls back to the org.json opt* default rather than the initializer: 0 for ints,
     * false for booleans and NaN for doubles. Only shouldApply has an explicit fallback, true. So
     * {} gives textAlignment 0 and textSize 0 rather than 5 and -1. Layout sizes and the preview
     * are never read from JSON.
     */
    public static ButtonTheme fromJson(JSONObject json) {
        ButtonTheme theme = new ButtonTheme();
        if (json != null) {
            theme.backgroundColor1 = json.optInt("backgroundColor1");
            theme.backgroundColor2 = json.optInt("backgroundColor2");
            theme.backgroundRoundedCorners = json.optBoolean("backgroundRoundedCorners");
            theme.backgroundVisible = json.optBoolean("backgroundVisible");
            theme.textAlignment = json.optInt("textAlignment");
            theme.textPosition = json.optInt("textPosition");
            theme.textColor = json.optInt("textColor");
            theme.textVerticalOffset = json.optDouble("textVerticalOffset");
            theme.textHorizontalOffset = json.optDouble("textHorizontalOffset");
            theme.textFontFamily = json.optString("textFontFamily");
            theme.textSize = json.optInt("textSize");
            theme.shouldApply = json.optBoolean("shouldApply", true);
        }
        return theme;
    }

    /**
     * Writes the same twelve keys fromJson reads, so a theme survives a round trip through both.
     * It also prints the JSON to standard error on every call.
     */
    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put("backgroundColor1", this.backgroundColor1);
        json.put("backgroundColor2", this.backgroundColor2);
        json.put("backgroundRoundedCorners", this.backgroundRoundedCorners);
        json.put("backgroundVisible", this.backgroundVisible);
        json.put("textAlignment", this.textAlignment);
        json.put("textPosition", this.textPosition);
        json.put("textColor", this.textColor);
        json.put("textVerticalOffset", this.textVerticalOffset);
        json.put("textHorizontalOffset", this.textHorizontalOffset);
        json.put("textFontFamily", this.textFontFamily);
        json.put("textSize", this.textSize);
        json.put("shouldApply", this.shouldApply);
        System.err.println("Button Theme JSON: " + json.toString());
        return json;
    }

    public final void setTextAlignment(int textAlignment) {
        this.textAlignment = textAlignment;
    }

    public final int getTextAlignment() {
        return this.textAlignment;
    }

    // Always stores 3 (bottom), whatever the argument.
    public final void setTextPosition(int textPosition) {
        this.textPosition = 3;
    }

    public final int getTextPosition() {
        return this.textPosition;
    }

    public final void setBackgroundColor1(int backgroundColor) {
        this.backgroundColor1 = backgroundColor;
    }

    public final int getBackgroundColor1() {
        return this.backgroundColor1;
    }

    public final void setBackgroundColor2(int backgroundColor) {
        this.backgroundColor2 = backgroundColor;
    }

    public final int getBackgroundColor2() {
        return this.backgroundColor2;
    }

    // Always enables rounded corners, whatever the argument.
    public final void setBackgroundRoundedCorners(boolean backgroundRoundedCorners) {
        this.backgroundRoundedCorners = true;
    }

    public final boolean isBackgroundRoundedCorners() {
        return this.backgroundRoundedCorners;
    }

    public final void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public final int getTextColor() {
        return this.textColor;
    }

    public final double getTextVerticalOffset() {
        return this.textVerticalOffset;
    }

    public final void setTextVerticalOffset(double textVerticalOffset) {
        this.textVerticalOffset = textVerticalOffset;
    }

    public final double getTextHorizontalOffset() {
        return this.textHorizontalOffset;
    }

    public final void setTextHorizontalOffset(double textHorizontalOffset) {
        this.textHorizontalOffset = textHorizontalOffset;
    }

    public final boolean isBackgroundVisible() {
        return this.backgroundVisible;
    }

    public final String getTextFontFamily() {
        return this.textFontFamily;
    }

    public final void setTextFontFamily(String textFontFamily) {
        this.textFontFamily = textFontFamily;
    }

    public final int getTextSize() {
        return this.textSize;
    }

    public final boolean isShouldApply() {
        return this.shouldApply;
    }

    /**
     * Gives the button this look, in the units TileView draws both with (colours as in applyTheme,
     * offsets in percent).
     */
    public final void applyTo(ButtonModel button) {
        // java.awt.Color(int) takes only the low 24 bits as RGB and makes the colour opaque, so
        // the alpha byte stored by getRGB is dropped; -1 becomes opaque white.
        button.setBackgroundColor(new java.awt.Color(this.backgroundColor1));
        button.setBackgroundEndColor(new java.awt.Color(this.backgroundColor2));
        button.setBackgroundTransparent(!this.backgroundVisible);
        button.setRoundedCorners(this.backgroundRoundedCorners);
        button.setTextColor(new java.awt.Color(this.textColor));
        button.setTextAlignment(this.textAlignment);
        button.setTextPosition(this.textPosition);
        // The int cast truncates toward zero, so an offset of 12.7 is passed as 12 and -0.5 as 0.
        button.setTextOffset((int) this.textVerticalOffset);
        button.setHorizontalTextOffset((int) this.textHorizontalOffset);
        button.setFontName(this.textFontFamily);
        button.setTextSize(this.textSize);
    }

    public final ColorPicker addBackgroundColor1Picker(VBox parent) {
        ColorPicker picker = createColorPickerRow(parent, Messages.get("General.background"));
        picker.setOnAction(event -> {
            // Skips the update when the picker has no value, so the stored colour is left
            // unchanged.
            if (picker.getValue() == null) {
                return;
            }
            // Stores the packed ARGB value; for example, pure red becomes 0xFFFF0000, which is
            // -65536.
            backgroundColor1 = ColorUtil.toAwtColor(picker.getValue()).getRGB();
            refreshPreview();
        });
        // Shows the stored colour after the handler is installed.
        picker.setValue(ColorUtil.toFxColor(backgroundColor1));
        return picker;
    }

    public final ColorPicker addBackgroundColor2Picker(VBox parent) {
        // An empty label lets this row sit under the first background row as its second colour.
        ColorPicker picker = createColorPickerRow(parent, "");
        picker.setOnAction(event -> {
            if (picker.getValue() == null) {
                return;
            }
            backgroundColor2 = ColorUtil.toAwtColor(picker.getValue()).getRGB();
            refreshPreview();
        });
        picker.setValue(ColorUtil.toFxColor(backgroundColor2));
        return picker;
    }

    /**
     * Shared layout for colour rows: label on the left, styled picker on the right, and a row
     * panelWidth wide with 20 px side margins. It adds the row to parent and returns the picker so
     * the caller can wire its handler and value.
     */
    private ColorPicker createColorPickerRow(Pane parent, String labelText) {
        BorderPane row = new BorderPane();
        Notification.setNodeWidth(row, this.panelWidth);
        Label label = new Label(labelText);
        label.getStyleClass().add("StandardLabel");
        row.setLeft(label);
        BorderPane.setMargin(label, new Insets(4.0, 10.0, 0.0, 0.0));
        ColorPicker picker = new ColorPicker();
        picker.setStyle("-fx-background-color: #2a2a2a;-fx-background-radius: 10 10 10 10;-fx-border-width: 1px;-fx-border-color: #666666;-fx-border-radius: 10;-fx-pref-height: 26px;-fx-font-size: 13px;-fx-text-fill: #ffffff;");
        Notification.setNodeWidth(picker, this.panelHeight);
        HBox.setMargin(picker, new Insets(2.0, 0.0, 0.0, 0.0));
        row.setRight(picker);
        parent.getChildren().add(row);
        VBox.setMargin(row, new Insets(0.0, 20.0, 0.0, 20.0));
        return picker;
    }

    public final ToggleSwitch addBackgroundVisibleToggle(VBox parent) {
        ToggleSwitch toggle = createToggleRow(parent, Messages.get("Slider.label_background_visibility"));
        // The listener writes the field and redraws; it replaces the no-op callback that
        // createToggleRow passes to the constructor.
        toggle.setListener(value -> {
            backgroundVisible = value;
            refreshPreview();
        });
        toggle.setSelected(backgroundVisible);
        return toggle;
    }

    public final ToggleSwitch addRoundedCornersToggle(VBox parent) {
        ToggleSwitch toggle = createToggleRow(parent, Messages.get("TouchObjectFrame.Checkbox_label_rounded_corner"));
        toggle.setListener(value -> {
            backgroundRoundedCorners = value;
            refreshPreview();
        });
        toggle.setSelected(backgroundRoundedCorners);
        return toggle;
    }

    private ToggleSwitch createToggleRow(Pane parent, String labelText) {
        BorderPane row = new BorderPane();
        Notification.setNodeWidth(row, this.panelWidth);
        Label label = new Label(labelText);
        label.getStyleClass().add("StandardLabel");
        row.setLeft(label);
        BorderPane.setMargin(label, new Insets(4.0, 10.0, 0.0, 0.0));
        // Passes an empty callback; callers attach the real handling later through setListener.
        ToggleSwitch toggle = new ToggleSwitch(value -> {
        });
        HBox.setMargin(toggle, new Insets(2.0, 0.0, 0.0, 0.0));
        row.setRight(toggle);
        parent.getChildren().add(row);
        VBox.setMargin(row, new Insets(0.0, 20.0, 0.0, 20.0));
        return toggle;
    }

    public final ColorPicker addTextColorPicker(VBox parent) {
        ColorPicker picker = createColorPickerRow(parent, Messages.get("PluginVisualsChangeAction.change_type_button_text_color"));
        picker.setOnAction(event -> {
            if (picker.getValue() == null) {
                return;
            }
            textColor = ColorUtil.toAwtColor(picker.getValue()).getRGB();
            refreshPreview();
        });
        picker.setValue(ColorUtil.toFxColor(textColor));
        return picker;
    }

    public final void addTextAlignmentCombo(VBox parent) {
        ArrayList<OptionItem> options = new ArrayList<>();
        options.add(new OptionItem(4, Messages.get("TextAlignment.left")));
        options.add(new OptionItem(5, Messages.get("TextAlignment.center")));
        options.add(new OptionItem(6, Messages.get("TextAlignment.right")));
        ComboBox<OptionItem> combo = createOptionComboRow(parent, Messages.get("Slider.label_text_alignment"), options, (observable, oldVal, newVal) -> {
            // The chosen id goes straight into textAlignment, which applyTo later passes to
            // ButtonModel unchanged.
            textAlignment = newVal.getItemId();
            refreshPreview();
        });
        // Setting a ComboBox value that is among its items also selects it, which fires the
        // listener above and calls refreshPreview. The preview must therefore exist by this point.
        combo.setValue(WindowUtil.findById(textAlignment, options));
    }

    public final void addTextPositionCombo(VBox parent) {
        ArrayList<OptionItem> options = new ArrayList<>();
        options.add(new OptionItem(1, Messages.get("TextAlignment.top")));
        options.add(new OptionItem(2, Messages.get("TextAlignment.middle")));
        options.add(new OptionItem(3, Messages.get("TextAlignment.bottom")));
        ComboBox<OptionItem> combo = createOptionComboRow(parent, Messages.get("Text.vertical_alignment"), options, (observable, oldVal, newVal) -> {
            // This writes the chosen id 1 to 3 directly to the field, without going through
            // setTextPosition.
            textPosition = newVal.getItemId();
            refreshPreview();
        });
        combo.setValue(WindowUtil.findById(textPosition, options));
    }

    /**
     * Like the other row builders, it adds the row to parent. The listener may be null, in which
     * case no selection handler is registered.
     */
    private ComboBox<OptionItem> createOptionComboRow(Pane parent, String labelText, ArrayList<OptionItem> options, ChangeListener<OptionItem> listener) {
        BorderPane row = new BorderPane();
        Notification.setNodeWidth(row, this.panelWidth);
        Label label = new Label(labelText);
        label.getStyleClass().add("StandardLabel");
        row.setLeft(label);
        BorderPane.setMargin(label, new Insets(4.0, 10.0, 0.0, 0.0));
        ComboBox<OptionItem> combo = new ComboBox<>();
        combo.getStyleClass().add("SettingsComboBox");
        combo.setCellFactory(c -> new ListCell<OptionItem>() {
            @Override
            protected void updateItem(OptionItem item, boolean empty) {
                super.updateItem(item, empty);
                if (empty || item == null) {
                    this.setText(null);
                    this.setStyle(null);
                } else {
                    this.setText(item.getText());
                    this.setStyle("-fx-background-color: #333333;");
                }
            }
        });
        Notification.setNodeWidth(combo, this.panelHeight);
        VBox.setMargin(row, new Insets(0.0, 20.0, 0.0, 20.0));
        // Items are added before the listener is attached. Filling the list does not change the
        // selection, so no handler runs here.
        combo.getItems().addAll(options);
        if (listener != null) {
            combo.getSelectionModel().selectedItemProperty().addListener(listener);
        }
        row.setRight(combo);
        parent.getChildren().add(row);
        return combo;
    }

    public final void addTextVerticalOffsetSlider(VBox parent) {
        NumberSpinner spinner = createSliderRow(parent, Messages.get("Global.text_vertical_offset"));
        spinner.setListener((value, type) -> {
            // Keeps the spinner's double value as is; applyTo truncates it to an int only when
            // copying it to a button.
            textVerticalOffset = value;
            refreshPreview();
        });
        // Shows the stored offset in the spinner after the listener is set.
        spinner.setValue(textVerticalOffset);
    }

    public final void addTextHorizontalOffsetSlider(VBox parent) {
        NumberSpinner spinner = createSliderRow(parent, Messages.get("Global.text_horizontal_offset"));
        spinner.setListener((value, type) -> {
            textHorizontalOffset = value;
            refreshPreview();
        });
        spinner.setValue(textHorizontalOffset);
    }

    private NumberSpinner createSliderRow(Pane parent, String labelText) {
        BorderPane row = new BorderPane();
        Notification.setNodeWidth(row, this.panelWidth);
        Label label = new Label(labelText);
        label.getStyleClass().add("StandardLabel");
        row.setLeft(label);
        BorderPane.setMargin(label, new Insets(4.0, 10.0, 0.0, 0.0));
        NumberSpinner spinner = new NumberSpinner(0, 50, 1, 4);
        spinner.applyStyles("#333333", "#666666");
        Notification.setNodeWidth(spinner, this.panelHeight);
        HBox.setMargin(spinner, new Insets(2.0, 0.0, 0.0, 0.0));
        row.setRight(spinner);
        parent.getChildren().add(row);
        VBox.setMargin(row, new Insets(0.0, 20.0, 0.0, 20.0));
        return spinner;
    }

    /**
     * Builds a panelHeight-square box (150 px) that centres a previewSize TileView (112 px). It
     * stores that view in this.preview and draws the current fields at once. Calling this again
     * replaces this.preview, so only the newest TileView is redrawn after that.
     */
    public final void addPreview(VBox parent) {
        BorderPane row = new BorderPane();
        Notification.setNodeWidth(row, this.panelWidth);
        Label label = new Label(Messages.get("General.preview"));
        label.getStyleClass().add("StandardLabel");
        row.setLeft(label);
        BorderPane.setMargin(label, new Insets(4.0, 10.0, 0.0, 0.0));
        StackPane previewPane = new StackPane();
        Notification.setNodeHeight(previewPane, this.panelHeight);
        Notification.setNodeWidth(previewPane, this.panelHeight);
        this.preview = new TileView();
        this.preview.setPrefSize(this.previewSize, this.previewSize);
        Notification.setNodeHeight(this.preview, this.previewSize);
        Notification.setNodeWidth(this.preview, this.previewSize);
        previewPane.getChildren().add(this.preview);
        row.setRight(previewPane);
        parent.getChildren().add(row);
        VBox.setMargin(row, new Insets(0.0, 20.0, 0.0, 20.0));
        refreshPreview();
    }

    private void refreshPreview() {
        // Hands the whole theme to the TileView, which reads the fields through this class's
        // getters at the 112 px preview size.
        this.preview.applyTheme(this, this.previewSize, this.previewSize);
    }

    public final void addFontCombo(VBox parent) {
        ComboBox<String> combo = createStringComboRow(parent, Messages.get("Global.font"), FontRegistry.getFontNames());
        combo.getSelectionModel().selectedItemProperty().addListener((observable, oldVal, newVal) -> {
            // Reads combo.getValue() rather than newVal. For a selection made from the list, the
            // two are the same item.
            textFontFamily = combo.getValue();
            refreshPreview();
        });
        // Selecting the stored family fires the listener above, which requires the preview to
        // exist.
        combo.setValue(textFontFamily);
    }

    public final void addTextSizeCombo(VBox parent) {
        ArrayList<String> sizes = new ArrayList<>();
        sizes.add("Auto");
        // Adds sizes 6 through 100 inclusive, which is 95 entries after "Auto".
        for (int i = 6; i < 101; ++i) {
            sizes.add(String.valueOf(i));
        }
        ComboBox<String> combo = createStringComboRow(parent, Messages.get("SettingsFrame.Label_text_size"), sizes);
        combo.getSelectionModel().selectedItemProperty().addListener((observable, oldVal, newVal) -> {
            // "Auto" maps to -1 and any other entry is parsed as an int; for example, "14" becomes
            // 14.
            int sz = newVal.contains("Auto") ? -1 : Integer.parseInt(newVal);
            textSize = sz;
            refreshPreview();
        });
        // Turns the stored size back into its list text: -1 shows as "Auto" and 14 as "14".
        combo.setValue(textSize == -1 ? "Auto" : String.valueOf(textSize));
    }

    /**
     * Unlike the option row, this sets no width on the combo and takes no listener; callers attach
     * their own listener after it returns.
     */
    private ComboBox<String> createStringComboRow(VBox parent, String labelText, ArrayList<String> options) {
        BorderPane row = new BorderPane();
        Notification.setNodeWidth(row, this.panelWidth);
        Label label = new Label(labelText);
        label.getStyleClass().add("StandardLabel");
        row.setLeft(label);
        BorderPane.setMargin(label, new Insets(4.0, 10.0, 0.0, 0.0));
        ComboBox<String> combo = new ComboBox<>();
        combo.getStyleClass().add("SettingsComboBox");
        combo.setCellFactory(c -> new ListCell<String>() {
            @Override
            protected void updateItem(String item, boolean empty) {
                super.updateItem(item, empty);
                if (empty || item == null) {
                    this.setText(null);
                    this.setStyle(null);
                } else {
                    this.setText(item);
                    this.setStyle("-fx-background-color: #333333;");
                }
            }
        });
        combo.getItems().addAll(options);
        row.setRight(combo);
        parent.getChildren().add(row);
        VBox.setMargin(row, new Insets(0.0, 20.0, 0.0, 20.0));
        return combo;
    }

    /**
     * This row is built inline rather than through createToggleRow.
     */
    public final ToggleSwitch addShouldApplyToggle(VBox parent) {
        BorderPane row = new BorderPane();
        Notification.setNodeWidth(row, this.panelWidth);
        Label label = new Label(Messages.get("PremadeControls.label_should_apply_for_this_theme"));
        label.getStyleClass().add("StandardLabel");
        row.setLeft(label);
        BorderPane.setMargin(label, new Insets(4.0, 10.0, 0.0, 0.0));
        // The constructor callback writes shouldApply directly and does not redraw the preview.
        ToggleSwitch toggle = new ToggleSwitch(value -> shouldApply = value);
        HBox.setMargin(toggle, new Insets(2.0, 0.0, 0.0, 0.0));
        row.setRight(toggle);
        parent.getChildren().add(row);
        VBox.setMargin(row, new Insets(0.0, 20.0, 0.0, 20.0));
        return toggle;
    }
}
