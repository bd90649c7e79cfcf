package app.upgrades;

/**
 * One upgrade (id 1 = Pro, 101, 201, 501, 601 = icon editor, 701 = multi device) of a connected
 * phone, switched on or off by the upgrade flags the phone reports. Off until the phone says so.
 */
public final class FeatureState {
    private final int id;
    private boolean enabled = false;

    public FeatureState(int id) {
        this.id = id;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    // The phone reports a single flag per upgrade, so these all read it.
    public boolean isUnlocked() {
        return isEnabled();
    }

    public boolean isActive() {
        return isEnabled();
    }

    public boolean isAvailable() {
        return isEnabled();
    }
}
