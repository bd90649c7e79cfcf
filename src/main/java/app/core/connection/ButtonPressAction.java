package app.core.connection;

import app.core.action.BaseAction;
import app.core.log.Logger;
import app.core.model3.ActionContext;
import app.core.model3.ButtonModel;
import app.core.model3.Position;
import app.core.pages.ClipboardManager;
import app.core.text.PasteHost;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A button went down on the device (message BTND, details x/y): runs the button's press actions
 * on an executor thread, marks the button as held for WHILE HELD blocks and starts the hold action
 * (its onAttach runs until the button is released, see {@link ButtonUpdateAction}).
 */
public class ButtonPressAction extends Thread {
    private final JSONObject details;
    private final DeviceConnection device;

    public ButtonPressAction(JSONObject details, DeviceConnection device) {
        super("ButtonPress");
        setDaemon(true);
        this.details = details;
        this.device = device;
    }

    /** The pressed button on the device's current page, or null. */
    static ButtonModel findButton(JSONObject details, DeviceConnection device, ActionContext[] pageOut) {
        if (details == null || device == null || device.getCurrentPage() == null) {
            return null;
        }
        ActionContext page = ClipboardManager.getInstance().getPage(device.getCurrentPage());
        if (page == null) {
            return null;
        }
        pageOut[0] = page;
        int x = details.optInt("x", -1);
        int y = details.optInt("y", -1);
        if (x < 0 || y < 0 || x >= page.getColumnCount() || y >= page.getRowCount()) {
            return null;
        }
        return page.getButton(x, y);
    }

    @Override
    public void run() {
        ActionContext[] page = new ActionContext[1];
        ButtonModel button = findButton(details, device, page);
        if (button == null) {
            Logger.getInstance().logWarning("Actions", "Pressed button not found on page " + device.getCurrentPage());
            return;
        }
        Position position = new Position(details.optInt("x"), details.optInt("y"));
        PasteHost.setHeld(device, page[0].getPath(), button.getId(), true);
        ArrayList<BaseAction> actions = new ArrayList<>(button.getActions());
        new PasteHost(actions, new ArrayList<>(), page[0].getName(), position.toString(), button.getId(), device,
            page[0].getPath()).start();
        BaseAction hold = button.getHoldAction();
        if (hold != null && hold.isEnabled()) {
            // Blocks while the hold action repeats; ButtonUpdateAction's onDetach ends it.
            hold.onAttach();
        }
    }
}
