package app.core.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.core.MainJavaFXApp;
import app.core.grid.GridManager;
import app.core.p.selector.PageSelector;
import app.core.p.selector.PageSelectorCallback;
import app.core.pages.ClipboardManager;
import app.core.tagedit.NumberSpinner;
import app.events2.Settings;
import app.frames.Messages;
import app.frames.TouchObjectFrame;
import app.gui.plugandplay.PageSettingsPanel;
import app.mainwindow.MainStage;
import app.ui.theme.Theme;

import java.io.File;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeView;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.stage.Window;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The Pages screen with a phone showing page Alpha: the page theme list offers the
 * presets and a chosen one reaches the page file and the phone; renaming the page takes the phone
 * along; a background colour from the button editor turns transparency off.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PagesScreenTest {

    private static final String SEP = File.separator;

    static Path root;
    static FakePhone phone;
    static PageSettingsPanel settings;

    @BeforeAll
    static void startProgramWithPhoneOnAlpha() throws Exception {
        root = java.nio.file.Files.createTempDirectory("r4-pages-screen");
        int port = FakePhone.prepareDataRoot(root.toFile(), "page.start=" + SEP + "Alpha.tml\n",
                FakePhone.page("Alpha", FakePhone.button(0, 0, "Home", FakePhone.goTo("(main)"))));
        Settings.getInstance().setValue("updateServerUrl", "http://127.0.0.1:1/");
        CountDownLatch started = new CountDownLatch(1);
        Platform.startup(started::countDown);
        assertTrue(started.await(30, TimeUnit.SECONDS));
        settings = onFx(() -> {
            new MainJavaFXApp().start(null);
            return find(MainStage.instance.getScene().getRoot(), PageSettingsPanel.class);
        });
        phone = new FakePhone(port, null);
        assertEquals("authenticated", phone.authenticate("pages-phone", true).getString("type"));
        phone.requestPage(SEP + "Alpha.tml");
        assertEquals("Alpha", phone.nextPage());
    }

    @AfterAll
    static void stop() throws Exception {
        phone.close();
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
        assertTrue(done.await(30, TimeUnit.SECONDS));
        if (err.get() != null) {
            throw err.get();
        }
        return out.get();
    }

    private static <T> T find(Node node, Class<T> type) {
        if (type.isInstance(node)) {
            return type.cast(node);
        }
        if (node instanceof Parent) {
            for (Node child : ((Parent) node).getChildrenUnmodifiable()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    @Order(1)
    @SuppressWarnings("unchecked")
    void themeListOffersPresetsAndChosenThemeReachesPageFileAndPhone() throws Exception {
        Theme green = Theme.presets.get(2);
        onFx(() -> {
            for (Node n : settings.getChildren()) {
                if (n instanceof ComboBox && ((ComboBox<String>) n).getItems().contains(green.getName())) {
                    assertTrue(((ComboBox<String>) n).getItems().contains(Theme.presets.get(0).getName()));
                    ((ComboBox<String>) n).setValue(green.getName());
                    return null;
                }
            }
            throw new IllegalStateException("no theme list with the presets");
        });
        JSONObject page = phone.expect("loadPage").getJSONObject("pageJson");
        assertEquals(green.getName(), page.getString("themeName"));
        JSONObject button = page.getJSONArray("buttons").getJSONObject(0).getJSONObject("data");
        assertEquals(green.getDefaultButton().getBackgroundColor1(), button.getInt("BG"));
        assertFalse(button.getBoolean("BiT"));
        assertTrue(java.nio.file.Files.readString(root.resolve("data/pages/Alpha.tml")).contains(green.getName()));
    }

    @Test
    @Order(2)
    void phoneFollowsRenamedPageAndRunsItsPresses() throws Exception {
        onFx(() -> {
            TextField name = find(settings, TextField.class);
            name.setText("Beta");
            name.fireEvent(new ActionEvent());
            return null;
        });
        assertEquals("Beta", phone.nextPage());
        // a press runs the button of the renamed page (its go-to-page action)
        phone.press(0, 0);
        String shown = phone.nextPage();
        while (shown.equals("Beta")) {
            shown = phone.nextPage();
        }
        assertEquals("(main)", shown);
        phone.requestPage(SEP + "Beta.tml");
        while (!phone.nextPage().equals("Beta")) {
            // pages sent before the request
        }
    }

    @Test
    @Order(3)
    void backgroundColourFromEditorTurnsTransparencyOff() throws Exception {
        onFx(() -> {
            GridManager.getInstance().openEditor(1, 0);
            for (Window w : Window.getWindows()) {
                if (w instanceof TouchObjectFrame && w.isShowing()) {
                    TouchObjectFrame frame = (TouchObjectFrame) w;
                    // the right side: title label and field, text colour label and picker, background label and picker
                    Parent look = (Parent) frame.getCurrentControl().getRightNode();
                    ((ColorPicker) look.getChildrenUnmodifiable().get(5)).setValue(Color.BLUE);
                    String saveLabel = Messages.get("General_save") + " & " + Messages.get("General.close");
                    for (Node n : frame.getScene().getRoot().lookupAll(".button")) {
                        if (n instanceof Button && saveLabel.equals(((Button) n).getText())) {
                            ((Button) n).fire();
                            return null;
                        }
                    }
                }
            }
            throw new IllegalStateException("no button editor");
        });
        JSONObject update = phone.expect("updateButtonBackground");
        assertEquals(java.awt.Color.BLUE.getRGB(), update.getInt("btnBgStart"));
        assertFalse(update.getBoolean("btnTransparency"));
        assertFalse(GridManager.getInstance().getPage().getButton(1, 0).isBackgroundTransparent());
    }

    @Test
    @Order(4)
    void newPageGoesToTheFolderSelectedWithTheKeyboard() throws Exception {
        java.nio.file.Files.createDirectories(root.resolve("data/pages/Sub"));
        AtomicReference<String> directory = new AtomicReference<>();
        onFx(() -> {
            ClipboardManager.getInstance().refresh();
            PageSelector dialog = new PageSelector(300, 450, new PageSelectorCallback() {
                public void addPage(String name, String dir) {
                    directory.set(dir);
                }

                public void addFolder(String name, String dir) {
                }
            });
            // as the down arrow does: from the root row to the folder below it
            find(dialog.getScene().getRoot(), TreeView.class).getSelectionModel().selectNext();
            find(dialog.getScene().getRoot(), TextField.class).setText("Gamma");
            for (Node n : dialog.getScene().getRoot().lookupAll(".button")) {
                if (n instanceof Button && Messages.getString("General_add").equals(((Button) n).getText())) {
                    ((Button) n).fire();
                }
            }
            return null;
        });
        assertEquals(SEP + "Sub", directory.get());
    }

    @Test
    @Order(5)
    void typedSpeedIsTheOneApplied() throws Exception {
        onFx(() -> {
            // the spinner rows: grid, item size, speed, page list rows
            HBox speedRow = (HBox) settings.getChildren().stream()
                    .filter(n -> n instanceof HBox && ((HBox) n).getChildren().get(0) instanceof NumberSpinner)
                    .skip(2).findFirst().get();
            find(speedRow, TextField.class).setText("7");
            ((Button) speedRow.getChildren().get(1)).fire();
            return null;
        });
        assertEquals(7, GridManager.getInstance().getPage().getSpeed());
    }
}
