package app.core.events.page;

import app.core.connection.DeviceConnection;
import app.core.connection.LicenseManager;
import app.core.model3.ActionContext;
import app.core.model3.Position;
import app.core.pages.ClipboardManager;
import app.core.state.event.NumericValueChangedEvent;
import app.events2.VariableResolver;

import com.google.common.eventbus.Subscribe;

import java.util.HashMap;

/**
 * Keeps the dynamic-text buttons of the pages shown on devices (announced when a page is sent)
 * and, whenever states change, re-resolves their text and sends changed titles to the devices
 * showing that page. Also forwards connector values to the devices.
 */
public final class DynamicTextKeeper {

    /** One dynamic-text cell: its text template and the title last sent. */
    private static final class Entry {
        final String path;
        final int x;
        final int y;
        final String template;
        String lastSent = null;

        Entry(String path, int x, int y, String template) {
            this.path = path;
            this.x = x;
            this.y = y;
            this.template = template;
        }
    }

    private final HashMap<String, Entry> entries = new HashMap<>();

    private static String key(String path, int x, int y) {
        return path.toLowerCase() + "|" + x + "|" + y;
    }

    @Subscribe
    public void onUpdater(PageDynamicActionUpdaterEvent event) {
        if (event.getPath() == null) {
            return;
        }
        synchronized (entries) {
            entries.put(key(event.getPath(), event.getX(), event.getY()),
                    new Entry(event.getPath(), event.getX(), event.getY(), event.getValue() == null ? "" : event.getValue()));
        }
    }

    @Subscribe
    public void onClear(PageDynamicActionClearEvent event) {
        if (event.getPath() == null) {
            return;
        }
        synchronized (entries) {
            entries.remove(key(event.getPath(), event.getX(), event.getY()));
        }
    }

    /** States changed (or a page was sent): send every changed dynamic title. */
    @Subscribe
    public void onSend(PageDynamicActionUpdaterSendEvent event) {
        Entry[] list;
        synchronized (entries) {
            list = entries.values().toArray(new Entry[0]);
        }
        for (Entry e : list) {
            if (!isShown(e.path)) {
                continue;
            }
            String text = VariableResolver.resolve(e.template, null);
            if (text == null || text.equals(e.lastSent)) {
                continue;
            }
            ActionContext page = ClipboardManager.getInstance().getPage(e.path);
            if (page == null) {
                continue;
            }
            e.lastSent = text;
            DeviceConnection.sendButtonTitle(page, new Position(e.x, e.y), text);
        }
    }

    @Subscribe
    public void onNumericValue(NumericValueChangedEvent event) {
        for (DeviceConnection d : LicenseManager.getInstance().getDevices()) {
            if (d.getState() == 3) {
                d.sendValue(event.getId(), event.getValue());
            }
        }
    }

    private static boolean isShown(String path) {
        for (DeviceConnection d : LicenseManager.getInstance().getDevices()) {
            if (d.getState() == 3 && path.equalsIgnoreCase(d.getCurrentPage())) {
                return true;
            }
        }
        return false;
    }
}
