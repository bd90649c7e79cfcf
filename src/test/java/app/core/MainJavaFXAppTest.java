package app.core;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.core.connection.LicenseManager;
import app.core.model2.CloseRequestEvent;
import app.core.text.AppPaths;
import app.core.utilities.Pref;
import app.events2.EventBus2;
import app.events2.Settings;
import app.mainwindow.MainStage;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Platform;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The start on a machine without a data folder: MainJavaFXApp.start builds the folders,
 * the default page and the main window and opens the device server; a CloseRequestEvent (tray
 * Exit, updater) stops the server and ends the program.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MainJavaFXAppTest {

    private static Path root;
    private static int port;

    @BeforeAll
    static void startProgram() throws Exception {
        root = Files.createTempDirectory("r4-start").resolve("fresh");
        System.setProperty("app.data.dir", root.toString());
        // the JVM must survive the program's own System.exit (thread "Exit") so the test can report
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                if ("Exit".equals(Thread.currentThread().getName())) {
                    throw new SecurityException("exit blocked in test");
                }
            }
        });
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        // a free port of our own and update checks to a closed loopback port (no outside network)
        Pref.getInstance().putString("connection.port", String.valueOf(port));
        Settings.getInstance().setValue("updateServerUrl", "http://127.0.0.1:1/");
        Settings.getInstance().setValue("assetListUrl", "http://127.0.0.1:1/list");
        assertFalse(new File(AppPaths.getPagesDirectory()).exists());

        CountDownLatch started = new CountDownLatch(1);
        Platform.startup(started::countDown);
        assertTrue(started.await(30, TimeUnit.SECONDS));
        AtomicReference<Throwable> error = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        Platform.runLater(() -> {
            try {
                new MainJavaFXApp().start(null);
            } catch (Throwable t) {
                error.set(t);
            } finally {
                done.countDown();
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        if (error.get() != null) {
            throw new AssertionError("start failed", error.get());
        }
    }

    private static boolean accepts() {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", port), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Test
    @Order(1)
    void startCreatesDataFolderDefaultPageAndWindow() {
        assertTrue(new File(AppPaths.getPagesDirectory() + AppPaths.defaultPage).isFile(), "default page");
        assertTrue(new File(AppPaths.getIconsDirectory()).isDirectory());
        assertTrue(new File(AppPaths.getBackupDirectory()).isDirectory());
        assertNotNull(MainStage.instance);
        assertTrue(MainStage.instance.isShowing());
        assertTrue(LicenseManager.getInstance().isRunning());
        assertTrue(accepts(), "device server listens on the configured port");
    }

    @Test
    @Order(2)
    void closeRequestStopsServer() throws Exception {
        EventBus2.getInstance().post(new CloseRequestEvent());

        assertFalse(LicenseManager.getInstance().isRunning());
        assertFalse(accepts(), "device server closed");
        assertTrue(new File(AppPaths.getAppDataPath(), "preferences.properties").isFile(), "preferences saved");
    }
}
