/*
 * Adds an integer amount to the current value of a custom state, or to a local value held in the
 * running flow's store, and builds the editor row used to pick the state and type the amount. The
 * amount is kept as text and is only resolved through VariableResolver and parsed when execute
 * runs, so it may hold variable references. The state id, its display name and the amount text are
 * shared fields: the editor writes them, toJsonObject and fromJson persist them, and execute reads
 * them. A state known to StateManager is used first, and ids containing "$local{" fall back to the
 * store.
 */
package app.action.customstate;

import app.core.action.BaseAction;
import app.core.connection.LicenseManager;
import app.core.log.Logger;
import app.core.model3.StringStore;
import app.core.tagedit.DropdownField;
import app.core.tagedit.InsertTextField;
import app.core.tagedit.TagEditor;
import app.core.tagedit.ValueChangeListener;
import app.core.state.State;
import app.core.state.StateManager;
import app.core.utilities.Pref;
import app.core.theme.ColorScheme.ColorPalette;
import app.events2.ColorUtil;
import app.events2.VariableResolver;
import app.events2.WindowUtil;
import app.frames.Messages;
import app.values.ui.StateRegistry;
import app.mainwindow.MainStage;
import app.state.model.StateEntry;
import app.ui.popups.ValueSelector;

import java.awt.Color;
import java.util.HashSet;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.json.JSONObject;

public class IncrementCustomStateAction extends BaseAction {

    /**
     * Integer codes of the contexts this action may be used in, filled once by the static block
     * below.
     */
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    /**
     * Id of the target state, empty until chosen in the selector or read from JSON; execute looks
     * it up in StateManager first and otherwise treats ids containing "$local{" as store keys.
     */
    private String stateId             = "";
    /**
     * Amount as raw text, possibly with variable references; it is resolved and parsed only at
     * execute time, so a non-number is kept here and only rejected then.
     */
    private String incrementAmount     = "";
    /**
     * Label shown in the selector and in getLegacyName; it is set by the selector callback,
     * fromJson or refreshStateName and is not recomputed from stateId on its own.
     */
    private String stateDisplayName    = "";
    private TagEditor valuePicker;
    private InsertTextField textField;

    /**
     * Not added to the built pane in this class; dispose empties and releases it.
     */
    private ComboBox<String> comboBox = new ComboBox<>();
    /**
     * Created by buildPane; activating it opens a ValueSelector whose choice writes stateId and
     * stateDisplayName.
     */
    private DropdownField stateSelector = null;

    public IncrementCustomStateAction() {
        // Every instance carries "increment_value" as its link_ref attribute from construction on.
        this.putAttribute("link_ref", "increment_value");
    }
    @Override
    public final boolean isEdit() {
        return false;
    }

    @Override
    public final void dispose() {
        // The null check lets dispose run more than once; items and cell factory are cleared
        // before the reference is dropped and BaseAction's own cleanup runs.
        if (this.comboBox != null) {
            this.comboBox.getItems().clear();
            this.comboBox.setCellFactory(null);
            this.comboBox = null;
        }

        super.dispose();
    }

