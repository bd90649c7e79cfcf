package app.core.menus;

import app.core.actions.ActionCategory;
import app.core.actions.ActionFactory;
import app.core.actions.ActionManager;
import app.frames.Messages;
import app.state.model.StateEntry;
import app.values.ui.StateRegistry;

import java.util.function.Consumer;

import javafx.scene.control.ContextMenu;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;

/**
 * The insert-value menu of the "+" buttons next to text inputs: the user's values (inserted as
 * their ${value:..} token), every dynamic text registered with ActionManager, and, when asked, the
 * local values of the running actions. Picking an entry hands its token to the callback.
 */
public final class AudioSource {

    /** A picked entry: its label and the text to insert. */
    public static final class Item {
        private final String label;
        private final String value;

        public Item(String label, String value) {
            this.label = label;
            this.value = value;
        }

        public String getLabel() {
            return label;
        }

        /** The text to insert. */
        public String getValue() {
            return value;
        }

        public String getSelection() {
            return getValue();
        }
    }

    private AudioSource() {
    }

    public static ContextMenu createMenu(Consumer<Item> onPick, boolean withLocals) {
        ContextMenu menu = new ContextMenu();
        Menu values = new Menu(Messages.getString("AudioSource.values"));
        values.setMnemonicParsing(false);
        for (StateEntry entry : StateRegistry.getInstance().getAllValues()) {
            MenuItem item = new MenuItem(entry.getPrettyName());
            item.setMnemonicParsing(false);
            item.setOnAction(e -> onPick.accept(new Item(entry.getPrettyName(), entry.getVariableToken())));
            values.getItems().add(item);
        }
        if (!values.getItems().isEmpty()) {
            menu.getItems().add(values);
        }
        Consumer<ActionFactory> pickText = f -> onPick.accept(new Item(f.getDisplayName(), f.getValue()));
        if (withLocals && ActionManager.getInstance().getLocalStates() != null) {
            Menu locals = new Menu(Messages.getString("AudioSource.local_values"));
            locals.setMnemonicParsing(false);
            if (ActionManager.getInstance().getLocalStates().fillMenu(locals, pickText)) {
                menu.getItems().add(locals);
            }
        }
        for (ActionCategory category : ActionManager.getInstance().getCategories()) {
            Menu sub = new Menu(category.getName());
            sub.setMnemonicParsing(false);
            if (category.fillMenu(sub, pickText)) {
                menu.getItems().add(sub);
            }
        }
        return menu;
    }

    public static ContextMenu createContextMenu(Consumer<Item> onPick, boolean withLocals) {
        return createMenu(onPick, withLocals);
    }

    public static ContextMenu openSearch(Consumer<Item> onPick, boolean withLocals) {
        return createMenu(onPick, withLocals);
    }

    public static ContextMenu pick(Consumer<Item> onPick, boolean withLocals) {
        return createMenu(onPick, withLocals);
    }

    public static ContextMenu create(IValuePickerResult result, boolean withLocals) {
        return createMenu(item -> result.handle(item.getValue()), withLocals);
    }
}
