/*
 * Mutable state for a named item: its name, an enabled flag and a Position mode.
 */
package app.core.model3;

public final class ItemState {
    private String name;
    private Position mode;
    private boolean enabled;

    public ItemState() { this.mode = Position.UNSET.copy(); }

    public final String getName() {
        return name;
    }

    public final void setName(String s) {
        this.name=s;
    }

    public final Position getMode() {
        return mode;
    }

    public final void setMode(Position mode) {
        // Calls copyFrom on the held Position rather than reassigning the field, so mode keeps the
        // object made in the constructor.
        this.mode.copyFrom(mode);
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled=enabled;
    }
}
