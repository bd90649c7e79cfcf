/*
 * Applies a regular-expression replacement to the text of a chosen value. Property kS holds the
 * target as StateEntry JSON, kR holds the pattern and kV holds the replacement. execute parses the
 * target and resolves both texts against the supplied StringStore. It then rewrites either a local
 * value in that store (ids containing "$local{") or a global state through StateManager. buildPane
 * builds the editing row once and caches it, and its picker popup writes the chosen state back
 * into kS; getNodes, getState and setState read or replace kS.
 */
package app.action.customstate;

import app.core.text.OptionRow;
import app.core.action.BaseAction;
import app.core.log.Logger;
import app.core.model3.StringStore;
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

import java.util.HashSet;

import javafx.scene.layout.Pane;

public class ReplaceInStateAction extends BaseAction {

    public static String actionType = "LOGIC_REPLACE_IN_STATE_ACTION";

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

    /**
     * Created by buildPane and renamed by the popup callback, so it stays null until the pane has
     * been built.
     */
    private DropdownField statePicker = null;

    @SuppressWarnings("Duplicates")
    public ReplaceInStateAction() {
        putAttribute("kActionType", actionType);
        putAttribute("kName", "Replace In Global State");
        putAttribute("kMN", Messages.getString("TouchObjectFrame.MenuItem_replace_in_state"));
        putAttribute("kCI", 17003);

        putAttribute("kColorIndex", 1);
        putAttribute("kIsEvent", false);
        putAttribute("kIsEdit", false);
        putAttribute("kIsOnHoldReady", false);
        putAttribute("link_ref", "replace_in_value");

        // All three properties start as empty strings; kS holds no StateEntry JSON until a state
        // is picked in the pane or set through setState.
        setProperty("kS", "");
        setProperty("kR", "");
        setProperty("kV", "");
    }

    @Override
    public String getLabel() {
        // Placeholder kept when reading kS or its pretty name throws, since the catch below
        // swallows any exception.
        String writeTo = "[Value?]";
        try {
            StateEntry e = StateEntry.fromJson((String) getProperty("kS"));
            writeTo = e.getPrettyName();
        } catch (Exception ignored) {
        }

        String regex = (String) getProperty("kR");
        String value = (String) getProperty("kV");

        // With kR "\s+", kV "_" and a target named Counter this yields "[Replace In Global State]
        // '\s+' with '_' in Counter".
        return "[" + (String) getAttribute("kName") + "] '" + regex + "' with '" + value + "' in " + writeTo;
    }

    @Override
    public void execute(StringStore sourceStringStore) {
        StateEntry writeTo = null;
        try {
            writeTo = StateEntry.fromJson((String) getProperty("kS"));
        } catch (Exception ignored) {
            // Any failure to read the target ends the action here after logging, so writeTo is
            // non-null for the rest of the method.
            Logger.getInstance().logError("State System", "Cannot write url content to an not existing Value (01)");
            return;
        }

        String regex = (String) getProperty("kR");
        // Pattern and replacement are each passed through VariableResolver against the same store
        // before use.
        regex = VariableResolver.resolve(regex, sourceStringStore);

        String valueToSet = (String) getProperty("kV");
        valueToSet = VariableResolver.resolve(valueToSet, sourceStringStore);
        // Only the replacement has {tpnewline} turned into the platform line separator. Because
        // replaceAll is used, $n in it refers to a capture group, so pattern "(\d+)" with
        // replacement "#$1" turns "a12" into "a#12".
        valueToSet = valueToSet.replace("{tpnewline}", System.lineSeparator());

        try {
            // Ids containing "$local{" are read from and written to the passed store; every other
            // id goes through StateManager.
            if (writeTo.getId().contains("$local{")) {
                // A null store is swapped for a fresh one so the lookup does not dereference null;
                // the caller's reference is not changed by this reassignment.
                if (sourceStringStore == null) {
                    sourceStringStore = new StringStore();
                }
                String valueBefore = (String) sourceStringStore.getValue(writeTo.getId());
                // Errors from this step, such as a PatternSyntaxException for an invalid kR, fall
                // to the catch below, which logs the target id and writes nothing.
                String valueAfter = valueBefore.replaceAll(regex, valueToSet);

                sourceStringStore.storeValue(writeTo.getId(), valueAfter);
            } else {
                StateManager sm = StateManager.getInstance();

                String targetValue = (String) sm.getState(writeTo.getId()).getValue();
                targetValue = targetValue.replaceAll(regex, valueToSet);
                sm.setValue(writeTo.getId(), targetValue, false);
            }
        } catch (Exception ignored) {
            Logger.getInstance().logError("State System", "Could not find and replace in the state with ID : " + writeTo.getId());
        }
    }

