/*
 * Stores a random integer from an inclusive range into a custom state, or into the running flow's
 * store for ids containing "$local{", and builds the editor row for choosing the state and both
 * bounds. Each bound exists twice: as text that may hold variable references (startText, endText)
 * and as an int fallback (startValue, endValue). execute and getRawName resolve and parse the text
 * and write each success into the int fields, so a later call with blank text reuses the last
 * parsed number. toJsonObject and fromJson persist and restore both forms.
 */
package app.action.customstate;

import app.core.action.BaseAction;
import app.core.log.Logger;
import app.core.model3.StringStore;
import app.core.tagedit.DropdownField;
import app.core.tagedit.InsertTextField;
import app.core.tagedit.TagEditor;
import app.core.tagedit.ValueChangeListener;
import app.core.state.StateManager;
import app.core.utilities.Pref;
import app.core.theme.ColorScheme.ColorPalette;
import app.events2.ColorUtil;
import app.events2.VariableResolver;
import app.events2.WindowUtil;
import app.frames.Messages;
import app.values.ui.StateRegistry;
import app.mainwindow.MainStage;
import app.ui.popups.ValueSelector;

import java.awt.Color;
import java.util.HashSet;
import java.util.Random;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

public class RandomizeCustomStateAction extends BaseAction {

    /**
     * Context codes in which the action may be used, filled once in the static block with the same
     * four entries as the increment action.
     */
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    /**
     * No display name is kept alongside the id; the selector's label is looked up from the
     * registry when the pane is built.
     */
    private String stateId        = "";
    /**
     * Defaults 0 and 5 apply when no text is given and JSON sets neither kS nor kE; each
     * successful parse of the text overwrites them.
     */
    private int startValue        = 0;
    private int endValue          = 5;
    /**
     * Package-private text bounds written by the editors; null or blank means the matching int
     * field is used instead.
     */
    String startText = "";
    String endText = "";

    private TagEditor startPicker;
    private InsertTextField textField;
    private TagEditor endPicker;
    /**
     * Not added to the built pane in this class; dispose empties and releases it.
     */
    private ComboBox<String> comboBox = new ComboBox<>();
    private DropdownField stateSelector = null;

    public RandomizeCustomStateAction() {
        this.putAttribute("link_ref", "randomize_value");
    }

    @Override
    public final void dispose() {
        // The null check makes repeated dispose calls skip the box.
        if (this.comboBox != null) {
            this.comboBox.getItems().clear();
            this.comboBox.setCellFactory(null);
            this.comboBox = null;
        }

        super.dispose();
    }

    @Override
    public final boolean isEdit() {
        return false;
    }

    @Override
    public final void execute(StringStore store) {
        // Null or blank text keeps the stored int; a failed resolve or parse is logged and also
        // keeps it, since catching Exception covers NumberFormatException and anything
        // VariableResolver throws.
        if (startText != null && ! startText.isBlank()) {
            try {
                startValue = Integer.parseInt(VariableResolver.resolve(startText, store));
            } catch (Exception err) {
                Logger.getInstance().logError("Action Flow", "Could not convert the start value into a number. " + err.getMessage());
            }
        }
        if ( endText != null && ! endText.isBlank() ) {
            try {
                endValue = Integer.parseInt(VariableResolver.resolve(endText, store));
            }  catch (Exception err) {
                Logger.getInstance().logError("Action Flow", "Could not convert the end value into a number. " + err.getMessage());
            }
        }

        // Example: start 3 and end 7 give range 4, so nextInt(5) yields 0 to 4 and the result is 3
        // to 7 with both ends included.
        int range = endValue - startValue;
        Random random = new Random();

        // Rejects an end below the start, e.g. 5 .. 2 gives range -3 and range + 1 = -2, while
        // equal bounds give range 0 and always yield the start. nextInt needs a positive bound,
        // and a wrapped size is caught too: Integer.MIN_VALUE .. Integer.MAX_VALUE makes range + 1
        // equal 0.
        if (range + 1 <= 0) {
            Logger.getInstance().logError("Action Flow", "Could not randomize to value as the range is incorrect: "+ startValue + " .. " + endValue);
            return;
        }

        int randomNum = random.nextInt(range + 1) + startValue;

        // Every id without "$local{" goes to StateManager, with no lookup first as in the
        // increment action.
        if(this.stateId.contains("$local{")) {
            // local values live in the store of the running flow
            if ( store == null )
                store = new StringStore();
            // The number is stored under the full id, marker included.
            store.storeValue(this.stateId, new StringBuilder(String.valueOf(randomNum)).toString());
        } else{
            StateManager instance = StateManager.getInstance();
            String stateId = this.stateId;
            String newValue = new StringBuilder(String.valueOf(randomNum)).toString();
            instance.setValue(stateId, newValue, false);
        }
    }

    @Override
    public final String toJsonString() {
        return toJsonObject().toString();
    }

