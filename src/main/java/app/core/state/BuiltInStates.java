package app.core.state;

import app.frames.Messages;

/**
 * The local values that a device's page change hands to the actions it runs: the new page's
 * name (file name without ".tml"), its path and the device's id. Like every local value they are
 * kept in the run's StringStore under their "$local{...}" id.
 */
public final class BuiltInStates {

    public static final StateInfo PAGE_NAME = local("$local{PageName}", "States.page_name");
    public static final StateInfo PAGE_PATH = local("$local{PagePath}", "States.page_path");
    public static final StateInfo DEVICE_ID = local("$local{DeviceId}", "States.device_id");

    private BuiltInStates() {
    }

    private static StateInfo local(String id, String labelKey) {
        StateInfo state = new StateInfo(id, Messages.getString(labelKey));
        state.type = 1;
        state.placeholder = id;
        return state;
    }
}
