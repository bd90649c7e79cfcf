/*
 * Builds the event tree: each node is either a folder holding child nodes or a leaf wrapping one
 * Event2. readJson and exportJson read and write the whole subtree recursively using the keys
 * "name", "isFolder", "children" and "eventObject". Folders can be looked up or removed by
 * slash-separated paths matched case-insensitively, and events can be found by id or name with
 * recursive searches. filterTree and buildTreeItems turn the tree into JavaFX TreeItem lists for
 * display, and compareTo orders folders before events. The leaf-handling methods expect every
 * non-folder child to have a non-null event.
 */
package app.events;

import app.core.log.Logger;
import app.core.model3.TriggerInfo;
import app.flows.ActionVisitor;
import app.state.model.StateEntry;

import java.util.ArrayList;
import java.util.Iterator;

import javafx.scene.control.TreeItem;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 *         <h1>EventNode</h1>
 * 
 *         The node element can represent to either: Node-element (and thus will
 *         have Children) or an Event. To be able to work with the GUI and
 *         {@code TreeItem<EventNode>}, we also allow the same behavior as the
 *         Event2-Object. The Event2-Object will provide us with the EventId and
 *         Name, as well as the Actions.
 */
public final class EventNode implements Comparable {

    /**
     * Used as the label of folders; events are compared and searched by their Event2 name instead.
     */
    private String name;

    /**
     * True for folder nodes, which hold children instead of an event.
     */
    private boolean folder = false;

    private Event2 event = null;

    /**
     * Created lazily by addChild, so a folder with no children has null here. findEventByName
     * iterates this list directly and fails on such a folder.
     */
    private ArrayList<EventNode> children;

    /**
     * Only stored and returned here; no method in this class reads it.
     */
    private int order = 0;

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final boolean isFolder() {
        return this.folder;
    }

    public final void markAsFolder() {
        this.folder = true;
    }

    public final Event2 getEvent() {
        return event;
    }

    public final void setEvent(Event2 event) {
        this.event = event;
    }

    /**
     * Adding the first child also marks this node as a folder, so a node read from JSON with
     * children becomes a folder even when "isFolder" is missing.
     */
    public final void addChild(EventNode child) {
        if (this.children == null) {
            this.folder = true;
            this.children = new ArrayList<EventNode>();
        }
        this.children.add(child);
    }

    public final ArrayList<EventNode> getChildren() {
        return children;
    }

    // Output

    public final String exportJson() {
        // Prints the JSON to standard error as well as returning it.
        String json = toJsonObject().toString();
        System.err.println(json);
        return json;
    }

    private JSONObject toJsonObject() {
        JSONObject jo = new JSONObject();
        jo.put("name", this.name);
        jo.put("isFolder", this.folder);

        // A folder with no children still writes an empty "children" array, so reading it back
        // gives a folder again.
        if (this.folder) {
            JSONArray childrenArr = new JSONArray();
            if (this.children != null) {
                for (EventNode child : this.children) {
                    childrenArr.put(child.toJsonObject());
                }
            }
            jo.put("children", childrenArr);
        } else {
            jo.put("eventObject", this.event.toJson());
        }

        return jo;
    }

    /**
     * Adds to any children already present and does not clear them first, so call it on a new
     * node. "eventObject" is checked first, so a node that has both keys gets only the event.
     */
    public final void readJson(JSONObject jo) {
        this.name = jo.optString("name");
        this.folder = jo.optBoolean("isFolder", false);

        if (jo.has("eventObject")) {
            this.event = Event2.fromJson(jo.getJSONObject("eventObject"));
        } else if (jo.has("children")) {
            JSONArray childrenArr = jo.getJSONArray("children");
            for (int i = 0; i < childrenArr.length(); i++) {
                EventNode node = new EventNode();

                // A null entry is logged and skipped, so it does not create an empty node.
                if (childrenArr.isNull(i)) {
                    Logger.getInstance().logError("Events",
                            "Found a NULL child? in " + this.name);
                } else {
                    node.readJson(childrenArr.getJSONObject(i));
                    this.addChild(node);
                }
            }
        }
    }

