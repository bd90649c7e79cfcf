/*
 * Holds one node of the action catalogue (its name, ordering values, icon settings, nested
 * sub-categories and three item lists for actions, events and connections) and turns it into
 * JavaFX tree items. buildTree recurses through sub-categories, and each one attaches itself to
 * its parent only when it ends up with children. As it goes it copies favourite items into a
 * shared favourites node. Tree type 6 shows connections, and every other type shows actions
 * followed by events. Expansion state is read from Pref and changes are posted through EventBus2.
 */
package app.core.action;

import app.core.log.Logger;
import app.core.action.ExpandEvent;
import app.core.utilities.Pref;
import app.events2.EventBus2;
import app.events2.ImageLoader;
import app.events2.TextItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TreeItem;
import javafx.scene.image.ImageView;
import javafx.scene.paint.Color;

public final class Category
{
    /**
     * Order and priority are only passed into the ActionItem built for the category's own tree
     * row; a priority of -1 sets that constructor's last argument to true.
     */
    private int order = -1;
    private int priority = 99;

    private String name = "Unknown Category";
    private String iconName = "";
    private String iconPath = "";

    private boolean locked = false;

    private ArrayList<Category> subCategories = new ArrayList<>();
    private ArrayList<ActionItem> actions = new ArrayList<>();
    private ArrayList<ActionItem> events = new ArrayList<>();
    private ArrayList<ActionItem> connections = new ArrayList<>();

    public Category()
    {
        // Do nothing...
    }

    public void setOrder(int order)
    {
        this.order = order;
    }

