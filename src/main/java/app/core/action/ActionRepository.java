package app.core.action;

import app.core.utilities.Pref;
import app.events2.TextItem;

import java.util.ArrayList;

/**
 * The palette categories with their shown/hidden choice for the show/hide dialog and the tree:
 * a category is hidden when its name is in the user's hidden list (connector list for type 6).
 */
public final class ActionRepository {

    private ActionRepository() {
    }

    public static ArrayList<TextItem> getCategories(int type) {
        String hidden = type == 6 ? Pref.getInstance().getConnectorCategoryList() : Pref.getInstance().getActionCategoryList();
        ArrayList<TextItem> list = new ArrayList<>();
        for (String name : ActionStore.getInstance().getCategoryNames(type)) {
            TextItem item = new TextItem(name);
            boolean isHidden = false;
            if (hidden != null && !hidden.isEmpty()) {
                for (String h : hidden.split(",")) {
                    if (h.trim().equalsIgnoreCase(name)) {
                        isHidden = true;
                        break;
                    }
                }
            }
            item.setEnabled(!isHidden);
            list.add(item);
        }
        return list;
    }
}
