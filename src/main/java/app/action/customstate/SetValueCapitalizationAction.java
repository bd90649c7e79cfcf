/*
 * Changes the letter case of a chosen value's text according to an integer mode in kCT, with the
 * target StateEntry JSON in kS. execute reads the text from the StringStore for ids containing
 * "$local{" or from StateManager otherwise. It transforms the text with the selected mode and
 * passes it to writeValue, which picks the destination by the same "$local{" test. buildPane
 * caches a row holding the state picker and a combo box whose option ids are the kCT modes.
 */
package app.action.customstate;

import app.core.text.OptionRow;
import app.core.action.BaseAction;
import app.core.log.Logger;
import app.core.model3.OptionItem;
import app.core.model3.StringStore;
import app.core.state.StateManager;
import app.core.tagedit.DropdownField;
import app.core.theme.ColorScheme.ColorPalette;
import app.events2.ColorUtil;
import app.events2.TextItem;
import app.events2.WindowUtil;
import app.frames.Messages;
import app.mainwindow.MainStage;
import app.state.model.StateEntry;
import app.ui.popups.ValueSelector;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javafx.scene.layout.Pane;

public class SetValueCapitalizationAction extends BaseAction {

    public static String actionType = "VALUES_SET_CASE_ACTION";

    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    private DropdownField statePicker = null;

    public SetValueCapitalizationAction() {
        putAttribute("kActionType", actionType);
        putAttribute("kName", "Set Value Capitalization");
        putAttribute("kMN", Messages.getString("TouchObjectFrame.MenuItem_value_set_capitalization"));
        putAttribute("kCI", 17003);

        putAttribute("kColorIndex", 1);
        putAttribute("kIsEvent", false);
        putAttribute("kIsEdit", false);
        putAttribute("kIsOnHoldReady", false);
        putAttribute("link_ref", "values-text-capitalization");

        setProperty("kS", "");
        // kCT is an int whose default of 0 selects uppercase; the combo box in buildPane stores
        // option ids 0 to 3 here, matching the switch cases in execute.
        setProperty("kCT", 0);
    }

    @Override
    public void execute(StringStore sourceStringStore) {
        StateEntry targetState = null;
        try {
            targetState = StateEntry.fromJson((String) getProperty("kS"));
        } catch (Exception ignored) {
            Logger.getInstance().logError("State System", "Cannot change capitalization of an not " +
                    "existing Global State (01)");
            return;
        }

        // kCT must hold an Integer, because this cast sits outside any try block.
        int mode = (int) getProperty("kCT");

        String d = null;
        // Local ids are read from the passed store, with a fresh store taking the place of a null
        // one; the write below reuses that same store.
        if (targetState.getId().contains("$local{")) {
            if (sourceStringStore == null) {
                sourceStringStore = new StringStore();
            }
            d = sourceStringStore.getValue(targetState.getId());
        } else {
            // A global state that no longer exists stops the action with an error.
            var globalState = StateManager.getInstance().getState(targetState.getId());
            if (globalState == null) {
                Logger.getInstance().logError("State System", "Cannot change capitalization of an not " +
                        "existing Global State");
                return;
            }
            d = (String) globalState.getValue();
        }

        // Null, empty or whitespace-only text is skipped with a warning, so every switch case sees
        // at least one non-blank character.
        if (d != null && !d.isBlank()) {
            switch (mode) {
                // The argument-less toUpperCase and toLowerCase follow the default locale, so
                // results can differ between locales, for example for the letter i under Turkish
                // rules.
                case 0:
                    // Uppercase
                    d = d.toUpperCase();
                    break;
                case 1:
                    // lowercase
                    d = d.toLowerCase();
                    break;
                case 2:
                    // Capitalized
                    String input = d;
                    if(input == null || input.length() == 0) {
                        d = input;
                    } else {
                        // Only the first character is upper-cased and the rest lower-cased, so
                        // "hELLO wORLD" becomes "Hello world". A leading space stays first, so "
                        // aBC" becomes " abc".
                        d = Character.toUpperCase(input.charAt(0)) + input.substring(1).toLowerCase();
                    }
                    break;
                case 3:
                    // Each word
                    d = TextItem.toTitleCase(d);
                    break;
                default:
                    // An unknown mode logs an error and returns before anything is written.
                    Logger.getInstance().logError("Values", "Could not capitalize the Value as an unknown type was selected.");
                    return;
            }

            writeValue(targetState.getId(), d, sourceStringStore);
        } else {
            Logger.getInstance().logWarning("Values", "Could not capitalize the Value as the Value seems to be empty. Skipping action.");
        }
    }

