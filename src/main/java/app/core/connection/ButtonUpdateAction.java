package app.core.connection;

import app.core.action.BaseAction;
import app.core.model3.ActionContext;
import app.core.model3.ButtonModel;
import app.core.text.PasteHost;

import org.json.JSONObject;

/**
 * A button was released on the device (message BTNU, details x/y): ends its WHILE HELD blocks
 * and stops its hold action (onDetach).
 */
public class ButtonUpdateAction extends Thread {
    private final JSONObject details;
    private final DeviceConnection device;

    public ButtonUpdateAction(JSONObject details, DeviceConnection device) {
        super("ButtonRelease");
        setDaemon(true);
        this.details = details;
        this.device = device;
    }

    @Override
    public void run() {
        ActionContext[] page = new ActionContext[1];
        ButtonModel button = ButtonPressAction.findButton(details, device, page);
        if (button == null) {
            return;
        }
        PasteHost.setHeld(device, page[0].getPath(), button.getId(), false);
        BaseAction hold = button.getHoldAction();
        if (hold != null) {
            hold.onDetach();
        }
    }
}
