package app.core.text;

import app.actions.pages.setters.PageDataSetterAction;
import app.core.action.BaseAction;
import app.core.connection.DeviceConnection;
import app.core.connection.LicenseManager;
import app.core.log.Logger;
import app.core.model.Option;
import app.core.model3.ActionContext;
import app.core.model3.ButtonModel;
import app.core.model3.Position;
import app.core.model3.StringStore;
import app.core.pages.ClipboardManager;
import app.core.state.ObsSceneItemState;
import app.core.state.ObsStateTrigger;
import app.integrations.lightroom.events.ImageChangedEvent;
import app.integrations.lightroom.events.ModifyEvent;
import app.events2.EventBus2;
import app.events.Event2;
import app.events.ProfileManager;
import app.plugins.obs.messages.ObsCustomRequestTrigger;
import app.plugins.obs.triggers.ObsPreviewSceneChangeTrigger;
import app.plugins.obs.triggers.ObsTransitionTrigger;
import app.plugins.obs.triggers.RecordingChangedTrigger;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.common.eventbus.Subscribe;

/**
 * Runs what a state change triggers. StateManager and VariableResolver post every real change on
 * the bus (an ObsSceneItemState for a value/plugin state, an ObsStateTrigger for a built-in or
 * button state), as do OBS (studio mode, preview scene, custom request, screenshot) and Lightroom;
 * other trigger messages (Twitch, plugins, ...) are handed to {@link #dispatch(Option)}.
 * On a worker thread, in the order of the changes: (a) for every connected device, each button of
 * its current page: its event list is split into blocks (an event followed by its actions) and a
 * block's actions run, with the trigger's locals, when its event's calculate(...) gives 1; (b) every enabled global event whose trigger
 * gives 1: unless its limit (-1 = none) is used up, its cooldown actions run while it is on
 * cooldown and its actions otherwise; a run of the actions sets the last-triggered time and
 * counts towards the limit.
 */
public final class TriggerDispatcher {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "TriggerDispatcher");
        t.setDaemon(true);
        return t;
    });

    private static TriggerDispatcher listener;

    private TriggerDispatcher() {
    }

    /** Starts listening for state changes on the bus (once). */
    public static synchronized void start() {
        if (listener == null) {
            listener = new TriggerDispatcher();
            EventBus2.getInstance().register(listener);
        }
    }

    @Subscribe
    public void onStateChanged(ObsSceneItemState change) {
        dispatch(change);
    }

    @Subscribe
    public void onBuiltInStateChanged(ObsStateTrigger change) {
        dispatch(change);
    }

    /** A device opened another page. */
    @Subscribe
    public void onPageChanged(PageDataSetterAction change) {
        dispatch(change);
    }

    /** OBS studio mode on/off. */
    @Subscribe
    public void onStudioModeChanged(RecordingChangedTrigger change) {
        dispatch(change);
    }

    @Subscribe
    public void onPreviewSceneChanged(ObsPreviewSceneChangeTrigger change) {
        dispatch(change);
    }

    @Subscribe
    public void onObsCustomRequest(ObsCustomRequestTrigger change) {
        dispatch(change);
    }

    @Subscribe
    public void onObsTransition(ObsTransitionTrigger change) {
        dispatch(change);
    }

    @Subscribe
    public void onLightroomModify(ModifyEvent change) {
        dispatch(change);
    }

    @Subscribe
    public void onLightroomImageChanged(ImageChangedEvent change) {
        dispatch(change);
    }

    public static void dispatch(Option trigger) {
        if (trigger == null) {
            return;
        }
        WORKER.execute(() -> {
            try {
                runButtons(trigger);
                runEvents(trigger);
            } catch (Exception ex) {
                Logger.getInstance().logError("Events", "Trigger handling failed: " + ex.getMessage());
            }
        });
    }

    /** The trigger's locals (for example the page data of a page change), else an empty store. */
    private static StringStore storeOf(Option trigger) {
        return trigger.getTarget() != null ? trigger.getTarget() : new StringStore();
    }

    private static void runButtons(Option trigger) {
        for (DeviceConnection device : new ArrayList<>(LicenseManager.getInstance().getDevices())) {
            String pagePath = device.getCurrentPage();
            if (pagePath == null) {
                continue;
            }
            ActionContext page = ClipboardManager.getInstance().getPage(pagePath);
            if (page == null) {
                continue;
            }
            for (int x = 0; x < page.getColumnCount(); x++) {
                for (int y = 0; y < page.getRowCount(); y++) {
                    ButtonModel button = page.getButton(x, y);
                    if (button != null) {
                        runButton(trigger, page, button, x, y, device);
                    }
                }
            }
        }
    }

    /** Splits the button's event list into event blocks and runs the blocks whose event fires. */
    private static void runButton(Option trigger, ActionContext page, ButtonModel button, int x, int y, DeviceConnection device) {
        BaseAction event = null;
        ArrayList<BaseAction> block = new ArrayList<>();
        for (BaseAction a : button.getEvents()) {
            if (a.isEventAction()) {
                runBlock(trigger, page, button, x, y, device, event, block);
                event = a;
                block = new ArrayList<>();
            } else {
                block.add(a);
            }
        }
        runBlock(trigger, page, button, x, y, device, event, block);
    }

    private static void runBlock(Option trigger, ActionContext page, ButtonModel button, int x, int y, DeviceConnection device,
                                 BaseAction event, ArrayList<BaseAction> block) {
        if (event == null || event.isDisabled()) {
            return;
        }
        // calculate runs for every block: some events do their work there (OBS CPU to text sends the title).
        if (event.calculate(trigger, page, x, y, storeOf(trigger), device) == 1 && !block.isEmpty()) {
            PasteHost host = new PasteHost(block, new ArrayList<>(), page.getName(), new Position(x, y).toString(), button.getId(),
                device, page.getPath());
            host.getStore().putAll(storeOf(trigger));
            host.start();
        }
    }

    private static void runEvents(Option trigger) {
        for (Event2 event : ProfileManager.getInstance().getEvents()) {
            BaseAction t = event.getTrigger();
            if (!event.isEnabled() || t == null || t.isDisabled()) {
                continue;
            }
            if (t.calculate(trigger, null, -1, -1, storeOf(trigger), null) != 1) {
                continue;
            }
            if (event.getLimit() >= 0 && event.getCounter() >= event.getLimit()) {
                continue;
            }
            if (event.isOnCooldown()) {
                new PasteHost(event.getCooldownActions(), null, false, "", storeOf(trigger), null, "").start();
            } else {
                event.setLastTriggered(System.currentTimeMillis());
                event.incrementCounter();
                new PasteHost(event.getActions(), null, false, "", storeOf(trigger), null, "").start();
            }
        }
    }
}
