package app.core.controls.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.core.MainJavaFXApp;
import app.core.connection.FakePhone;
import app.core.model3.ActionContext;
import app.core.model3.ButtonModel;
import app.core.pages.ClipboardManager;
import app.core.text.AppPaths;
import app.core.utilities.Pref;
import app.events2.Settings;
import app.frames.Messages;
import app.frames.TouchObjectFrame;
import app.gui.solranex.SolraNexScreen;
import app.mainwindow.MainStage;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TabPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.paint.Color;
import javafx.stage.Window;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The button editor path of the Pages tab: a double-click on a cell opens
 * TouchObjectFrame, the user types a title and picks a colour, "Save & close" goes back through
 * MainStage.onGridAction to the Pages screen, which puts the button in the page and saves the
 * page file.
 */
class ButtonEditorSaveTest {

    @BeforeAll
    static void startProgram() throws Exception {
        System.setProperty("app.data.dir", Files.createTempDirectory("r4-editor").toString());
        try (ServerSocket s = new ServerSocket(0)) {
            Pref.getInstance().putString("connection.port", String.valueOf(s.getLocalPort()));
        }
        Settings.getInstance().setValue("updateServerUrl", "http://127.0.0.1:1/");
        CountDownLatch started = new CountDownLatch(1);
        Platform.startup(started::countDown);
        assertTrue(started.await(30, TimeUnit.SECONDS));
        onFx(() -> {
            new MainJavaFXApp().start(null);
            return null;
        });
    }

    private static <T> T onFx(Callable<T> c) throws Exception {
        AtomicReference<T> out = new AtomicReference<>();
        AtomicReference<Exception> err = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        Platform.runLater(() -> {
            try {
                out.set(c.call());
            } catch (Exception e) {
                err.set(e);
            } finally {
                done.countDown();
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        if (err.get() != null) {
            throw err.get();
        }
        return out.get();
    }

    private static TouchObjectFrame openEditor(int x, int y) throws Exception {
        return onFx(() -> {
            TabPane tabs = (TabPane) MainStage.instance.getScene().getRoot().lookup(".tab-pane");
            Node center = ((BorderPane) tabs.getSelectionModel().getSelectedItem().getContent()).getCenter();
            ((SolraNexScreen) center).grid.openEditor(x, y);
            for (Window w : Window.getWindows()) {
                if (w instanceof TouchObjectFrame && w.isShowing()) {
                    return (TouchObjectFrame) w;
                }
            }
            return null;
        });
    }

    private static void saveAndClose(TouchObjectFrame frame) throws Exception {
        onFx(() -> {
            String saveLabel = Messages.get("General_save") + " & " + Messages.get("General.close");
            for (Node n : frame.getScene().getRoot().lookupAll(".button")) {
                if (n instanceof Button && saveLabel.equals(((Button) n).getText())) {
                    ((Button) n).fire();
                    return null;
                }
            }
            throw new AssertionError("no save button");
        });
    }

    @Test
    void iconAdjustmentSavedFromEditorGivesBlueIconAndStaysInPage() throws Exception {
        java.awt.image.BufferedImage red = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                red.setRGB(x, y, 0xFFFF0000);
            }
        }
        new File(AppPaths.getIconsDirectory()).mkdirs();
        javax.imageio.ImageIO.write(red, "png", new File(AppPaths.getIconsDirectory(), "red.png"));
        ActionContext page = ClipboardManager.getInstance().getPage(AppPaths.defaultPage);
        ButtonModel b = page.getButton(0, 1);
        b.setImageName("red.png");
        page.save();

        TouchObjectFrame frame = openEditor(0, 1);
        assertNotNull(frame);
        app.image.adjust.ReplaceColorAdjustment blue = new app.image.adjust.ReplaceColorAdjustment(null);
        blue.setValue("kC", 0xFF0000FF);
        // what the icon editor hands back (its list is the working copy's)
        frame.getProfile().getIaEntries().add(blue);
        saveAndClose(frame);
        onFx(() -> null); // the icon is rendered on the FX thread after the save

        File ia = new File(AppPaths.getIconsDirectory(), "ia_red.png");
        assertTrue(ia.isFile(), "adjusted icon written");
        assertEquals(0xFF0000FF, javax.imageio.ImageIO.read(ia).getRGB(4, 4));
        ActionContext reread = new ActionContext();
        reread.setPath(AppPaths.defaultPage);
        reread.load();
        ButtonModel saved = reread.getButton(0, 1);
        assertEquals(1, saved.getIaEntries().size());
        assertEquals(0xFF0000FF, saved.getIaEntries().get(0).getValue("kC"));
        assertEquals(ia.getPath(), saved.getDisplayImagePath());
    }

    @Test
    void editedIconGoesToThePhoneOnceRendered() throws Exception {
        java.awt.image.BufferedImage red = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics g = red.getGraphics();
        g.setColor(java.awt.Color.RED);
        g.fillRect(0, 0, 8, 8);
        new File(AppPaths.getIconsDirectory()).mkdirs();
        javax.imageio.ImageIO.write(red, "png", new File(AppPaths.getIconsDirectory(), "sent.png"));
        ActionContext page = ClipboardManager.getInstance().getPage(AppPaths.defaultPage);
        page.getButton(1, 1).setImageName("sent.png");
        page.save();
        try (FakePhone phone = new FakePhone(Pref.getInstance().getPort(), null)) {
            assertEquals("authenticated", phone.authenticate("editor-phone", "601").getString("type"));
            phone.expect("loadPage");
            TouchObjectFrame frame = openEditor(1, 1);
            app.image.adjust.ReplaceColorAdjustment blue = new app.image.adjust.ReplaceColorAdjustment(null);
            blue.setValue("kC", 0xFF0000FF);
            frame.getProfile().getIaEntries().add(blue);
            saveAndClose(frame);

            JSONObject upload = phone.expect("imageUpload").getJSONObject("data");
            while (!upload.getString("imageName").equals("ia_sent.png")) {
                upload = phone.expect("imageUpload").getJSONObject("data");
            }
            byte[] png = java.util.Base64.getDecoder().decode(upload.getString("imageData"));
            assertEquals(0xFF0000FF, javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(png)).getRGB(4, 4));
        }
    }

    @Test
    void buttonSavedFromEditorLandsInPageFile() throws Exception {
        TouchObjectFrame frame = openEditor(1, 0);
        assertNotNull(frame, "editor opened on the cell");

        onFx(() -> {
            ControlBase control = frame.getCurrentControl();
            control.title.setText("Saved title");
            control.backgroundColor.setValue(Color.BLUE);
            return null;
        });
        saveAndClose(frame);

        assertTrue(!frame.isShowing());
        ActionContext page = ClipboardManager.getInstance().getPage(AppPaths.defaultPage);
        ButtonModel saved = page.getButton(1, 0);
        assertEquals("Saved title", saved.getTitle());
        String file = new String(Files.readAllBytes(new File(AppPaths.getPagesDirectory() + AppPaths.defaultPage).toPath()),
                StandardCharsets.UTF_8);
        assertTrue(file.contains("Saved title"), "title in the .tml");
        // read back from disk as a fresh start does
        ActionContext reread = new ActionContext();
        reread.setPath(AppPaths.defaultPage);
        reread.load();
        assertEquals("Saved title", reread.getButton(1, 0).getTitle());
        assertEquals(java.awt.Color.BLUE.getRGB(), reread.getButton(1, 0).getBackgroundColor().getRGB());
    }
}
