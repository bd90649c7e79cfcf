/*
 * Rounds the numeric text of a chosen value to a configured number of decimal places. Property kSd
 * holds the target as StateEntry JSON and kT holds the decimal count as text. execute resolves and
 * parses kT, then looks up a global state through StateManager first and falls back to a local
 * value in the StringStore when the id contains "$local{". buildPane caches one editing row whose
 * picker popup writes the chosen state into kSd, and getNodes, getState and setState read or
 * replace kSd.
 */
package app.action.customstate;

import app.core.text.OptionRow;
import app.core.action.BaseAction;
import app.core.log.Logger;
import app.core.model3.StringStore;
import app.core.state.State;
import app.core.state.StateManager;
import app.core.tagedit.DropdownField;
import app.core.theme.ColorScheme.ColorPalette;
import app.events2.ColorUtil;
import app.events2.VariableResolver;
import app.events2.WindowUtil;
import app.frames.Messages;
import app.mainwindow.MainStage;
import app.state.model.StateEntry;
import app.ui.popups.ValueSelector;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashSet;

import javafx.scene.layout.Pane;

public class RoundNumberAction extends BaseAction {

    public static String actionType = "VALUES_MANIPULATION_ROUND_NUMBER_ACTION";

    /**
     * Filled once by the static block with the codes 0, 1, 4 and 5.
     */
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    private DropdownField statePicker = null;

    public RoundNumberAction() {
        putAttribute("kActionType", actionType);
        putAttribute("kName", "Round number");
        putAttribute("kMN", Messages.getString("TouchObjectFrame.MenuItem_value_round"));
        putAttribute("kCI", 17004);

        putAttribute("kColorIndex", 1);
        putAttribute("kIsEvent", false);
        putAttribute("kIsEdit", false);
        putAttribute("kIsOnHoldReady", false);
        putAttribute("link_ref", "states-round-value");

        // Both properties start empty; kT keeps the decimal count as text, which execute passes
        // through VariableResolver and parses on every run.
        setProperty("kSd", "");
        setProperty("kT", "");
    }

    @Override
    public void execute(StringStore sourceStringStore) {
        StateEntry targetState = null;
        try {
            targetState = StateEntry.fromJson((String) getProperty("kSd"));
        } catch (Exception ignored) {
            Logger.getInstance().logError("State System", "Cannot round Value, destination " +
                    "Value cannot be referenced (01)");
            return;
        }

        String decimals = (String) getProperty("kT");
        decimals = VariableResolver.resolve(decimals, sourceStringStore);

        int numberDecimals = 0;
        try {
            // parseInt accepts negative counts but rejects text such as "2.0" or " 2", which logs
            // and ends the action. A count of -1 rounds to tens, so 1234.5 becomes 1230.
            numberDecimals = Integer.parseInt(decimals);
        } catch (Exception e) {
            Logger.getInstance().logError("State System", "Cannot round Value, given " +
                    "decimal count is not a number");
            return;
        }

        // Check if state exists
        State s = StateManager.getInstance().getState(targetState.getId());
        // The global lookup comes first, so an id known to StateManager is rounded there even if
        // it contains "$local{".
        if (s != null) {
            String old = (String) s.getValue();
            BigDecimal newDecimal;
            try {
                // Commas become dots, so "3,14159" parses, but "1,234.5" becomes "1.234.5" and
                // fails. BigDecimal.valueOf uses the double's shortest decimal form, so "2.675"
                // rounded to 2 places gives 2.68. A null value also lands in the catch below.
                double doubleVal = Double.parseDouble(old.replace(",", "."));
                BigDecimal decimal = BigDecimal.valueOf(doubleVal);
                newDecimal = decimal.setScale(numberDecimals, RoundingMode.HALF_UP);
            } catch (Exception ex) {
                Logger.getInstance().logError("State System", "Could not parse the Value as a number");
                return;
            }
            // toPlainString avoids exponent notation, so 1E+3 is written as 1000. The requested
            // scale is kept, so "3" rounded to 2 places is stored as "3.00".
            String newValue = newDecimal.toPlainString().trim();
            StateManager.getInstance().setValue(targetState.getId(), newValue, false);
        } else if (targetState.getId().contains("$local{")) {
            String value;
            // A null store is swapped for a fresh one so the read below does not dereference null;
            // the caller's reference is not changed by this reassignment.
            if (sourceStringStore == null) {
                sourceStringStore = new StringStore();
            }

            value = sourceStringStore.getValue(targetState.getId());

            BigDecimal newDecimal;
            try {
                double doubleVal = Double.parseDouble(value.replace(",", "."));
                BigDecimal decimal = BigDecimal.valueOf(doubleVal);
                newDecimal = decimal.setScale(numberDecimals, RoundingMode.HALF_UP);
            } catch (Exception ex) {
                Logger.getInstance().logError("State System", "Could not parse the Value as a number");
                return;
            }
            String newValue = newDecimal.toPlainString().trim();
            sourceStringStore.storeValue(targetState.getId(), newValue);
        } else {
            // Neither a global state nor a local id matched, so nothing is written.
            Logger.getInstance().logError("Logic", "Could not trim Value as the id did not exist.");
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
            targetState = StateEntry.fromJson((String) getProperty("kSd"));
        } catch (Exception ignored) {
        }

        childPane = new OptionRow(this);
        childPane.addLabelWithRadius(1, Messages.getString("NumberManipulationRoundAction.label_round_value"));

        String stateName = "";
        if (targetState != null) {
            stateName = targetState.getPrettyName();
        }

        // Clicking opens a ValueSelector colored from the palette entry for kColorIndex. Choosing
        // a node stores its state JSON in kSd and shows its pretty name on the button.
        statePicker = childPane.addActionButton(2, stateName, click-> {
            RoundNumberAction self = this;

            String bg = ColorUtil.toHex(ColorPalette.getBackground((int) self.getAttribute("kColorIndex")));
            String fg = ColorUtil.toHex(ColorPalette.getForeground((int) self.getAttribute("kColorIndex")));

            ValueSelector popup = new ValueSelector(400, 400, bg, fg, true, node -> {
                self.putProperty("kSd", node.getState().toJson().toString());
                String name = node.getState().getPrettyName();
                statePicker.setText(name);

                self.setEnabled(self.isEnabled());
            });

            // Positionate
            WindowUtil.alignTo(popup, statePicker);
            popup.initOwner(MainStage.instance);
            popup.show();
        });
        childPane.addLabelWithRadius(2, Messages.getString("NumberManipulationRoundAction.label_with_decimals"));
        // The decimal count is stored exactly as typed; it is only checked when execute parses it.
        childPane.addTextField(3, (String) getProperty("kT"), v -> putProperty("kT", (String) v));

        return childPane;
    }

    /**
     * Returns true when kSd names the given id, compared case-insensitively, or when kSd cannot be
     * parsed or refreshState is null.
     */
    public boolean getNodes(StateEntry refreshState) {
        StateEntry setState;
        try {
            setState = StateEntry.fromJson((String) getProperty("kSd"));

            if (setState.getId().equalsIgnoreCase(refreshState.getId())) {
                return true;
            }
        } catch (Exception ig) {
            return true;
        }

        return false;
    }

    /**
     * Returns null rather than throwing when kSd is empty or unparsable.
     */
    public StateEntry getState() {
        try {
            return StateEntry.fromJson((String) getProperty("kSd"));
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Replaces kSd with the entry's JSON; a null argument throws a NullPointerException.
     */
    public void setState(StateEntry newSetting) {
        putProperty("kSd", newSetting.toJson().toString());
    }
}
