package app.core.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.actions.xsplit.SpeakerVolumeAction;
import app.actions.xsplit.XSplitMicVolumeAction;
import app.actions.xsplit.XSplitTestAction;
import app.frames.Messages;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.Label;
import javafx.scene.control.TreeItem;
import javafx.scene.layout.Pane;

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

    @Test
    void volumeTopPaneIsItsOwnRowAfterTheSettingsRow() throws Exception {
        System.setProperty("app.data.dir", dataDir.toString());
        CountDownLatch started = new CountDownLatch(1);
        try {
            Platform.startup(started::countDown);
        } catch (IllegalStateException alreadyStarted) {
            started.countDown();
        }
        assertTrue(started.await(10, TimeUnit.SECONDS));
        BaseAction[] actions = {new SpeakerVolumeAction(), new XSplitMicVolumeAction()};
        String[] topLabels = {"XSplit.label_increase_volume_of_default_speaker", "XSplit.label_increase_volume_of_default_mic"};
        for (int i = 0; i < actions.length; i++) {
            Pane settings = actions[i].buildPane(0, 0, 0, 0, 0);
            Pane top = actions[i].createTopPane();
            assertNotSame(settings, top);
            assertEquals(Messages.get(topLabels[i]), ((Label) top.getChildren().get(0)).getText());
        }
    }
}
