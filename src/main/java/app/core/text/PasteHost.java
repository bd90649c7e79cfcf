package app.core.text;

import app.action.customstate.SetButtonStateAction;
import app.action.customstate.SetOtherButtonStateAction;
import app.action.customstate.ToggleButtonStateAction;
import app.action.flow.ExecuteTemplateAction;
import app.action.flow.IfStateAction;
import app.action.flow.LogicElseAction;
import app.action.flow.LogicIfEndAction;
import app.action.flow.LogicRepeatAmountEndAction;
import app.action.flow.LogicStopButtonExecution;
import app.actions.logic.flow.LogicBlockAction;
import app.actions.logic.flow.LogicBranchAction;
import app.actions.pages.GoToPageAction;
import app.actions.pages.GoToPageOnDeviceAction;
import app.core.action.BaseAction;
import app.core.connection.DeviceConnection;
import app.core.connection.LicenseManager;
import app.core.log.Logger;
import app.core.model3.ActionContext;
import app.core.model3.Position;
import app.core.model3.StringStore;
import app.core.pages.ClipboardManager;
import app.core.state.BuiltInStates;
import app.core.state.StateManager;
import app.events2.VariableResolver;
import app.events2.WindowUtil;
import app.fileactions.EndFileIfAction;
import app.fileactions.IfFileAction;
import app.keyaction.HoldKeyPressAction;
import app.keyaction.HoldKeyPressEndAction;
import app.touch.editor.ControlHandler;
import app.touch.editor.PluginVisualsChangeAction;
import app.touch.editor.RestoreOriginalVisualsAction;
import app.touch.editor.SetIconFromUrlAction;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs a list of actions (a button press, an event block or a flow). Walks the list in order,
 * skips disabled and blocked actions and interprets the flow markers whose execute() is empty:
 * IF state / IF (conditions) ... [ELSE] ... END IF, IF FILE ... [ELSE] ... END FILE IF, REPEAT n ...
 * END REPEAT, WHILE HELD ... END WHILE HELD (repeats while the device button stays pressed), STOP,
 * EXECUTE FLOW (runs the flow with the same store), go to page and the button state actions. The
 * visual actions (change visuals, icon from URL, restore visuals, plugin visuals) get the button's
 * position and page first.
 * Every other action gets execute(store). Blocks nest; a missing end marker closes the block at
 * the end of the list. The thread constructor makes a fresh store with the page name, page path
 * and device id locals; the flow constructor shares the caller's store and is run synchronously.
 */
public class PasteHost extends Thread {
    /** Buttons held down right now, keyed by device, page and button (see {@link #holdKey}). */
    private static final Set<String> HELD = ConcurrentHashMap.newKeySet();

    private final List<BaseAction> actions;
    private final List<Class<?>> blocked;
    private final String pageName;
    private final String pagePath;
    private final String buttonId;
    private final Position position;
    private final boolean isMouse;
    private final DeviceConnection device;
    private final StringStore store;
    private boolean stopped = false;

    /** A press or event block, run on its own thread with {@link #start()}. */
    public PasteHost(ArrayList<BaseAction> acts, ArrayList<Class<?>> blocked, String pageName, String posKey,
                     String buttonId, DeviceConnection device, String pagePath) {
        super("ActionRunner");
        setDaemon(true);
        this.actions = acts == null ? new ArrayList<>() : acts;
        this.blocked = blocked == null ? new ArrayList<>() : blocked;
        this.pageName = pageName;
        this.pagePath = pagePath;
        this.buttonId = buttonId;
        this.position = parsePosition(posKey);
        this.isMouse = false;
        this.device = device;
        this.store = new StringStore();
        store.storeValue(BuiltInStates.PAGE_NAME.id, pageName == null ? "" : pageName);
        store.storeValue(BuiltInStates.PAGE_PATH.id, pagePath == null ? "" : pagePath);
        store.storeValue(BuiltInStates.DEVICE_ID.id, device == null || device.getDeviceId() == null ? "" : device.getDeviceId());
    }

    /** A flow inside a running list: shares the caller's store, call {@link #run()} directly. */
    public PasteHost(ArrayList<BaseAction> flow, Position position, boolean isMouse, String resolvedPage,
                     StringStore store, DeviceConnection device, String currentPage) {
        super("FlowRunner");
        this.actions = flow == null ? new ArrayList<>() : flow;
        this.blocked = new ArrayList<>();
        this.pageName = resolvedPage;
        this.pagePath = currentPage;
        this.buttonId = null;
        this.position = position;
        this.isMouse = isMouse;
        this.device = device;
        this.store = store == null ? new StringStore() : store;
    }

    private static Position parsePosition(String posKey) {
        if (posKey == null) {
            return null;
        }
        try {
            return Position.parse(posKey);
        } catch (Exception ex) {
            return null;
        }
    }