    @Override
    public final void execute(StringStore store) {
        // Without the feature the action stops before any parsing, so neither a state nor the
        // store is touched.
        if (! LicenseManager.getInstance().isFeatureEnabled()) {
            Logger.getInstance().logError("Logic", "Values cannot be used when using the free base version of Touch Portal. To be able to use the custom states, get the Pro upgrade. If Pro Upgrade activated, press the refresh button on your mobile device to sync information.");
            return;
        }
        // Both start at 0, so a failed parse below is logged and the sum still runs with 0 in its
        // place; an amount of "abc" therefore writes back the current value unchanged.
        int incrementAmount = 0;
        int currentValue = 0;
        try {
            // Resolution runs before parsing so references in the amount are replaced first; a
            // result such as "2.5" still fails Integer.parseInt.
            incrementAmount = Integer.parseInt(VariableResolver.resolve(this.incrementAmount, store));
        } catch (NumberFormatException e) {
            Logger.getInstance().logError("Logic", "Values cannot be incremented by anything other than a integer number.");
        }
        State state = null;
        // A state registered in StateManager wins over the local branch even when its id also
        // contains "$local{".
        if ((state = StateManager.getInstance().getState(this.stateId)) != null ) {
            // The cast requires the state's value to be a String.
            String value = (String)state.getValue();
            try {
                currentValue = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                Logger.getInstance().logError("Logic", "Values cannot be incremented if the current value is not an integer number. ("+value+")");
            }

            StateManager instance = StateManager.getInstance();
            String stateId = this.stateId;
            // Worked case: a stored "7" plus an amount of "3" gives "10"; the int sum wraps, so
            // 2147483647 plus 1 gives "-2147483648".
            String newValue = new StringBuilder(String.valueOf(currentValue + incrementAmount)).toString();
            instance.setValue(stateId, newValue, false);
        } else if(this.stateId.contains("$local{")){
            // local values live in the store of the running flow
            if ( store == null )
                store = new StringStore();

            // The local value is read by the full id, marker included, and written back under that
            // same key.
            String value = store.getValue(this.stateId);
            try {
                currentValue = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                Logger.getInstance().logError("Logic", "Values cannot be incremented if the current value is not an integer number. ("+value+")");
            }

            store.storeValue(this.stateId, new StringBuilder(String.valueOf(currentValue + incrementAmount)).toString());
        } else
            Logger.getInstance().logError("Logic", "Could not increment Value as the id did not exist.");
    }

    @Override
    public final String toJsonString() {
        // Goes through toJsonObject so both forms carry the same keys.
        return toJsonObject().toString();
    }

    @Override
    public final JSONObject toJsonObject() {
        // Short keys are kSI for the state id, kPN for the display name, kSV for the amount text
        // and kIEn for the enabled flag; the amount stays text so variable references survive a
        // save and load.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("KEY_TYPE", "INCREMENT_CUSTOM_STATE_ACTION");
        jsonObject.put("kIEn", this.isEnabled());
        jsonObject.put("kSI", stateId);
        jsonObject.put("kPN", stateDisplayName);
        jsonObject.put("kSV", incrementAmount);
        return jsonObject;
    }

    @Override
    public final void fromJson(String json) {
        // Each key is applied only when present, so missing keys keep the current field values and
        // an absent kIEn leaves the enabled flag as it was.
        JSONObject jsonObject = new JSONObject(json);
        if (jsonObject.has("kSI")) {
            stateId = jsonObject.getString("kSI");
        }
        if (jsonObject.has("kSV")) {
            incrementAmount = jsonObject.getString("kSV");
        }
        if (jsonObject.has("kPN")) {
            stateDisplayName = jsonObject.getString("kPN");
        }
        if (jsonObject.has("kIEn")) {
            this.setEnabled(jsonObject.optBoolean("kIEn", true));
        }
    }

    @Override
    public final String getLegacyName() {
        // Example: display name "Counter" and amount "5" give "Increment Value 'Counter' with 5".
        return "Increment Value '"+stateDisplayName+"' with "+incrementAmount;
    }

    @Override
    public final String getDisplayName() {
        return "Increment Custom State" ;
    }