    /**
     * Deletes Event, when it matches the id
     * 
     * @param eventId
     * @return returns if was successful
     */
    public final boolean removeEvent(int eventId) {

        // Searches depth-first and removes only the first leaf with this id, then stops; a
        // matching node in a nested folder is removed from that folder's list.
        if (this.children != null) {
            Iterator<EventNode> it = this.children.iterator();
            while (it.hasNext()) {
                EventNode child = it.next();
                if (child.folder) {
                    boolean found = child.removeEvent(eventId);
                    if (found) {
                        return true;
                    }
                } else if (child.event.getId() == eventId) {
                    it.remove();
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    public final EventNode addFolder(String name) {
        EventNode node = new EventNode();
        node.name = name;
        node.folder = true;

        this.addChild(node);
        return node;
    }

    /**
     * Walks one path segment at a time, with or without a leading slash. E.g. "/A/B": substring(1)
     * is "A/B", so split is 1, the segment is "A" and the rest is "/B"; on the next pass there is
     * no further slash, so a child folder named "B" is looked up. Returns null when any segment is
     * missing, and a null or blank path gives null rather than this node.
     */
    public final EventNode findFolder(String path) {
        EventNode parent = this;

        String searchPath = path;
        outerwhile: while ((searchPath != null && !searchPath.isBlank())) {
            if (parent.children == null) {
                return null;
            }
            int split = searchPath.substring(1).indexOf("/");
            if (split < 0) {
                // last one
                for (EventNode child : parent.children) {
                    if (child.folder
                            && child.name.equalsIgnoreCase(searchPath.replace("/", ""))) {
                        return child;
                    }
                }
                return null;
            } else {
                String subFolder = searchPath.substring(0, split + 1).replace("/", "");

                for (EventNode child : parent.children) {

                    if (child.folder && child.name.equalsIgnoreCase(subFolder)) {
                        parent = child;
                        searchPath = searchPath.substring(split + 1);
                        continue outerwhile;
                    }
                }

                return null;
            }
        }

        return null;
    }

    /**
     * Searches for an Event in the tree structure with its id, this way no
     * ambiguities should appear, no matter if we have the same event twice.
     * 
     * @param eventId
     * @return does this Node (and its children) contain this event (by id)
     */
    public final boolean containsEvent(int eventId) {
        // A node with an event is treated as a leaf, so its own children are never searched.
        if (this.event != null) {
            if (this.event.getId() == eventId) {
                return true;
            }
            return false;
        }

        if (this.children != null) {
            for (EventNode child : this.children) {
                if (child.containsEvent(eventId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first matching leaf in depth-first order, or null when none is found.
     */
    public final EventNode findEventNode(int eventId) {
        if (this.event != null) {
            if (this.event.getId() == eventId) {
                return this;
            }
        } else if (this.children != null) {
            for (EventNode child : this.children) {
                EventNode node = child.findEventNode(eventId);
                if (node != null) {
                    return node;
                }
            }
        }

        return null;
    }

    /**
     * Uses the same path walk as findFolder, but removes the folder matching the last segment from
     * its parent. Only that last comparison trims whitespace, and a path that does not resolve
     * removes nothing.
     */
    public final void removeByPath(String path) {
        EventNode parent = this;

        String searchPath = path;
        outerwhile: while (searchPath != null && !searchPath.isBlank()) {
            if (parent.children == null) {
                return;
            }
            int split = searchPath.substring(1).indexOf("/");
            if (split < 0) {
                // last one
                Iterator<EventNode> it = parent.children.iterator();
                while (it.hasNext()) {
                    EventNode child = it.next();

                    if (child.folder
                            && child.name.trim().equalsIgnoreCase(searchPath.replace("/", "").trim())) {
                        it.remove();
                        return;
                    }
                }
                return;
            }

            String subFolder = searchPath.substring(0, split + 1).replace("/", "");

            Iterator<EventNode> it = parent.children.iterator();
            while (it.hasNext()) {
                EventNode child = it.next();
                if (child.folder && child.name.equalsIgnoreCase(subFolder)) {
                    parent = child;
                    searchPath = searchPath.substring(split + 1);
                    continue outerwhile;
                }
            }

            return;
        }
    }

    /**
     * Only direct children are checked and only the first match is removed. Folders match by name
     * alone; events match when both the id and the case-insensitive name agree.
     */
    public final void removeEquivalent(EventNode node) {
        if (this.children != null) {
            Iterator<EventNode> it = this.children.iterator();

            while (it.hasNext()) {
                EventNode ev = it.next();

                boolean equal = false;
                if (ev.folder) {
                    equal = node.folder && ev.folder && node.name.equalsIgnoreCase(ev.name) ? true
                            : false;
                } else {
                    equal = ev.event != null && node.event != null
                            && node.folder == ev.folder
                            && ev.event.getId() == node.event.getId()
                            && ev.event.getName().equalsIgnoreCase(node.event.getName()) ? true
                                    : false;
                }

                if (equal) {
                    it.remove();
                    return;
                }
            }
        }
    }

    /**
     * Names are lower-cased before contains is called, so searchText has to be lower case for
     * letters to match. Once a folder matches, parentMatched keeps all its descendant events. A
     * folder is kept only when at least one item survives beneath it, so a matching but empty
     * folder is dropped. E.g. searching "net" keeps folder "Network" with all its events, and
     * keeps event "Internet" from a folder that does not match.
     */
    public final ArrayList<TreeItem<EventNode>> filterTree(String searchText,
            boolean parentMatched) {

        ArrayList<TreeItem<EventNode>> itemsList = new ArrayList<TreeItem<EventNode>>();

        if (this.children != null) {
            for (EventNode child : this.children) {
                if (child.folder) {
                    TreeItem<EventNode> item = new TreeItem<EventNode>(child);

                    boolean matchesParent = child.name.toLowerCase().contains(searchText)
                            || searchText.isBlank()
                            || parentMatched;

                    ArrayList<TreeItem<EventNode>> tmpChildren = child.filterTree(searchText,
                            matchesParent);
                    if (tmpChildren.size() > 0) {
                        item.getChildren().addAll(tmpChildren);
                        itemsList.add(item);
                    }

                } else {
                    if (child.event.getName().toLowerCase().contains(searchText)
                            || searchText.isBlank() || parentMatched) {
                        TreeItem<EventNode> item = new TreeItem<EventNode>(child);
                        itemsList.add(item);
                    }
                }
            }
        }

        return itemsList;
    }

    /**
     * Counts every non-folder child, including ones without an event, whereas getAllEvents skips
     * those; the two results can differ.
     */
    public final int countEvents() {
        int count = 0;

        if (this.children != null) {
            for (EventNode child : this.children) {
                if (child.folder) {
                    count += child.countEvents();
                } else {
                    count++;
                }
            }
        }

        return count;
    }

    public final ArrayList<Event2> getAllEvents() {
        ArrayList<Event2> events = new ArrayList<Event2>();

        if (this.children != null) {
            for (EventNode child : this.children) {
                if (child.folder) {
                    events.addAll(child.getAllEvents());
                } else if (child.event != null) {
                    events.add(child.event);
                }
            }
        }

        return events;
    }

    /**
     * Negating the folder flags makes false (a folder) sort before true (an event), so folders
     * come first. Nodes of the same kind are then ordered by name without case, using the folder
     * name or the event name; e.g. folder "b" < folder "C" < event "a".
     */
    @Override
    public final int compareTo(Object obj) {

        EventNode nodeA = (EventNode) obj;
        EventNode nodeB = this;

        int compared = Boolean.valueOf(!nodeB.folder).compareTo(Boolean.valueOf(!nodeA.folder));
        if (compared == 0) {
            // both on same level
            if (nodeB.folder) {
                // compare folders
                return nodeB.name.compareToIgnoreCase(nodeA.name);
            }
            // compare events
            return nodeB.event.getName().compareToIgnoreCase(nodeA.event.getName());
        } else {
            return compared;
        }
    }

    public final void setOrder(int order) {
        this.order = order;
    }

    public final int getOrder() {
        return order;
    }

    /**
     * Returns only folders, fully expanded, so events never appear in this tree. A non-folder
     * node, or a folder with no children, returns an empty list.
     */
    public final ArrayList<TreeItem<EventNode>> buildTreeItems() {
        ArrayList<TreeItem<EventNode>> itemsList = new ArrayList<TreeItem<EventNode>>();

        if (this.folder && this.children != null) {
            // add sub folders
            for (EventNode child : this.children) {
                if (child.folder) {
                    TreeItem<EventNode> item = new TreeItem<EventNode>(child);
                    item.setExpanded(true);

                    ArrayList<TreeItem<EventNode>> tmpChildren = child.buildTreeItems();
                    if (tmpChildren.size() > 0) {
                        item.getChildren().addAll(tmpChildren);
                    }
                    itemsList.add(item);
                }
            }
        }

        return itemsList;
    }

    /**
     * Results are gathered depth-first in child order, and leaves without an event are skipped.
     */
    public final ArrayList<TriggerInfo> collectItems(StateEntry state) {
        ArrayList<TriggerInfo> triggerList = new ArrayList<TriggerInfo>();

        if (this.children != null) {
            for (EventNode child : this.children) {
                if (child.folder) {
                    triggerList.addAll(child.collectItems(state));
                } else {
                    if (child.event != null) {
                        triggerList.addAll(child.event.collectItems(state));
                    }
                }
            }
        }

        return triggerList;
    }

    public final ArrayList<TriggerInfo> collectItems(ActionVisitor visitor) {
        ArrayList<TriggerInfo> triggerList = new ArrayList<TriggerInfo>();

        if (this.children != null) {
            for (EventNode child : this.children) {
                if (child.folder) {
                    triggerList.addAll(child.collectItems(visitor));
                } else {
                    if (child.event != null) {
                        triggerList.addAll(child.event.collectItems(visitor));
                    }
                }
            }
        }

        return triggerList;
    }

    /**
     * Leaf nodes compare only their own event name, without case; folders search all their
     * descendants.
     */
    public final boolean containsEventNamed(String name) {
        if (this.event != null) {
            return this.event.getName().equalsIgnoreCase(name);
        }

        if (this.children != null) {
            for (EventNode child : this.children) {
                if (child.containsEventNamed(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Looks only at direct children and does not descend into sub-folders.
     */
    public final EventNode findEventByName(String name) {
        for (EventNode child : this.children) {
            if (!child.folder && child.event.getName().equalsIgnoreCase(name)) {
                return child;
            }
        }
        return null;
    }
}