    /**
     * Writes global ids through StateManager and "$local{" ids into the store, so the value goes
     * back to where execute read it from.
     */
    private static void writeValue(String key, String valueToWrite, StringStore sourceStringStore) {
        if (!key.contains("$local{")) {
            StateManager.getInstance().setValue(key, valueToWrite, false);
        } else {
            if (sourceStringStore == null) {
                sourceStringStore = new StringStore();
            }

            sourceStringStore.storeValue(key, valueToWrite);
        }
    }

    @Override
    public Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
        // The pane is built once and then reused, so later calls ignore the size and margin
        // arguments.
        if (childPane != null) {
            return childPane;
        }

        StateEntry targetState = null;
        try {
            targetState = StateEntry.fromJson((String) getProperty("kS"));
        } catch (Exception ignored) {
        }

        childPane = new OptionRow(this);
        childPane.addLabelWithRadius(1, Messages.getString("SetCaseOfValueAction.label_set_capitalization_of_value"));

        String stateName = "";
        if (targetState != null) {
            stateName = targetState.getPrettyName();
        }

        // Clicking opens a ValueSelector in the palette colors for kColorIndex. Choosing a node
        // stores its state JSON in kS and renames the button.
        statePicker = childPane.addActionButton(2, stateName, click-> {
            SetValueCapitalizationAction self = this;

            String bg = ColorUtil.toHex(ColorPalette.getBackground((int) self.getAttribute("kColorIndex")));
            String fg = ColorUtil.toHex(ColorPalette.getForeground((int) self.getAttribute("kColorIndex")));

            ValueSelector popup = new ValueSelector(400, 400, bg, fg, true, node -> {
                self.putProperty("kS", node.getState().toJson().toString());
                String name = node.getState().getPrettyName();
                statePicker.setText(name);

                self.setEnabled(self.isEnabled());
            });

            // Positionate
            WindowUtil.alignTo(popup, statePicker);
            popup.initOwner(MainStage.instance);
            popup.show();
        });

        childPane.addLabelWithRadius(2, Messages.getString("General.to"));

        // Some dropdown options
        ArrayList<OptionItem> selectableValues = new ArrayList<>();
        // Each option id must equal the kCT mode handled by the matching case in execute.
        selectableValues.add(new OptionItem(0, Messages.getString("SetCaseOfValueAction.option_uppercase")));
        selectableValues.add(new OptionItem(1, Messages.getString("SetCaseOfValueAction.option_lowercase")));
        selectableValues.add(new OptionItem(2, Messages.getString("SetCaseOfValueAction.option_capitalize_first_character")));
        selectableValues.add(new OptionItem(3, Messages.getString("SetCaseOfValueAction.option_capitalize_each_word")));

        // The initial selection is found by the current kCT id; picking an option stores its item
        // id back into kCT.
        childPane.addComboBox(3, OptionItem.findById((int) getProperty("kCT"), selectableValues), selectableValues, v -> {
            this.putProperty("kCT", ((OptionItem) v).getItemId());
        });

        return childPane;
    }

    /**
     * Returns null rather than throwing when kS is empty or unparsable.
     */
    public StateEntry getState() {
        try {
            return StateEntry.fromJson((String) getProperty("kS"));
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Replaces kS with the entry's JSON; a null argument throws a NullPointerException.
     */
    public void setState(StateEntry newSetting) {
        putProperty("kS", newSetting.toJson().toString());
    }
}