    @Override
    public final String getRawName() {
        return "state error";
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

    public final void setIncrementAmount(String incrementAmount) {
        this.incrementAmount = incrementAmount;
    }


    public final void setStateDisplayName(String stateDisplayName) {
        this.stateDisplayName = stateDisplayName;
    }
    @Override
    public final boolean shouldHideLink() {
        // Any false here keeps the link shown; only an integer amount, a non-blank id and amount,
        // and a licence let BaseAction decide. A null amount fails at this first check, since
        // Integer.parseInt(null) throws NumberFormatException, and an amount holding a variable
        // reference counts as non-integer.
        try { Integer.parseInt(incrementAmount);} catch (NumberFormatException e) { return false; }
        if (this.stateId == null || this.stateId.trim().isEmpty() ||
            this.incrementAmount == null || this.incrementAmount.trim().isEmpty()) return false;
        if (!LicenseManager.getInstance().isLicensed()) return false;
        return super.shouldHideLink();
    }


    public final void refreshStateName () {
        // When the registry has no entry for the id, the old display name is kept.
        StateEntry entry = StateRegistry.getInstance().findValue(this.stateId);
        if (entry != null) {
            this.stateDisplayName = entry.getPrettyName();
        }
    }

    // visual represenation
    @Override
	public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {

        // COLORS
        String themeColor   = ColorUtil.toHex(ColorPalette.themeColor(1));
        String accentColor  = ColorUtil.toHex(ColorPalette.accentColor(1));

        // The pane is built once and cached in container; later calls return it unchanged and
        // ignore new widths, margins, radii and colours.
        if (this.container == null) {
            this.container = new HBox(0);

            Label id = new Label( Messages.get("LogicIncrementCustomState.id_prefix") );
            // Only this first label takes the left corner radii passed in, so together with the
            // right radius on the last pane the row reads as one rounded bar.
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
                    // stage; a pick updates id, name and field text, then updateLink refreshes the
                    // link for the new target.
                    this.stateSelector = new DropdownField((dropdown) -> {
                        String acc = ColorUtil.toHex(ColorPalette.themeColor(1));
                        String theme = ColorUtil.toHex(ColorPalette.accentColor(1));
                        ValueSelector valueSelector = new ValueSelector(400,400, acc, theme, true, (node)-> {
                            String label = node.getState().getPrettyName();
                            String ref = node.getState().getId();

                            this.stateId = ref;
                            this.stateDisplayName = label;
                            stateSelector.setText(label);

                            updateLink(this.link);
                        });
                        WindowUtil.positionBelow(valueSelector, stateSelector);
                        valueSelector.initOwner(MainStage.instance);
                        valueSelector.show();
                    });
                    this.stateSelector.setColors(accentColor, themeColor);
                    this.stateSelector.setText(this.stateDisplayName);
                    // Deferred to a later FX pulse so the width is measured after the text set
                    // above and after the field has joined its pane.
                    Platform.runLater(() -> this.stateSelector.updateWidth());
                idPane.getChildren().add(this.stateSelector);
            this.container.getChildren().add(idPane);


            Label value = new Label( Messages.get("LogicIncrementCustomState.value_prefix") );
            value.setStyle("-fx-background-color: "+themeColor+";" +
                    "-fx-pref-height: 36px;" +
                    "-fx-padding: 0 20 0 0;"+
                    "-fx-text-fill: #ffffff;");

                StackPane customValuePane = new StackPane();
                customValuePane.setStyle("-fx-background-color: "+themeColor+";" +
                        "-fx-pref-height: 36px;" +
                        "-fx-background-radius: 0 10 10 0;"+
                        "-fx-padding: 0 10 0 10;"+
                        "-fx-text-fill: #ffffff;");

                // The preference is read only at build time, so the cached pane keeps whichever
                // editor was chosen when it was first built.
                if (Pref.getInstance().isTagEditorEnabled()) {
                    this.valuePicker = new TagEditor(new ValueChangeListener() {
                        @Override
                        public void onValueChanged(String newText) {
                            setIncrementAmount(newText);
                        }
                    });
                    this.valuePicker.applyColors(accentColor, themeColor);
                    this.valuePicker.setText(this.incrementAmount);

                    customValuePane.getChildren().add(this.valuePicker);
                } else {
                    this.textField = new InsertTextField();
                    this.textField.setColors(accentColor, themeColor);
                    this.textField.setText(this.incrementAmount);
                    this.textField.getTextField().textProperty().addListener((observable, oldValue, newValue) -> {
                        // Writes the amount only on an actual change, then resizes the field to
                        // its new text.
                        if (!oldValue.equals(newValue)) {
                            this.incrementAmount = newValue;
                            this.textField.resizeField();
                        }
                    });
                    Platform.runLater(() -> this.textField.resizeField());

                    customValuePane.getChildren().add(this.textField);
                }
            this.container.getChildren().add(value);
            this.container.getChildren().add(customValuePane);
            // Children in order are prefix label, selector pane, value label and value pane, so
            // indices 0 to 3 give all four the same vertical margins.
            HBox.setMargin(this.container.getChildren().get(0), new Insets(marginTop,0,marginBottom,0));
            HBox.setMargin(this.container.getChildren().get(1), new Insets(marginTop,0,marginBottom,0));
            HBox.setMargin(this.container.getChildren().get(2), new Insets(marginTop,0,marginBottom,0));
            HBox.setMargin(this.container.getChildren().get(3), new Insets(marginTop,0,marginBottom,0));
        }
        return this.container;
    }

}
