package app.core.action;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.actions.xsplit.XSplitTestAction;
import app.frames.Messages;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import javafx.scene.control.TreeItem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The XSplit entries of the action palette, as the button editor lists them. */
class XSplitPaletteTest {

    @TempDir
    static Path dataDir;

    private static Set<Class<?>> xsplitEntries(int listType) {
        TreeItem<ActionItem> root = new TreeItem<>();
        ActionStore.getInstance().fillTree(root, "", listType);
        TreeItem<ActionItem> xsplit = null;
        for (TreeItem<ActionItem> category : root.getChildren()) {
            if (Messages.getString("ActionCat.xsplit").equals(category.getValue().getName())) {
                xsplit = category;
            }
        }
        assertNotNull(xsplit, "no XSplit category for list type " + listType);
        Set<Class<?>> classes = new HashSet<>();
        for (TreeItem<ActionItem> item : xsplit.getChildren()) {
            classes.add(item.getValue().getActionClass());
        }
        return classes;
    }

    @Test
    void sceneSourceRecordingStreamingActionsAndBothTriggersAreUnderXSplit() {
        System.setProperty("app.data.dir", dataDir.toString());
        Set<Class<?>> actions = xsplitEntries(0);
        assertTrue(actions.contains(app.actions.xsplit.SceneSelectionAction.class), actions.toString());
        assertTrue(actions.contains(app.actions.xsplit.XSplitSourceAction.class), actions.toString());
        assertTrue(actions.contains(app.actions.xsplit.RecordingAction.class), actions.toString());
        assertTrue(actions.contains(app.actions.xsplit.XSplitStreamingAction.class), actions.toString());
        assertTrue(actions.contains(app.actions.xsplit.MicMuteAction.class), actions.toString());
        Set<Class<?>> triggers = xsplitEntries(3);
        assertTrue(triggers.contains(app.events.xsplit.SceneChangeEvent.class), triggers.toString());
        assertTrue(triggers.contains(app.events.xsplit.StreamingStateEvent.class), triggers.toString());
    }

    @Test
    void disabledTestActionStaysDisabledAfterSaveAndLoad() {
        System.setProperty("app.data.dir", dataDir.toString());
        XSplitTestAction test = new XSplitTestAction();
        test.setEnabled(false);
        BaseAction loaded = ActionParser.parse(test.toJsonString());
        assertTrue(loaded instanceof XSplitTestAction, loaded.getClass().toString());
        assertFalse(loaded.isEnabled());
    }
}