    /** Key of a held button. */
    public static String holdKey(DeviceConnection device, String pagePath, String buttonId) {
        return (device == null ? "" : device.getDeviceId()) + "|" + pagePath + "|" + buttonId;
    }

    /** Marks a device button as pressed (true) or released (false); WHILE HELD blocks watch it. */
    public static void setHeld(DeviceConnection device, String pagePath, String buttonId, boolean held) {
        String key = holdKey(device, pagePath, buttonId);
        if (held) {
            HELD.add(key);
        } else {
            HELD.remove(key);
        }
    }

    public static boolean isHeld(DeviceConnection device, String pagePath, String buttonId) {
        return HELD.contains(holdKey(device, pagePath, buttonId));
    }

    public final StringStore getStore() {
        return store;
    }

    @Override
    public void run() {
        try {
            runRange(0, actions.size());
        } catch (Exception ex) {
            Logger.getInstance().logError("Actions", "Running the actions failed: " + ex.getMessage());
        }
    }

    private boolean isBlocked(BaseAction a) {
        for (Class<?> c : blocked) {
            if (c.isInstance(a)) {
                return true;
            }
        }
        return false;
    }

    /** End marker class of a block starter, or null when the action opens no block. */
    private static Class<?> endOf(BaseAction a) {
        if (a instanceof IfStateAction || a instanceof LogicBranchAction) {
            return LogicIfEndAction.class;
        }
        if (a instanceof IfFileAction) {
            return EndFileIfAction.class;
        }
        if (a instanceof LogicBlockAction) {
            return LogicRepeatAmountEndAction.class;
        }
        if (a instanceof HoldKeyPressAction) {
            return HoldKeyPressEndAction.class;
        }
        return null;
    }

    /**
     * Finds the matching end of the block opened at start (and the ELSE at the same depth, when
     * there is one). Nested blocks of any kind are skipped. Returns {elseIndex or -1, endIndex}.
     */
    private int[] findBlock(int start, int limit) {
        ArrayList<Class<?>> open = new ArrayList<>();
        open.add(endOf(actions.get(start)));
        int elseIndex = -1;
        for (int j = start + 1; j < limit; j++) {
            BaseAction a = actions.get(j);
            if (a.isDisabled()) {
                continue;
            }
            Class<?> end = endOf(a);
            if (end != null) {
                open.add(end);
            } else if (open.get(open.size() - 1).isInstance(a)) {
                open.remove(open.size() - 1);
                if (open.isEmpty()) {
                    return new int[] {elseIndex, j};
                }
            } else if (open.size() == 1 && elseIndex < 0 && a instanceof LogicElseAction) {
                elseIndex = j;
            }
        }
        return new int[] {elseIndex, limit};
    }

    private void runRange(int from, int to) {
        int i = from;
        while (i < to && !stopped) {
            BaseAction a = actions.get(i);
            if (a.isDisabled() || isBlocked(a)) {
                i++;
                continue;
            }
            if (a.isEventAction()) {
                // The next event starts another block.
                stopped = true;
                return;
            }
            Class<?> end = endOf(a);
            if (end != null) {
                int[] block = findBlock(i, to);
                int elseIndex = block[0];
                int endIndex = block[1];
                int bodyEnd = elseIndex >= 0 ? elseIndex : endIndex;
                if (a instanceof LogicBlockAction) {
                    int n = ((LogicBlockAction) a).getRepeatCount(store);
                    for (int k = 0; k < n && !stopped; k++) {
                        runRange(i + 1, endIndex);
                    }
                } else if (a instanceof HoldKeyPressAction) {
                    int interval = ((HoldKeyPressAction) a).getInterval();
                    do {
                        runRange(i + 1, endIndex);
                        if (stopped) {
                            break;
                        }
                        WindowUtil.sleep(interval);
                    } while (!stopped && isHeld(device, pagePath, buttonId));
                } else {
                    if (condition(a)) {
                        runRange(i + 1, bodyEnd);
                    } else if (elseIndex >= 0) {
                        runRange(elseIndex + 1, endIndex);
                    }
                }
                i = endIndex + 1;
                continue;
            }
            if (a instanceof LogicElseAction || BaseAction.isCustomAction(a)) {
                // A stray ELSE or end marker without its start.
                i++;
                continue;
            }
            runOne(a);
            i++;
        }
    }

    private boolean condition(BaseAction a) {
        if (a instanceof IfStateAction) {
            return matches((IfStateAction) a);
        }
        if (a instanceof IfFileAction) {
            return ((IfFileAction) a).matches(store);
        }
        if (a instanceof LogicBranchAction) {
            return ((LogicBranchAction) a).matches(store);
        }
        return false;
    }

