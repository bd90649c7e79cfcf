/*
 * Pauses the running thread for a set time. The time is kept as text or an Integer under
 * "KEY_TIMER_VALUE", resolved against the variable store, parsed to an int, and scaled to
 * milliseconds by the unit code "TT" before WindowUtil.sleep runs. The "kTS" code is read only by
 * the summary name and the editor, not by execute. The editor pane is built once: a text field and
 * two combo boxes write their values back into the properties.
 */
package app.action.flow;

import app.core.log.Logger;
import app.core.model3.OptionItem;
import app.core.model3.StringStore;
import app.core.text.ValueChangeListener;
import app.core.action.ActionNodeBuilder;
import app.core.action.BaseAction;
import app.events2.VariableResolver;
import app.events2.WindowUtil;
import app.frames.Messages;

import java.util.ArrayList;
import java.util.HashSet;

import javafx.scene.Node;
import javafx.scene.layout.Pane;

public class TimerAction extends BaseAction {

    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

    static {
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    /**
     * Sets the initial values
     */
    public TimerAction() {
        super();

        // Type, name, color and behavior flags are attributes; the editable timer settings go in
        // properties below.
        putAttribute("kActionType", "TIMER_ACTION");
        putAttribute("kName", "Wait for");
        putAttribute("kCI", 12);
        putAttribute("kColorIndex", 0);
        putAttribute("kIsEvent", false);
        putAttribute("kIsEdit", false);
        putAttribute("kIsOnHoldReady", false);
        putAttribute("link_ref", "wait_for_timer");

        /**
         * The amount of time
         */
        putProperty("KEY_TIMER_VALUE", "100");
        /**
         * The time units
         */
        putProperty("TT", 0);
        /**
         * The system that the timer will use
         */
        putProperty("kTS", 1);
    }

    @Override
    public final String getNameOrEmpty() {
        String name = (String) getAttribute("kName");

        // An unparsable value shows as -1, e.g. "Wait for [-1 milliseconds] ".
        name += " [" + parseTimerValue(null) + " ";

        // The property is unboxed from Integer. For example, "100" with TT 1 and kTS 1 gives "Wait
        // for [100 seconds] using the default system ".
        switch ((int) getProperty("TT")) {
            case 1:
                name += "seconds] ";
                break;
            case 2:
                name += "minutes] ";
                break;
            default:
                name += "milliseconds] ";
                break;
        }

        // Codes other than 1 or 2 still build a name, ending in "unknown system <error> ".
        switch ((int) getProperty("kTS")) {
            case 1:
                name += "using the default system ";
                break;
            case 2:
                name += "using the experimental system ";
                break;
            default:
                name += "unknown system <error> ";
                break;
        }

        return name;
    }

    /**
     * Parses the timer value
     *
     * @param v the variable model
     * @return the parsed value
     */
    private int parseTimerValue(StringStore v) {
        String text = getTimerValueText();

        // Variable references in the text are replaced from the store before parsing.
        text = VariableResolver.resolve(text, v);

        int time;

        try {
            // Any parse failure, such as "abc" or "1.5", returns -1, which execute then rejects.
            time = Integer.parseInt(text);
        } catch (Exception ex) {
            return -1;
        }

        return time;
    }

    private String getTimerValueText() {
        Object object = getProperty("KEY_TIMER_VALUE");

        String text;

        // An Integer is turned into text; any other non-String type would fail the cast.
        if (object instanceof Integer) {
            text = object + "";
        } else {
            text = (String) object;
        }

        return text;
    }

    @Override
    public final void execute(StringStore v) {
        int timerValue = getTimerValueMillis(v);

        // Zero or negative totals, including the -1 parse failure, log an error instead of
        // sleeping.
        if (timerValue > 0) {
            WindowUtil.sleep(timerValue);
        } else {
            Logger.getInstance().logError("Actions", "The timer value is invalid. Failed to wait for given time.");
        }
    }

    public final int getTimerValueMillis(StringStore v) {
        int timerValue = parseTimerValue(v);

        // Scales to milliseconds, e.g. "5" with TT 2 gives 300000. The multiplication is int
        // arithmetic, so 40000 minutes gives 2,400,000,000, which wraps to -1,894,967,296 and is
        // then rejected by execute.
        switch ((int) getProperty("TT")) {
            case 1:
                timerValue *= 1000;
                break;
            case 2:
                timerValue *= 60000;
                break;
            default:

                break;
        }

        return timerValue;
    }

    @Override
    public final Node buildNode() {
        return new ActionNodeBuilder(this).addTitle().addDescription().build();
    }

    @Override
    public final Pane buildPane(int width, int marginTop, int marginBottom, int radiusTopLeft, int radiusBottomLeft) {
        final ArrayList<OptionItem> TIME_UNITS = new ArrayList<>();
        TIME_UNITS.add(new OptionItem(0, Messages.get("Time.milliseconds")));
        TIME_UNITS.add(new OptionItem(1, Messages.get("Time.seconds")));
        TIME_UNITS.add(new OptionItem(2, Messages.get("Time.minutes")));

        final ArrayList<OptionItem> SYSTEM_ITEMS = new ArrayList<>();
        SYSTEM_ITEMS.add(new OptionItem(1, Messages.get("TimerAction.system_item_default")));
        SYSTEM_ITEMS.add(new OptionItem(2, Messages.get("TimerAction.system_item_experimental")));

        // Once built, the pane is reused, and the option lists made above go unused on later
        // calls.
        if (childPane != null) return childPane;

        this.childPane = new app.core.text.OptionRow(this);

        childPane.addLabelStyled(1, Messages.get("TimerAction.label_wait_for"), true);
        // Edits are always stored back as String, whatever type the property held before.
        childPane.addTextField(2, getTimerValueText(), (ValueChangeListener) value -> setProperty("KEY_TIMER_VALUE", (String) value));

        // Preselects the item matching the current unit; an unknown code shows milliseconds. A
        // choice stores the item id (0, 1 or 2).
        childPane.addComboBox(2, switch ((int) getProperty("TT")) {
            case 1 -> new OptionItem(1, Messages.get("Time.seconds"));
            case 2 -> new OptionItem(2, Messages.get("Time.minutes"));
            default -> new OptionItem(0, Messages.get("Time.milliseconds"));
        }, TIME_UNITS, value -> setProperty("TT", ((OptionItem) value).getItemId()));

        childPane.addLabelStyled(2, Messages.get("TimerAction.label_using_timer_system"), true);

        // Any code other than 2 preselects the default system; choosing stores 1 or 2.
        childPane.addComboBox(3, switch ((int) getProperty("kTS")) {
            case 2 -> new OptionItem(2, Messages.get("TimerAction.system_item_experimental"));
            default -> new OptionItem(1, Messages.get("TimerAction.system_item_default"));
        }, SYSTEM_ITEMS, value -> setProperty("kTS", ((OptionItem) value).getItemId()));

        return childPane;
    }
}