    public void setPriority(int priority)
    {
        this.priority = priority;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void addAction(ActionItem action)
    {
        actions.add(action);
    }

    public void addEvent(ActionItem action)
    {
        events.add(action);
    }

    public void addConnection(ActionItem connection)
    {
        connections.add(connection);
    }

    public void addSubCategory(Category category)
    {
        subCategories.add(category);
    }

    public boolean isLocked()
    {
        return locked;
    }

    public void lock()
    {
        locked = true;
    }

    /* @formatter:off */
    private ImageView createIcon()
    {
        // Loads the named bundled icon through ImageLoader, or cat_plugin.png when no name is set;
        // if loading throws, two errors are logged and the default is loaded outside the try, so a
        // failure there reaches the caller.
        try
        {
            if(iconName == null || iconName.isBlank())
            {
                return new ImageView(ImageLoader.getInstance().load("cat_plugin.png"));
            }
            else
            {
                return new ImageView(ImageLoader.getInstance().load(iconName));
            }
        }
        catch(Exception e)
        {
            Logger.getInstance().logError("System", "Could not load plug-in icon, seems set incorrect. Error: " + e.getMessage());
            Logger.getInstance().logError("System", "Could not load plug-in icon, seems set incorrect. Trying to force load default icon instead.");
            return new ImageView(ImageLoader.getInstance().load("cat_plugin.png"));
        }
    }
    /* @formatter:on */

    public TreeItem<ActionItem> buildTree(TreeItem<ActionItem> root, final String filter, int type, final ArrayList<TextItem> categories, final TreeItem<ActionItem> favAction)
    {
        // A category is allowed unless the first TextItem whose text equals its name, ignoring
        // case, is disabled; with no match it stays allowed. A disallowed category returns null
        // before building anything, so none of its sub-categories or items appear either.
        boolean categoryAllowed = true;

        for(final TextItem categoryItem : categories)
        {
            if(categoryItem.getText().equalsIgnoreCase(name))
            {
                categoryAllowed = categoryItem.isEnabled();
                break;
            }
        }

        if(!categoryAllowed)
        {
            return null;
        }

        ImageView image = null;

        // An icon path is used only if it names an existing file ending in .png, loaded with
        // Color.WHITE; anything else falls back to the icon name.
        if(iconPath != null && !iconPath.isBlank())
        {
            final File fle = new File(iconPath);
            if(fle.exists() && iconPath.trim().toLowerCase().endsWith(".png"))
            {
                image = new ImageView(ImageLoader.getInstance().load(fle, Color.WHITE));
            }
            else
            {
                image = createIcon();
            }
        }
        else
        {
            image = createIcon();
        }

        final TreeItem<ActionItem> categoryItem = new TreeItem<>();
        categoryItem.setValue(new ActionItem(name, order, image, priority == -1));

        // When the category name itself matches the filter, every item in it passes; otherwise
        // each item must match by name. For example filter "log" keeps all items of a category
        // named Logging, but in a category named Files it keeps only an item such as Log file.
        boolean filtered = false;

        if(name.toLowerCase().contains(filter.toLowerCase()))
        {
            filtered = true;
        }

        if(subCategories != null && subCategories.size() > 0)
        {
            // Return values are ignored: each sub-category adds its own item to categoryItem when
            // it has children, and that is what can make this category non-empty.
            for(final Category category : subCategories)
            {
                category.buildTree(categoryItem, filter, type, categories, favAction);
            }
        }

        // type 6 lists connections instead of actions and events
        if(type != 6)
        {
            if(actions.size() > 0)
            {
                for(final ActionItem actnItem : actions)
                {
                    if(filtered || filter.isBlank() || actnItem.getName().toLowerCase().contains(filter.toLowerCase()))
                    {
                        if(actnItem.isAllowedIn(type))
                        {
                            categoryItem.getChildren().add(new TreeItem<ActionItem>(actnItem));
                        }
                    }

                    // Favourites are collected whatever the filter says, but still only when the
                    // item is allowed in this tree type.
                    if(favAction != null && Pref.getInstance().isFavorite(actnItem.getName()))
                    {
                        if(actnItem.isAllowedIn(type))
                        {
                            favAction.getChildren().add(new TreeItem<ActionItem>(actnItem));
                        }
                    }
                }
            }
        }

        if(type != 6)
        {
            if(events.size() > 0)
            {
                for(final ActionItem event : events)
                {
                    if(filtered || filter.isBlank() || event.getName().toLowerCase().contains(filter.toLowerCase()))
                    {
                        if(event.isAllowedIn(type))
                        {
                            categoryItem.getChildren().add(new TreeItem<ActionItem>(event));
                        }
                    }

                    if(favAction != null && Pref.getInstance().isFavorite(event.getName()))
                    {
                        if(event.isAllowedIn(type))
                        {
                            favAction.getChildren().add(new TreeItem<ActionItem>(event));
                        }
                    }
                }
            }
        }

        if(type == 6)
        {
            if(connections.size() > 0)
            {
                for(final ActionItem conn : connections)
                {
                    if(filtered || filter.isBlank() || conn.getName().toLowerCase().contains(filter.toLowerCase()))
                    {
                        if(conn.isAllowedIn(type))
                        {
                            categoryItem.getChildren().add(new TreeItem<ActionItem>(conn));
                        }
                    }

                    if(favAction != null && Pref.getInstance().isFavorite(conn.getName()))
                    {
                        if(conn.isAllowedIn(type))
                        {
                            favAction.getChildren().add(new TreeItem<ActionItem>(conn));
                        }
                    }
                }
            }
        }

        // Empty categories, including ones whose items were all filtered out, stay off the tree,
        // yet the item is still returned to the caller.
        if(categoryItem.getChildren().size() > 0)
        {
            root.getChildren().add(categoryItem);

            categoryItem.setExpanded(Pref.getInstance().isCategoryExpanded(type, name));
        }

        // Registered after the saved expansion is applied, so restoring it does not post an
        // ExpandEvent; later toggles post one unless ActionStore reports it is loading.
        categoryItem.expandedProperty().addListener(new ChangeListener<Boolean>()
        {
            @Override
            public void changed(final ObservableValue<? extends Boolean> ov, final Boolean old_val, final Boolean new_val)
            {
                if(!ActionStore.getInstance().loadingProperty().get())
                {
                    categoryItem.getValue().isHidden();

                    EventBus2.getInstance().post(new ExpandEvent(new_val));
                }
            }
        });

        return categoryItem;
    }

    public void setIconName(final String iconPath)
    {
        this.iconName = iconPath;
    }

    public void setIconPath(final String iconPath)
    {
        this.iconPath = iconPath;
    }

    /**
     * Needs ActionItem to be Comparable; only the action list is sorted, while events and
     * connections keep insertion order.
     */
    public void sortActions()
    {
        Collections.sort(actions);
    }
}
