package app.core.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.action.customstate.SplitAndGetAction;
import app.frames.Messages;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import com.sun.javafx.scene.input.DragboardHelper;
import com.sun.javafx.tk.Toolkit;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DataFormat;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The action palette of the button editor: every category with its entries, search, favourites. */
class ActionPaletteTest {

    private static Path root;

    @BeforeAll
    static void start() throws Exception {
        root = Files.createTempDirectory("palette");
        System.setProperty("app.data.dir", root.toString());
        Platform.startup(() -> { });
    }

    private static <T> T onFx(Callable<T> job) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(job.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        return result.get(30, TimeUnit.SECONDS);
    }

    private static List<ActionItem> leaves(TreeItem<ActionItem> item) {
        List<ActionItem> found = new ArrayList<>();
        for (TreeItem<ActionItem> child : item.getChildren()) {
            if (child.isLeaf()) {
                found.add(child.getValue());
            } else {
                found.addAll(leaves(child));
            }
        }
        return found;
    }

    private static boolean lists(TreeItem<ActionItem> item, Class<?> cls) {
        return leaves(item).stream().anyMatch(a -> a.getActionClass() == cls);
    }

    private static TextField search(ActionCategoryPanel panel) {
        return (TextField) panel.lookupAll(".text-field").iterator().next();
    }

    @Test
    void paletteListsEveryCategoryWithItsEntries() throws Exception {
        ActionCategoryPanel panel = onFx(() -> new ActionCategoryPanel(0, null, null));
        TreeItem<ActionItem> tree = panel.categoryTree.getRoot();

        assertTrue(tree.getChildren().size() > 10, "categories: " + tree.getChildren().size());
        for (TreeItem<ActionItem> category : tree.getChildren()) {
            assertFalse(category.getChildren().isEmpty(), category.getValue().getName());
        }
        assertTrue(lists(tree, SplitAndGetAction.class));
        // events are listed beside the actions
        assertTrue(leaves(tree).stream().anyMatch(ActionItem::isEvent));
    }

    @Test
    void searchKeepsOnlyMatchingEntriesAndTellsTheListener() throws Exception {
        List<String> told = new ArrayList<>();
        ActionCategoryPanel panel = onFx(() -> new ActionCategoryPanel(0, null, told::add));
        String name = onFx(() -> {
            for (ActionItem item : leaves(panel.categoryTree.getRoot())) {
                if (item.getActionClass() == SplitAndGetAction.class) {
                    return item.getName();
                }
            }
            return null;
        });

        onFx(() -> {
            search(panel).setText(name.toUpperCase());
            return null;
        });
        TreeItem<ActionItem> found = panel.categoryTree.getRoot();
        assertTrue(lists(found, SplitAndGetAction.class));
        for (TreeItem<ActionItem> category : found.getChildren()) {
            for (ActionItem item : leaves(category)) {
                assertTrue(item.getName().toLowerCase().contains(name.toLowerCase())
                    || category.getValue().getName().toLowerCase().contains(name.toLowerCase()), item.getName());
            }
        }
        assertEquals(List.of(name.toUpperCase()), told);

        onFx(() -> {
            search(panel).setText("no action is called like this");
            return null;
        });
        // only the "nothing found" line is left
        assertTrue(leaves(panel.categoryTree.getRoot()).stream().allMatch(a -> a.getActionClass() == null));
    }

    @Test
    void favouriteIsListedFirstAndKeptInThePreferences() throws Exception {
        ActionCategoryPanel panel = onFx(() -> new ActionCategoryPanel(0, null, null));
        ActionItem split = onFx(() -> leaves(panel.categoryTree.getRoot()).stream()
            .filter(a -> a.getActionClass() == SplitAndGetAction.class).findFirst().orElseThrow());

        onFx(() -> {
            new AddFavoriteHandler(panel, split).handle(null);
            return null;
        });
        TreeItem<ActionItem> first = panel.categoryTree.getRoot().getChildren().get(0);
        assertEquals(Messages.getString("Favorites.title"), first.getValue().getName());
        assertEquals(List.of(split.getName()), first.getChildren().stream().map(i -> i.getValue().getName()).toList());

        Properties saved = new Properties();
        try (InputStream in = new FileInputStream(root.resolve("preferences.properties").toFile())) {
            saved.load(in);
        }
        assertEquals("true", saved.getProperty("favorite." + split.getName()));

        onFx(() -> {
            new RemoveFavoriteHandler(panel, split).handle(null);
            return null;
        });
        assertFalse(panel.categoryTree.getRoot().getChildren().get(0).getValue().getName()
            .equals(Messages.getString("Favorites.title")));
    }

    @Test
    void entryDraggedFromThePaletteLandsInTheEditorList() throws Exception {
        ActionCategoryPanel panel = onFx(() -> new ActionCategoryPanel(0, null, null));
        ActionList list = onFx(() -> {
            ActionItem split = leaves(panel.categoryTree.getRoot()).stream()
                .filter(a -> a.getActionClass() == SplitAndGetAction.class).findFirst().orElseThrow();
            ActionList editor = new ActionList(new ArrayList<>());
            Dragboard board = DragboardHelper.createDragboard(Toolkit.getToolkit().createLocalClipboard());
            DragboardHelper.setDataAccessRestriction(board, false);
            ClipboardContent content = new ClipboardContent();
            // what the palette cell puts on the dragboard when a drag starts
            content.put(DataFormat.PLAIN_TEXT, split.toJson());
            board.setContent(content);
            Event.fireEvent(editor, new DragEvent(DragEvent.DRAG_DROPPED, board, 0, 0, 0, 0, TransferMode.MOVE, null, editor, null));
            return editor;
        });
        assertEquals(1, list.getItems().size());
        BaseAction dropped = list.getItems().get(0);
        assertSame(SplitAndGetAction.class, dropped.getClass());
        assertNotNull(onFx(dropped::buildNode), "its editor row");
    }
}
