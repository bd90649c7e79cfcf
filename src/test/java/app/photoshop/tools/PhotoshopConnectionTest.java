package app.photoshop.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.core.state.StateManager;
import app.core.utilities.Pref;
import app.events2.EventBus2;
import app.photoshop.action.PhotoshopSetCurrentToolAction;
import app.photoshop.tools.events.PhotoshopConnectedMsg;

import com.google.common.eventbus.Subscribe;

import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Photoshop link against a fake Photoshop with the right password. */
class PhotoshopConnectionTest {

    @TempDir
    static Path dataDir;

    /** What a Photoshop with one text layer and the move tool answers. */
    private static String answer(String script) {
        if (script.contains("app.build")) return "layerInfo\r26.0";
        if (script.contains("networkEventSubscribe")) return "subSuccess";
        if (script.contains("'brushInfo'")) return "brushInfo\r30\r80\r0\r100\r25";
        if (script.contains("'layerInfo'")) return "layerInfo\r55.7\r80\rfalse\rtrue\rMy Title Layer";
        if (script.contains("executeActionGet") && script.contains("'toolChanged'")) return "toolChanged\rmoveTool";
        if (script.contains("charIDToTypeID('slct')")) return "toolChanged\r" + script.replaceAll(".*ref.putClass\\(stringIDToTypeID\\('([^']*)'\\)\\).*", "$1");
        return "undefined";
    }

    @Test
    void setToolButtonSendsItsScriptAndTheAnswerUpdatesTheToolAndBrushStates() throws Exception {
        System.setProperty("app.data.dir", dataDir.toString());
        Pref.getInstance().putString("photoshop.password", "s3cret!");
        CountDownLatch connected = new CountDownLatch(1);
        EventBus2.getInstance().register(new Object() {
            @Subscribe
            public void on(PhotoshopConnectedMsg m) {
                connected.countDown();
            }
        });

        try (FakePhotoshop photoshop = new FakePhotoshop("s3cret!", PhotoshopConnectionTest::answer)) {
            PhotoshopManager.getInstance();
            assertTrue(connected.await(30, TimeUnit.SECONDS), "no PhotoshopConnectedMsg");
            assertTrue(Pref.getInstance().isPhotoshopSetupDone());
            assertEquals("moveTool", StateManager.getInstance().getState("ps_current_tool").getValue());
            // the layer query's CR-separated answer, with a name that has spaces
            assertEquals("Hidden", StateManager.getInstance().getState("ps_current_layer_visibility").getValue());
            assertEquals("Locked", StateManager.getInstance().getState("ps_current_layer_lockedstate").getValue());
            assertEquals("My Title Layer", StateManager.getInstance().getState("ps_current_layer_name").getValue());
            photoshop.scripts.clear();

            PhotoshopSetCurrentToolAction button = new PhotoshopSetCurrentToolAction();
            button.setProperty("kT", "eraserTool");
            button.execute(null);

            assertEquals(PhotoshopScripts.toolScript("eraserTool"), photoshop.scripts.poll(2, TimeUnit.SECONDS));
            assertEquals("eraserTool", StateManager.getInstance().getState("ps_current_tool").getValue());
            // a brush-type tool makes the link ask for the brush, whose answer fills the brush states
            assertEquals(PhotoshopScripts.brushInfoScript(), photoshop.scripts.poll(2, TimeUnit.SECONDS));
            assertEquals("30", StateManager.getInstance().getState("ps_brush_radius_value").getValue());
            assertEquals("80", StateManager.getInstance().getState("ps_brush_hardness_value").getValue());
        }
    }
}
