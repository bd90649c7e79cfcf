package app.core.actions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The registry of dynamic texts: the groups the integrations, the values and the date/time texts
 * register, and apart from them the groups of local states that events hand to their actions.
 * VariableResolver replaces every registered token; the tag editor finds chips by token.
 */
public final class ActionManager {

    private static final ActionManager instance = new ActionManager();

    private final List<ActionCategory> categories = new CopyOnWriteArrayList<>();
    /** One sub-group per event kind, holding the local states it hands to its actions. */
    private final ActionCategory localStates = new ActionCategory("");

    private ActionManager() {
    }

    public static ActionManager getInstance() {
        return instance;
    }

    public void addCategory(ActionCategory category) {
        categories.add(category);
    }

    public void add(ActionCategory category) {
        addCategory(category);
    }

    public void registerCategory(ActionCategory category) {
        addCategory(category);
    }

    /** Replaces the group with the same name (the values, the audio devices), or adds it. */
    public void updateCategory(ActionCategory category) {
        synchronized (categories) {
            for (int i = 0; i < categories.size(); i++) {
                if (categories.get(i).getName().equals(category.getName())) {
                    categories.set(i, category);
                    return;
                }
            }
            categories.add(category);
        }
    }

    /** Registers an integration's events with the local states each hands to its actions. */
    public void register(ActionCategory eventCategories) {
        localStates.add(eventCategories);
    }

    public ActionCategory getLocalStates() {
        return localStates;
    }

    public List<ActionCategory> getCategories() {
        return new ArrayList<>(categories);
    }

    /** Every registered dynamic text (local states not included). */
    public List<ActionFactory> getDynamicTexts() {
        List<ActionFactory> result = new ArrayList<>();
        for (ActionCategory category : categories) {
            result.addAll(category.getAllItems());
        }
        return result;
    }

    /** The dynamic text with exactly this token, or null. */
    public ActionFactory find(String token) {
        for (ActionFactory item : getDynamicTexts()) {
            if (item.getToken().equals(token)) {
                return item;
            }
        }
        for (ActionFactory item : localStates.getAllItems()) {
            if (item.getToken().equals(token)) {
                return item;
            }
        }
        return null;
    }

    public ActionFactory findFactory(String token) {
        return find(token);
    }
}
