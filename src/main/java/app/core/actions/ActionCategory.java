package app.core.actions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;

/**
 * A named group of dynamic texts (ActionFactory) and sub-groups, as the insert-value menus and the
 * condition editors list them. Pinned items are listed first, in the given order.
 */
public final class ActionCategory {

    private final String name;
    private final List<ActionFactory> items = new CopyOnWriteArrayList<>();
    private final List<ActionCategory> categories = new CopyOnWriteArrayList<>();
    private List<String> pinnedItems = new ArrayList<>();

    public ActionCategory(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void add(ActionFactory item) {
        items.add(item);
    }

    public void add(ActionCategory category) {
        categories.add(category);
    }

    public void addAction(ActionFactory item) {
        add(item);
    }

    public void addBuilder(ActionFactory item) {
        add(item);
    }

    public void addChild(ActionFactory item) {
        add(item);
    }

    public void addChild(ActionCategory category) {
        add(category);
    }

    public void addCategory(ActionCategory category) {
        add(category);
    }

    public void addSubCategory(ActionCategory category) {
        add(category);
    }

    /** Display names of the items to list first. */
    public void setPinnedItems(String[] names) {
        this.pinnedItems = new ArrayList<>(Arrays.asList(names));
    }

    /** The dynamic texts directly in this group, pinned ones first. */
    public List<ActionFactory> getItems() {
        List<ActionFactory> result = new ArrayList<>();
        for (String pinned : pinnedItems) {
            for (ActionFactory item : items) {
                if (item.getName().equals(pinned) && !result.contains(item)) {
                    result.add(item);
                }
            }
        }
        for (ActionFactory item : items) {
            if (!result.contains(item)) {
                result.add(item);
            }
        }
        return result;
    }

    public List<ActionCategory> getCategories() {
        return new ArrayList<>(categories);
    }

    /** Every dynamic text of this group and its sub-groups. */
    public List<ActionFactory> getAllItems() {
        List<ActionFactory> result = new ArrayList<>(items);
        for (ActionCategory category : categories) {
            result.addAll(category.getAllItems());
        }
        return result;
    }

    /**
     * Adds a sub-menu per sub-group and an entry per visible dynamic text to the menu; picking an
     * entry hands its dynamic text to onPick. True when anything was added.
     */
    public boolean fillMenu(Menu menu, Consumer<ActionFactory> onPick) {
        boolean added = false;
        for (ActionCategory category : categories) {
            Menu sub = new Menu(category.getName());
            sub.setMnemonicParsing(false);
            if (category.fillMenu(sub, onPick)) {
                menu.getItems().add(sub);
                added = true;
            }
        }
        for (ActionFactory item : getItems()) {
            if (item.isHidden()) {
                continue;
            }
            MenuItem entry = new MenuItem(item.getDisplayName());
            entry.setMnemonicParsing(false);
            entry.setOnAction(e -> onPick.accept(item));
            menu.getItems().add(entry);
            added = true;
        }
        return added;
    }

    @Override
    public String toString() {
        return name;
    }
}
