package app.core.triggers.obs;

import app.core.model.Option;
import app.core.model3.Position;

/**
 * Trigger message: the on/off state of a button changed on a device. OnButtonChangeEvent tests it.
 * It shares its name, not its members, with app.core.state.ObsStateTrigger (a state's new value):
 * its getState() is the button's new on/off state.
 */
public class ObsStateTrigger extends Option {

    private final Position position;
    private final String deviceId;
    private final boolean state;

    public ObsStateTrigger(Position position, String deviceId, boolean state) {
        this.position = position;
        this.deviceId = deviceId;
        this.state = state;
    }

    public final Position getPosition() {
        return position;
    }

    public final String getDeviceId() {
        return deviceId;
    }

    /** True for on. */
    public final boolean getState() {
        return state;
    }
}