    @Override
    public final JSONObject toJsonObject() {
        // Both the numeric bounds (kS, kE) and their texts (kSS, kES) are written, so a load
        // restores the fallback ints alongside the text.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("KEY_TYPE", "RANDOM_CUSTOM_STATE_ACTION");
        jsonObject.put("kIEn", this.isEnabled());
        jsonObject.put("kSI", stateId);
        jsonObject.put("kE", endValue);
        jsonObject.put("kS", startValue);
        jsonObject.put("kSS", startText);
        jsonObject.put("kES", endText);
        return jsonObject;
    }
    @Override
    public final void fromJson(String json) {
        // Keys are applied only when present; kS and kE are read with getInt, while the texts keep
        // any variable references for execute to resolve.
        JSONObject dataObject = new JSONObject(json);
        if (dataObject.has("kSI")) {
            stateId = dataObject.getString("kSI");
        }
        if (dataObject.has("kS")) {
            startValue = dataObject.getInt("kS");
        }
        if (dataObject.has("kE")) {
            endValue = dataObject.getInt("kE");
        }
        if (dataObject.has("kSS")) {
            startText = dataObject.getString("kSS");
        }
        if (dataObject.has("kES")) {
            endText = dataObject.getString("kES");
        }
        if (dataObject.has("kIEn")) {
            this.setEnabled(dataObject.optBoolean("kIEn", true));
        }
    }

    @Override
    public final String getLegacyName() {
        // Joins both names, e.g. "[Randomize Custom State] Randomized Custom State from 1 to 6".
        return "["+getDisplayName()+"] "+getRawName();
    }

    @Override
    public final String getDisplayName() {
        return "Randomize Custom State" ;
    }

    @Override
    public final String getRawName() {
        // Resolves with no store and, on success, overwrites startValue and endValue, so building
        // the name changes the fallback bounds execute later uses; failures are logged just as in
        // execute.
        if (startText != null && ! startText.isBlank()) {
            try {
                startValue = Integer.parseInt(VariableResolver.resolve(startText, (StringStore) null));
            } catch (Exception err) {
                Logger.getInstance().logError("Action Flow", "Could not convert the start value into a number. " + err.getMessage());
            }
        }
        if ( endText != null && ! endText.isBlank() ) {
            try {
                endValue = Integer.parseInt(VariableResolver.resolve(endText, (StringStore) null));
            }  catch (Exception err) {
                Logger.getInstance().logError("Action Flow", "Could not convert the end value into a number. " + err.getMessage());
            }
        }
        return "Randomized Custom State from "+this.startValue+" to "+this.endValue;
    }

    @Override
    public final Color getThemeColor() {
        return ColorPalette.themeColor(1);
    }

    @Override
    public final Color getAccentColor() {
        return ColorPalette.accentColor(1);
    }

    public final String getStateId() {
        return this.stateId;
    }

    public final void setStateId(String stateId) {
        this.stateId = stateId;
    }

    private String getStartValueText() {
        // Prefers the text so variable references stay visible in the editor; with blank text and
        // the default startValue it returns "0".
        if (this.startText != null && ! this.startText.isBlank())
            return this.startText;
        return new StringBuilder(String.valueOf(this.startValue)).toString();
    }

