package app.actions.logic.flow;

import app.core.action.BaseAction;
import app.core.model3.StringStore;
import app.core.theme.ColorScheme;

import java.awt.Color;

/**
 * Start of a conditional block that is closed by END IF (with an optional ELSE), like IF state.
 * Subclasses decide the condition in {@link #matches(StringStore)}; execute() does nothing, the
 * executor evaluates the condition and skips the branch that does not apply.
 */
public abstract class LogicBranchAction extends BaseAction {

    /** True when the actions after this marker (up to ELSE or END IF) must run. */
    public abstract boolean matches(StringStore store);

    @Override
    public final void execute(StringStore store) {
    }

    @Override
    public Color getThemeColor() {
        return ColorScheme.getColor(0);
    }

    @Override
    public Color getAccentColor() {
        return ColorScheme.getAccent(0);
    }
}
