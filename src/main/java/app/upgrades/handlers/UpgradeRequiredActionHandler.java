package app.upgrades.handlers;

import app.core.action.BaseAction;
import app.core.log.Logger;
import app.core.model3.StringStore;

/**
 * Placeholder for an action that needs an upgrade the user does not own: it keeps its place on the
 * button and, when run, only reports that the upgrade is required. Not run on page load.
 */
public final class UpgradeRequiredActionHandler extends BaseAction {

    public static final String TYPE = "UPGRADE_REQUIRED_ACTION";

    public UpgradeRequiredActionHandler() {
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public void execute(StringStore kv) {
        Logger.getInstance().logWarning("Upgrades", "This needs an upgrade that is not active on the connected device.");
    }
}
