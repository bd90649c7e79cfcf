package app.plugins.obs.v5;

import app.integrations.obs.protocol.ObsSource;
import app.obs.ObsRequest;
import app.obs.ObsScene;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * OBS websocket v5 scene with its scene items (ObsSource), including the items of the groups it
 * holds (those carry the group's name as their scene). Its filters are the inherited scene items
 * list of ObsScene.
 */
public final class ObsSceneV5 extends ObsScene {
    private final ArrayList<ObsSource> items = new ArrayList<>();

    public ObsSceneV5() {
        super();
    }

    /**
     * A named scene of the model holds its own items; the unnamed placeholder does not.
     */
    @Override
    public boolean isGroup() {
        return hasSceneName();
    }

    public boolean isSceneValid() {
        return hasSceneName();
    }

    @Override
    public void refresh() {
    }

    /**
     * v5 scenes are loaded with GetSceneItemList batches, not a legacy request.
     */
    @Override
    public ObsRequest buildRequest() {
        return null;
    }

    /**
     * The item of this source in this scene (by name, own items first), or an item without id.
     */
    @Override
    public ObsSource createItem(String sourceName) {
        ObsSource found = null;
        for (ObsSource source : getSources()) {
            if (source.getName().equalsIgnoreCase(sourceName)) {
                if (source.getGroupName().equalsIgnoreCase(getSceneName())) {
                    return source;
                }
                if (found == null) {
                    found = source;
                }
            }
        }
        return found != null ? found : new ObsSource(sourceName, 0, getSceneName());
    }

    public synchronized ArrayList<ObsSource> getSources() {
        return new ArrayList<>(items);
    }

    /**
     * The item with this scene item id, or null.
     */
    public synchronized ObsSource getItem(int sceneItemId) {
        // ids are unique per scene or group only, so this scene's own items come first
        for (ObsSource source : items) {
            if (source.getSceneItemId() == sceneItemId && source.getGroupName().equalsIgnoreCase(getSceneName())) {
                return source;
            }
        }
        for (ObsSource source : items) {
            if (source.getSceneItemId() == sceneItemId) {
                return source;
            }
        }
        return null;
    }

    /**
     * Adds the item unless an item of the same name sits in the same scene or group; true when
     * added.
     */
    public synchronized boolean addSceneItem(ObsSource source) {
        for (ObsSource item : items) {
            if (item.getName().equalsIgnoreCase(source.getName())
                    && item.getGroupName().equalsIgnoreCase(source.getGroupName())) {
                return false;
            }
        }
        items.add(source);
        return true;
    }

    /**
     * Replaces this scene's own items (group items stay).
     */
    public synchronized void setSceneItems(ArrayList<ObsSource> sources) {
        items.removeIf(item -> item.getGroupName().equalsIgnoreCase(getSceneName()));
        for (ObsSource source : sources) {
            addSceneItem(source.inScene(getSceneName()));
        }
    }

    /**
     * Replaces the items of the group of this name that sits in this scene.
     */
    public synchronized void setSceneItems(String group, ArrayList<ObsSource> sources) {
        items.removeIf(item -> item.getGroupName().equalsIgnoreCase(group));
        for (ObsSource source : sources) {
            ObsSource item = source.getGroupName().equalsIgnoreCase(group) ? source
                    : new ObsSource(source.getName(), source.getSceneItemId(), group);
            item.setGroup(source.isGroup());
            addSceneItem(item);
        }
    }

    /**
     * Scene item removed in OBS: drops this scene's items of that source name.
     */
    public synchronized void setFilterName(String sourceName) {
        Iterator<ObsSource> iter = items.iterator();
        while (iter.hasNext()) {
            ObsSource item = iter.next();
            if (item.getName().equalsIgnoreCase(sourceName) && item.getGroupName().equalsIgnoreCase(getSceneName())) {
                iter.remove();
            }
        }
    }

    /**
     * The group of this name in this scene as a scene of its own holding the group's items, or
     * null when this scene has no such group.
     */
    public synchronized ObsSceneV5 getGroup(String groupName) {
        boolean has = false;
        for (ObsSource item : items) {
            if (item.isGroup() && item.getName().equalsIgnoreCase(groupName)) {
                has = true;
                break;
            }
        }
        if (!has) {
            return null;
        }
        ObsSceneV5 group = new ObsSceneV5();
        group.setSceneName(groupName);
        for (ObsSource item : items) {
            if (item.getGroupName().equalsIgnoreCase(groupName)) {
                group.items.add(item);
            }
        }
        return group;
    }
}
