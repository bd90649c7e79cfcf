package app.core.action;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.action.audio.model.MediaVolumeUpAction;
import app.actions.pages.GoToPageAction;
import app.core.tagedit.DropdownField;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Adding an action in the button editor only lists it: the press/release hooks (onAttach/onDetach,
 * which for a hold action repeat a media key until release) belong to the device press, not the editor.
 */
class ActionListTest {
    @TempDir
    static Path dir;

    @BeforeAll
    static void setUp() {
        System.setProperty("app.data.dir", dir.toString());
        Platform.startup(() -> { });
    }

    @Test
    void addingAndRemovingAHoldActionNeitherPressesNorBlocks() throws Exception {
        ArrayList<BaseAction> button = new ArrayList<>();
        CompletableFuture<Integer> done = new CompletableFuture<>();
        Platform.runLater(() -> {
            ActionList list = new ActionList(button);
            MediaVolumeUpAction hold = new MediaVolumeUpAction();
            list.dispatch(hold, -1);
            list.save();
            ActionList.removeFromLists(hold);
            done.complete(list.getItems().size());
        });
        assertEquals(0, done.get(30, TimeUnit.SECONDS));
        assertEquals(1, button.size());
    }

    /** A cell of the editor list shows the action's own editor row (here the "Go to page" picker). */
    @Test
    void theCellShowsTheActionsOwnRowWithItsPagePicker() throws Exception {
        CompletableFuture<List<String>> pickers = new CompletableFuture<>();
        Platform.runLater(() -> {
            GoToPageAction go = new GoToPageAction();
            go.setProperty("KEY_PAGE_NAME", File.separator + "Second.tml");
            ActionList list = new ActionList(new ArrayList<>(List.of(go)));
            new Scene(list, 800, 300);
            list.applyCss();
            list.layout();
            pickers.complete(list.lookupAll(".list-cell .text-field").stream()
                .filter(n -> n.getParent() instanceof DropdownField).map(n -> ((TextField) n).getText()).toList());
        });
        assertEquals(List.of("Second"), pickers.get(30, TimeUnit.SECONDS));
    }
}