    // visual represenation
    @Override
	public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {

        // COLORS
        String themeColor   = ColorUtil.toHex(ColorPalette.themeColor(1));
        String accentColor  = ColorUtil.toHex(ColorPalette.accentColor(1));

        // Built once and cached in container; later calls return the same pane and ignore the new
        // arguments.
        if (this.container == null) {
            this.container = new HBox(0);
            Label id = new Label( Messages.get("LogicRandomizeCustomState.id_prefix") );
            // Only this first label takes the left corner radii passed in, matching the right
            // radius on the last pane.
            id.setStyle("-fx-background-color: "+themeColor+";" +
                    "-fx-background-radius: "+radiusTopLeft+" 0 0 "+radiusBottomLeft+"; "+
                    "-fx-pref-height: 36px;" +
                    "-fx-padding: 0 0 0 20;"+
                    "-fx-text-fill: #ffffff;");
            this.container.getChildren().add(id);

                // --- state ID
                StackPane idPane = new StackPane();
                idPane.setStyle("-fx-background-color: "+themeColor+";" +
                        "\t-fx-pref-height: 36px;" +
                        "-fx-padding: 0 10 0 10;"+
                        "-fx-text-fill: #ffffff;");
                    // Each activation opens a new ValueSelector below the field, owned by the main
                    // stage; after a pick, updateLink refreshes the link for the new target.
                    this.stateSelector = new DropdownField((dropdown) -> {
                        String acc = ColorUtil.toHex(ColorPalette.themeColor(1));
                        String theme = ColorUtil.toHex(ColorPalette.accentColor(1));
                        // Choosing a state sets only the id. The label comes from the registry on
                        // the next build, through getValueName.
                        ValueSelector valueSelector = new ValueSelector(400,400, acc, theme, true, (node)-> {
                            String label = node.getState().getPrettyName();
                            String ref = node.getState().getId();

                            this.stateId = ref;
                            stateSelector.setText(label);

                            updateLink(this.link);
                        });
                        WindowUtil.positionBelow(valueSelector, stateSelector);
                        valueSelector.initOwner(MainStage.instance);
                        valueSelector.show();
                    });
                    this.stateSelector.setColors(accentColor, themeColor);
                    this.stateSelector.setText(StateRegistry.getInstance().getValueName(this.stateId));
                    // Deferred to a later FX pulse so the width is measured after the text is set
                    // and the field has joined its pane.
                    Platform.runLater(() -> this.stateSelector.updateWidth());
                idPane.getChildren().add(this.stateSelector);
            this.container.getChildren().add(idPane);

            Label startValue = new Label( Messages.get("LogicRandomizeCustomState.start_value_prefix") );
            startValue.setStyle("-fx-background-color: "+themeColor+";" +
                    "-fx-background-radius: 0 0 0 0; " +
                    "-fx-pref-height: 36px;" +
                    "-fx-padding: 0 0 0 0;"+
                    "-fx-text-fill: #ffffff;");
            this.container.getChildren().add(startValue);

                StackPane startValuePane = new StackPane();
                startValuePane.setStyle("-fx-background-color: "+themeColor+";" +
                        "-fx-pref-height: 36px;" +
                        "-fx-background-radius: 0 0 0 0;" +
                        "-fx-padding: 0 10 0 10;"+
                        "-fx-text-fill: #ffffff;");

                // The preference picks the editor for the start bound only; the end bound below
                // always gets a TagEditor.
                if (Pref.getInstance().isTagEditorEnabled()) {
                    this.startPicker = new TagEditor(new ValueChangeListener() {
                        @Override
                        public void onValueChanged(String newText) {
                            startText = newText;
                        }
                    });
                    this.startPicker.applyColors(accentColor, themeColor);
                    this.startPicker.setText(this.getStartValueText());

                    startValuePane.getChildren().add(this.startPicker);
                } else {
                    this.textField = new InsertTextField();
                    this.textField.setColors(accentColor, themeColor);
                    this.textField.setText(this.getStartValueText());
                    // Updates startText only on a real change, then resizes the field to fit.
                    this.textField.getTextField().textProperty().addListener((observable, oldValue, newValue) -> {
                        if (!oldValue.equals(newValue)) {
                            startText = newValue;
                            this.textField.resizeField();
                        }
                    });
                    Platform.runLater(() -> this.textField.resizeField());

                    startValuePane.getChildren().add(this.textField);
                }
            this.container.getChildren().add(startValuePane);

            Label endValue = new Label( Messages.get("LogicRandomizeCustomState.end_value_prefix") );
            endValue.setStyle("-fx-background-color: "+themeColor+";" +
                    "-fx-background-radius: 0 0 0 0; " +
                    "-fx-pref-height: 36px;" +
                    "-fx-padding: 0 0 0 0;"+
                    "-fx-text-fill: #ffffff;");

            this.container.getChildren().add(endValue);
                StackPane endValuePane = new StackPane();
                // Only this last pane rounds its right corners, closing the row opened by the
                // first label's left radii.
                endValuePane.setStyle("-fx-background-color: "+themeColor+";" +
                        "-fx-pref-height: 36px;" +
                        "-fx-background-radius: 0 10 10 0;" +
                        "-fx-padding: 0 10 0 10;"+
                        "-fx-text-fill: #ffffff;");


                    this.endPicker = new TagEditor(new ValueChangeListener() {
                        @Override
                        public void onValueChanged(String newText) {
                            endText = newText;
                        }
                    });
                    this.endPicker.applyColors(accentColor, themeColor);
                    // Shows endText when it is non-blank and the int endValue otherwise, e.g. "5"
                    // by default; the leading "" + turns either branch into a String.
                    this.endPicker.setText( "" + (this.endText == null || this.endText.isBlank()? this.endValue : this.endText) );
                    endValuePane.getChildren().add(this.endPicker);

                this.container.getChildren().add(endValuePane);
            // Six children in order: prefix label, selector pane, start label, start pane, end
            // label, end pane; each gets the same top and bottom margins.
            HBox.setMargin(this.container.getChildren().get(0), new Insets(marginTop,0,marginBottom,0));
            HBox.setMargin(this.container.getChildren().get(1), new Insets(marginTop,0,marginBottom,0));
            HBox.setMargin(this.container.getChildren().get(2), new Insets(marginTop,0,marginBottom,0));
            HBox.setMargin(this.container.getChildren().get(3), new Insets(marginTop,0,marginBottom,0));
            HBox.setMargin(this.container.getChildren().get(4), new Insets(marginTop,0,marginBottom,0));
            HBox.setMargin(this.container.getChildren().get(5), new Insets(marginTop,0,marginBottom,0));
        }
        return this.container;
    }

}
