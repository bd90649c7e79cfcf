package app.core.action;

import app.core.log.Logger;
import app.events2.ImageLoader;
import app.events2.TextItem;
import app.frames.Messages;
import app.plugin.Plugin;
import app.plugin.PluginAction;
import app.plugin.PluginCategory;
import app.plugin.PluginEvent;
import app.plugin.PluginManager;
import app.core.theme.ColorScheme;
import app.core.utilities.Pref;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.TreeItem;
import javafx.scene.image.ImageView;

/**
 * Catalog of the palette: a {@link Category} per action category holding an {@link ActionItem}
 * for every action, event and connector class (its menu name, category and IS_ALLOWED_IN come
 * from a fresh instance) plus one category per plugin category. Built on first use and again on
 * refresh (plugins added, removed, switched on or off). While a tree is being filled the loading
 * flag is set, so the expand listeners do not store the restored state as user changes.
 */
public final class ActionStore {
    private static ActionStore instance;

    private final BooleanProperty loading = new SimpleBooleanProperty(false);
    private ArrayList<Category> categories;
    private final LinkedHashMap<String, Integer> categoryNumbers = new LinkedHashMap<>();

    private ActionStore() {
    }

    public static synchronized ActionStore getInstance() {
        if (instance == null) {
            instance = new ActionStore();
        }
        return instance;
    }

    public BooleanProperty loadingProperty() {
        return loading;
    }

    public BooleanProperty getLoadingFlag() {
        return loadingProperty();
    }

    /** Builds the catalog again on the next fill. */
    public synchronized void refresh() {
        categories = null;
    }

    private synchronized ArrayList<Category> getCategories() {
        if (categories == null) {
            categories = build();
        }
        return categories;
    }

    /** Names of the palette categories offered for the list type (for the show/hide dialog). */
    synchronized ArrayList<String> getCategoryNames(int type) {
        getCategories();
        return new ArrayList<>(categoryNumbers.keySet());
    }

    private ArrayList<Category> build() {
        LinkedHashMap<String, Category> byName = new LinkedHashMap<>();
        categoryNumbers.clear();
        for (Class<? extends BaseAction> cls : ActionParser.getActionClasses()) {
            if (cls == PluginAction.class || cls == PluginEvent.class) {
                continue;
            }
            BaseAction sample;
            try {
                sample = cls.getDeclaredConstructor().newInstance();
            } catch (Throwable ex) {
                Logger.getInstance().logWarning("Actions", "Palette skips " + cls.getSimpleName() + ": " + ex.getMessage());
                continue;
            }
            int number = sample.getThemeIndex();
            if (number == 0) {
                // no kCI: the category of the action's colour index (as for THEME_COLOR_INDEX)
                number = ActionItem.remapCategory(ColorScheme.indexOf(sample.getThemeColor()));
            }
            if (number >= 1000) {
                number /= 1000; // kCI N*1000+k: sub-group k of category N
            }
            String name = menuName(sample);
            ActionItem item = new ActionItem(name, number, cls, sample.isEventAction());
            String label = item.categoryLabel();
            Category category = byName.get(label);
            if (category == null) {
                category = new Category();
                category.setName(label);
                category.setOrder(number);
                if (number == 15) {
                    category.setIconName("cat_hue.png"); // the Hue icon (HueBridges)
                }
                byName.put(label, category);
                categoryNumbers.put(label, number);
            }
            if (item.isAllowedIn(6)) {
                category.addConnection(item);
            }
            if (sample.isEventAction()) {
                category.addEvent(item);
            } else {
                category.addAction(item);
            }
        }
        ArrayList<Category> result = new ArrayList<>(byName.values());
        for (Category c : result) {
            c.sortActions();
        }
        addPlugins(result);
        return result;
    }

    /** The palette name: the localized menu name (kMN) when there is one, else the display name. */
    private static String menuName(BaseAction sample) {
        Object mn = sample.getAttribute("kMN");
        if (mn instanceof String && !((String) mn).isBlank()) {
            return (String) mn;
        }
        String name = sample.getNameOrEmpty();
        return name.isBlank() ? sample.getDisplayName() : name;
    }

    private void addPlugins(ArrayList<Category> result) {
        ArrayList<Plugin> plugins;
        try {
            plugins = PluginManager.getInstance().getPlugins();
        } catch (Exception ex) {
            return;
        }
        for (Plugin plugin : plugins) {
            if (!plugin.isEnabled()) {
                continue;
            }
            for (PluginCategory pc : plugin.getCategories()) {
                Category category = new Category();
                category.setName(pc.getCategoryName());
                category.setPriority(pc.getPriority());
                category.setIconPath(pc.getImagePath());
                for (PluginAction a : pc.getActions()) {
                    category.addAction(pluginItem(a.getName(), plugin, a.getActionId(), PluginAction.class, false));
                }
                for (PluginEvent e : pc.getEvents()) {
                    category.addEvent(pluginItem(e.getName(), plugin, e.getPluginId(), PluginEvent.class, true));
                }
                for (PluginAction c : pc.getConnectors()) {
                    category.addConnection(pluginItem(c.getName(), plugin, c.getActionId(), PluginAction.class, false));
                }
                categoryNumbers.put(pc.getCategoryName(), -1);
                result.add(category);
            }
        }
    }

    /** A palette entry of a plugin: args 0 plugin id, 1 action/event id (see PluginCatalog). */
    private static ActionItem pluginItem(String name, Plugin plugin, String id, Class<?> cls, boolean event) {
        ActionItem item = new ActionItem(name, -1, plugin.getName(), cls, event);
        item.setArgs(new Object[] {plugin.getId(), id});
        return item;
    }

    /**
     * Fills the tree for the list type (0/1 button, 2 hold, 3 event triggers, 4/5 flows and event
     * actions, 6 connectors): a favourites node first, then every category the user did not hide
     * that has entries passing the filter.
     */
    public void fillTree(TreeItem<ActionItem> root, String filter, int type) {
        loading.set(true);
        try {
            String f = filter == null ? "" : filter;
            ArrayList<TextItem> shown = ActionRepository.getCategories(type);
            TreeItem<ActionItem> favorites = new TreeItem<>(new ActionItem(Messages.getString("Favorites.title"), -1,
                new ImageView(ImageLoader.getInstance().load("cat_favorites.png")), false));
            for (Category category : getCategories()) {
                category.buildTree(root, f, type, shown, favorites);
            }
            if (!favorites.getChildren().isEmpty()) {
                favorites.setExpanded(Pref.getInstance().isCategoryExpanded(type, favorites.getValue().getName()));
                root.getChildren().add(0, favorites);
            }
        } finally {
            loading.set(false);
        }
    }
}