    /** IF state: "=" compares equal, any other comparison "is not". */
    private boolean matches(IfStateAction a) {
        String id = a.getStateName();
        boolean equal;
        if (id == null || id.isEmpty()) {
            return false;
        }
        if (id.equalsIgnoreCase("self")) {
            equal = VariableResolver.getInstance().getButtonValue(pageName, position, buttonId) == a.getTrueFalse();
        } else {
            String wanted = VariableResolver.resolve(a.getStringValue(), store);
            if (id.contains("$local{")) {
                String v = store.getValue(id);
                equal = v != null && v.equals(wanted);
            } else if (id.startsWith("STATE_ID_ON_")) {
                equal = VariableResolver.getInstance().matchesState(id, wanted, store);
            } else {
                app.core.state.State<?> s = StateManager.getInstance().getState(id);
                equal = s != null && s.getValue() != null && String.valueOf(s.getValue()).equals(wanted);
            }
        }
        return "=".equals(a.getComparison()) ? equal : !equal;
    }

    private void runOne(BaseAction a) {
        if (a instanceof LogicStopButtonExecution) {
            stopped = true;
        } else if (a instanceof ExecuteTemplateAction) {
            ((ExecuteTemplateAction) a).runFlow(position, isMouse, store, device);
        } else if (a instanceof GoToPageAction) {
            goToPage(device, ((GoToPageAction) a).getPageName());
        } else if (a instanceof GoToPageOnDeviceAction) {
            GoToPageOnDeviceAction g = (GoToPageOnDeviceAction) a;
            String deviceId = g.getDeviceLabel(store);
            for (DeviceConnection d : LicenseManager.getInstance().getDevices()) {
                if (d.getDeviceId() != null && d.getDeviceId().equals(deviceId)) {
                    goToPage(d, g.getPageName());
                }
            }
        } else if (a instanceof SetIconFromUrlAction) {
            // The icon goes to the devices that show this page, at this button.
            if (position != null) {
                ((SetIconFromUrlAction) a).setButtonPosition(position);
                ((SetIconFromUrlAction) a).setPageTitle(pageName, device);
                ((SetIconFromUrlAction) a).setPagePath(pagePath);
                a.execute(store);
            }
        } else if (a instanceof RestoreOriginalVisualsAction) {
            if (position != null) {
                ((RestoreOriginalVisualsAction) a).setButtonPosition(position);
                ((RestoreOriginalVisualsAction) a).setPageId(pagePath);
                a.execute(store);
            }
        } else if (a instanceof PluginVisualsChangeAction) {
            if (position != null) {
                PluginVisualsChangeAction v = (PluginVisualsChangeAction) a;
                v.setButtonPosition(position);
                v.setPageTitle(pagePath);
                v.setLinkRef(pagePath);
                a.execute(store);
            }
        } else if (a instanceof ControlHandler) {
            ((ControlHandler) a).apply(device, pagePath, position, store);
        } else if (a instanceof SetButtonStateAction) {
            setButton(position, buttonId, ((SetButtonStateAction) a).getState());
        } else if (a instanceof ToggleButtonStateAction) {
            setButton(position, buttonId, !VariableResolver.getInstance().getButtonValue(pageName, position, buttonId));
        } else if (a instanceof SetOtherButtonStateAction) {
            SetOtherButtonStateAction o = (SetOtherButtonStateAction) a;
            setButton(findButton(o.getButtonId()), o.getButtonId(), o.getState());
        } else {
            a.execute(store);
        }
    }

    /**
     * Switches a button of this page on or off; on a change the button trigger ("when button state
     * changes") runs for the device.
     */
    private void setButton(Position pos, String id, boolean on) {
        if (VariableResolver.getInstance().setButtonValue(pageName, pos, id, on) && pos != null && device != null) {
            TriggerDispatcher.dispatch(new app.core.triggers.obs.ObsStateTrigger(pos, device.getDeviceId(), on));
        }
    }

    /** Position of the button with the id on this page, or null. */
    private Position findButton(String id) {
        ActionContext page = pagePath == null || id == null ? null : ClipboardManager.getInstance().getPage(pagePath);
        if (page == null) {
            return null;
        }
        for (int x = 0; x < page.getColumnCount(); x++) {
            for (int y = 0; y < page.getRowCount(); y++) {
                if (page.getButton(x, y) != null && id.equals(page.getButton(x, y).getId())) {
                    return new Position(x, y);
                }
            }
        }
        return null;
    }

    /** Opens a page on the device; "(Previous Page)" goes back in the device's history. */
    private static void goToPage(DeviceConnection target, String page) {
        if (target == null || page == null || page.isEmpty()) {
            return;
        }
        String path = page;
        if (page.equalsIgnoreCase("(Previous Page)")) {
            path = target.popPageHistory();
            if (path == null) {
                return;
            }
        } else if (!page.startsWith(File.separator)) {
            path = File.separator + page;
        }
        ActionContext context = ClipboardManager.getInstance().getPage(path);
        if (context == null) {
            Logger.getInstance().logError("Actions", "Cannot go to page " + path + ": it does not exist.");
            return;
        }
        target.sendPage(context);
    }
}
