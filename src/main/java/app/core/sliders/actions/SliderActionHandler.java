package app.core.sliders.actions;

import app.core.action.BaseAction;
import app.core.connection.DeviceConnection;
import app.core.model3.ActionContext;
import app.core.model3.ButtonModel;
import app.core.pages.ClipboardManager;

import org.json.JSONObject;

/**
 * A slider moved on the device (message SLI, details x/y/value, optional connectorId): hands the
 * new value to the connectors of that slider (onSizeChanged), or only to the named connector.
 */
public class SliderActionHandler extends Thread {
    private final JSONObject details;
    private final DeviceConnection device;

    public SliderActionHandler(JSONObject details, DeviceConnection device) {
        super("SliderChange");
        setDaemon(true);
        this.details = details;
        this.device = device;
    }

    @Override
    public void run() {
        if (details == null || device == null || device.getCurrentPage() == null) {
            return;
        }
        ActionContext page = ClipboardManager.getInstance().getPage(device.getCurrentPage());
        int x = details.optInt("x", -1);
        int y = details.optInt("y", -1);
        if (page == null || x < 0 || y < 0 || x >= page.getColumnCount() || y >= page.getRowCount()) {
            return;
        }
        ButtonModel slider = page.getButton(x, y);
        if (slider == null) {
            return;
        }
        double value = details.optDouble("value", 0);
        String only = details.optString("connectorId", "");
        for (BaseAction connector : slider.getConnectors()) {
            if (connector.isDisabled()) {
                continue;
            }
            if (!only.isEmpty() && !only.equals(connector.getId())) {
                continue;
            }
            connector.onSizeChanged(value);
        }
    }
}