    @Override
    public Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
        // The pane is built once and then reused, so later calls ignore the width, margin and
        // radius arguments.
        if (childPane != null) {
            return childPane;
        }

        StateEntry writeTo = null;
        try {
            writeTo = StateEntry.fromJson((String) getProperty("kS"));
        } catch (Exception ignored) {
        }

        childPane = new OptionRow(this);
        childPane.addLabelWithRadius(1, Messages.getString("LogicStateReplaceTextAction.replace_using_regex"));
        childPane.addTextField(2, (String) getProperty("kR"), v -> putProperty("kR", (String) v));
        childPane.addLabelWithRadius(2, Messages.getString("LogicStateReplaceTextAction.prefex_value"));

        System.err.println("[LOAD] - with: " + (String) getProperty("kV"));
        childPane.addTextField(2, (String) getProperty("kV"), v -> {
            putProperty("kV", (String) v);
            System.err.println("[SAVE] - with: " + (String) v);
        });
        childPane.addLabelWithRadius(2, Messages.getString("LogicStateReplaceTextAction.prefex_state"));

        String stateName = "";
        if (writeTo != null) {
            stateName = writeTo.getPrettyName();
        }

        // Clicking opens a ValueSelector colored from the palette entry for kColorIndex. Choosing
        // a node stores its state as JSON in kS and shows its pretty name on this button.
        statePicker = childPane.addActionButton(3, stateName, click-> {
            ReplaceInStateAction self = this;

            String bg = ColorUtil.toHex(ColorPalette.getBackground((int) self.getAttribute("kColorIndex")));
            String fg = ColorUtil.toHex(ColorPalette.getForeground((int) self.getAttribute("kColorIndex")));

            ValueSelector popup = new ValueSelector(400, 400, bg, fg, true, node -> {
                self.putProperty("kS", node.getState().toJson().toString());
                String name = node.getState().getPrettyName();
                statePicker.setText(name);

                // Re-applies the current enabled flag, leaving its value unchanged.
                self.setEnabled(self.isEnabled());
            });

            // Positionate
            WindowUtil.alignTo(popup, statePicker);
            popup.initOwner(MainStage.instance);
            popup.show();
        });

        return childPane;
    }

    /**
     * Returns true when kS names the given id, compared case-insensitively. It also returns true
     * when kS cannot be parsed or refreshState is null, because the resulting exception is caught
     * and answered with true.
     */
    public boolean getNodes(StateEntry refreshState) {
        StateEntry setState = null;
        try {
            setState = StateEntry.fromJson((String) getProperty("kS"));

            if (setState.getId().equalsIgnoreCase(refreshState.getId())) {
                return true;
            }
        } catch (Exception ig) {
            return true;
        }

        return false;
    }

    /**
     * Returns null rather than throwing when kS is empty or cannot be parsed.
     */
    public StateEntry getState() {
        try {
            return StateEntry.fromJson((String) getProperty("kS"));
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Replaces kS with the entry's JSON; a null argument throws a NullPointerException from the
     * toJson call.
     */
    public void setState(StateEntry newSetting) {
        putProperty("kS", newSetting.toJson().toString());
    }
}
