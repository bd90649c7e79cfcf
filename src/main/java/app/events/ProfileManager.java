package app.events;

import app.core.log.Logger;
import app.core.model3.TriggerInfo;
import app.core.text.AppPaths;
import app.core.text.TriggerDispatcher;
import app.events2.EventBus2;
import app.events2.StringCodec;
import app.flows.ActionVisitor;
import app.gui.events.messages.ProfilesRefreshEvent;
import app.state.model.StateEntry;

import java.io.File;
import java.util.ArrayList;

import javafx.scene.control.TreeItem;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

/**
 * Single store of the global events: a folder tree of {@link EventNode}s saved as encoded JSON in
 * events.dat in the data folder (the same encoding FlowManager uses for flows).
 */
public final class ProfileManager {
    private static ProfileManager instance;

    private final File file = new File(AppPaths.getDataPath() + File.separator + "events.dat");
    private EventNode root = new EventNode();

    private ProfileManager() {
        root.markAsFolder();
        load();
    }

    /** Loads the events and starts running them on state changes; called once at start. */
    public static void initialize() {
        getInstance();
        TriggerDispatcher.start();
    }

    public static synchronized ProfileManager getInstance() {
        if (instance == null) {
            instance = new ProfileManager();
        }
        return instance;
    }

    public EventNode getRoot() {
        return root;
    }

    public EventNode getEventTree() {
        return getRoot();
    }

    /** Every event of the tree (folders flattened). */
    public ArrayList<Event2> getEvents() {
        return root.getAllEvents();
    }

    public ArrayList<TreeItem<EventNode>> getTreeItems(String filter) {
        return root.filterTree(filter == null ? "" : filter, filter == null || filter.isEmpty());
    }

    private void load() {
        if (!file.exists()) {
            return;
        }
        try {
            String content = StringCodec.decode(FileUtils.readFileToString(file, "UTF-8"));
            EventNode loaded = new EventNode();
            loaded.readJson(new JSONObject(content));
            loaded.markAsFolder();
            root = loaded;
        } catch (Exception ex) {
            Logger.getInstance().logError("Events", "Events loading error: " + ex.getMessage());
            try {
                FileUtils.copyFile(file, new File(file.getPath() + ".bak"));
            } catch (Exception copyEx) {
                Logger.getInstance().logError("Events", "Events file could not be kept: " + copyEx.getMessage());
            }
        }
    }

    public synchronized void save() {
        try {
            FileUtils.writeStringToFile(file, StringCodec.encode(root.exportJson()), "UTF-8");
        } catch (Exception ex) {
            Logger.getInstance().logError("Events", "Events could not be saved: " + ex.getMessage());
        }
    }

    /**
     * Imports an exported event or folder (plain or encoded JSON) into the folder at the given
     * path (empty: the top). Imported events get fresh ids and names that are not taken yet; the
     * Events list reloads.
     */
    public void importFile(File source, String folder) {
        try {
            String content = FileUtils.readFileToString(source, "UTF-8").trim();
            if (!content.startsWith("{")) {
                content = StringCodec.decode(content);
            }
            EventNode node = new EventNode();
            node.readJson(new JSONObject(content));
            EventNode target = folder == null || folder.isEmpty() ? root : root.findFolder(folder);
            if (target == null) {
                target = root;
            }
            // Placeholders keep the ids and names taken while the next imported event is checked.
            ArrayList<EventNode> placeholders = new ArrayList<>();
            for (Event2 event : collect(node)) {
                event.assignUniqueId();
                event.makeUniqueName();
                EventNode holder = new EventNode();
                holder.setEvent(event);
                root.addChild(holder);
                placeholders.add(holder);
            }
            for (EventNode holder : placeholders) {
                root.removeEvent(holder.getEvent().getId());
            }
            target.addChild(node);
            save();
            EventBus2.getInstance().post(new ProfilesRefreshEvent());
        } catch (Exception ex) {
            Logger.getInstance().logError("Events", "Could not import " + source.getName() + ": " + ex.getMessage());
        }
    }

    private static ArrayList<Event2> collect(EventNode node) {
        if (!node.isFolder()) {
            ArrayList<Event2> one = new ArrayList<>();
            if (node.getEvent() != null) {
                one.add(node.getEvent());
            }
            return one;
        }
        return node.getAllEvents();
    }

    /** Events whose trigger or actions use the value. */
    public ArrayList<TriggerInfo> findUsages(StateEntry state) {
        return root.collectItems(state);
    }

    /** Events whose actions run the flow. */
    public ArrayList<TriggerInfo> findUsages(ActionVisitor flow) {
        return root.collectItems(flow);
    }
}
