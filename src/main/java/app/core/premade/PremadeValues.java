package app.core.premade;

import app.state.model.StateEntry;

/**
 * What the user entered for a premade control: the state the control's actions work on (id, name,
 * default value) and the control settings (keep the hold action or not). Actions take it through
 * applyUserValues and the button through applyProfile.
 */
public final class PremadeValues extends StateEntry {

    /** The on/off choices of the premade dialog. */
    public static final class ControlSettings {

        private final boolean holdActionEnabled;

        public ControlSettings(boolean holdActionEnabled) {
            this.holdActionEnabled = holdActionEnabled;
        }

        public boolean isHoldActionEnabled() {
            return holdActionEnabled;
        }
    }

    private final ControlSettings settings;

    public PremadeValues(String stateId, String stateName, String defaultValue, ControlSettings settings) {
        super(stateId, stateName, defaultValue);
        this.settings = settings;
    }

    public ControlSettings getSettings() {
        return settings;
    }
}
