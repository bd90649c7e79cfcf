/*
 * Extracts the downloaded update archive over the install folder on a background thread, then
 * offers a button that stops plugins, relaunches the application and exits the JVM. The result
 * code tells succeeded what happened: 0 success, 1 no temporary file, 2 an I/O error reading the
 * archive, 3 an entry outside the install folder or a failed write, 4 a locked file that could not
 * be freed, 5 an archive with no entries. The updating flag on UpdateChecker is set at the start
 * of install and cleared before each return.
 */
package app.core.updater;

import app.actions.apple.events.AppleQuitEvent;
import app.core.MainJavaFXApp;
import app.core.dialogs.AlertDialogs;
import app.core.log.Logger;
import app.core.text.AppPaths;
import app.events2.EventBus2;
import app.events2.ExePathLocator;
import app.events2.SystemUtils;
import app.frames.Messages;
import app.plugin.PluginManager;
import app.core.model2.CloseRequestEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

final class InstallTask extends Task<Integer> {
    private UpdateWindow window;

    InstallTask(UpdateWindow f) {
        super();
        this.window = f;
    }

    @Override
    protected Integer call() {
        return install();
    }

    private Integer install() {

        UpdateChecker.getInstance().setUpdating(true);

        // call runs off the JavaFX thread, so the label is changed through runLater.
        Platform.runLater(() -> window.statusLabel.setText("Updating Touch Portal..."));

        Logger.getInstance().logInfo("Touch Portal Updater", "Updating files");

        File file = new File(AppPaths.getDataPath() + File.separator + "updater.tmp");

        // Entry names are appended to this string directly, so it must end with a file separator
        // for files to land inside the folder; the macOS path does.
        String path = MainJavaFXApp.installPath;

        if (SystemUtils.isMac()) {
            path = "/Applications/TouchPortal.app/Contents/app/";
        }

        int fileCounter = 0;

        if (file.exists()) {
            byte[] buffer = new byte[1024];
            try {
                // Appending a dummy name and taking the parent yields the install folder itself
                // when path ends with a separator: "/opt/app/" plus "x" gives "/opt/app/x", whose
                // parent is "/opt/app".
                File baseDir = new File(path + "x").getCanonicalFile().getParentFile();
                FileInputStream fis = new FileInputStream(file);
                ZipInputStream zis = new ZipInputStream(fis);
                ZipEntry ze = zis.getNextEntry();
                // Limits each entry to one retry after its locked file was killed, so a file that
                // stays locked ends in code 4 instead of looping.
                boolean retriedEntry = false;
                while (ze != null) {
                    // Directories and retried entries are counted too; only a count of zero
                    // matters, for code 5.
                    fileCounter++;
                    if (ze.isDirectory()) {
                        // create new dir
                        File newDir = new File(path + ze.getName());
                        // Canonical paths resolve "..", so an entry such as "../x/" is refused
                        // before any directory is created.
                        if (!isInsideDirectory(baseDir, newDir)) {
                            Logger.getInstance().logError("Touch Portal Updater", "Invalid entry in update file: " + ze.getName());
                            zis.close();
                            fis.close();
                            UpdateChecker.getInstance().setUpdating(false);
                            return 3;
                        }
                        newDir.mkdirs();

                        zis.closeEntry();
                        ze = zis.getNextEntry();
                        continue;
                    }
                    String filename = ze.getName();

                    Logger.getInstance().logInfo("Touch Portal Updater", "Unzipping file: " + filename);

                    if (SystemUtils.isMac()) {
                        // Entry names with backslash separators become nested paths on macOS
                        // rather than single names containing backslashes.
                        filename = filename.replace("\\", File.separator);
                    }

                    File newFile = new File(path + filename);

                    if (!isInsideDirectory(baseDir, newFile)) {
                        Logger.getInstance().logError("Touch Portal Updater", "Invalid entry in update file: " + filename);
                        zis.close();
                        fis.close();
                        UpdateChecker.getInstance().setUpdating(false);
                        return 3;
                    }

                    // Parent folders are created here because a file entry may arrive without a
                    // matching directory entry.
                    new File(newFile.getParent()).mkdirs();

                    Logger.getInstance().logInfo("Touch Portal Updater", "Saving file to: " + newFile.getAbsolutePath());

                    boolean closedFile = false;

                    try {
                        // Opening throws FileNotFoundException when the target cannot be opened
                        // for writing, for example a file held by a running process. No bytes of
                        // the entry have been read at that point, which is what lets the same
                        // entry be retried.
                        FileOutputStream fos = new FileOutputStream(newFile);
                        int len;
                        while ((len = zis.read(buffer)) > 0) {
                            fos.write(buffer, 0, len);
                        }

                        fos.close();
                    } catch (FileNotFoundException e) {
                        // file cannot be written, try to close it....
                        if (!retriedEntry && UpdateWindow.closeRunningFile(newFile)) {
                            Logger.getInstance().logInfo("Touch Portal Updater", "File still running but closed file: " + newFile.getAbsolutePath());
                            // closedFile keeps the loop on the same entry, and retriedEntry makes
                            // a second failure for it fall through to code 4.
                            closedFile = true;
                            retriedEntry = true;
                        } else {
                            Logger.getInstance().logInfo("Touch Portal Updater", "File still running and could not close file: " + newFile.getAbsolutePath());
                            Logger.getInstance().logWhenDebugging("Touch Portal Updater", "Extra: (" + e.getCause() + ")" + e.getMessage());
                            UpdateChecker.getInstance().setUpdating(false);
                            return 4;
                        }
                    } catch (Exception e) {
                        Logger.getInstance().logInfo("Touch Portal Updater", "Writing new update file failed: " + e.getMessage());
                        UpdateChecker.getInstance().setUpdating(false);
                        return 3;
                    }

                    // a closed file is retried with the same entry
                    if (!closedFile) {
                        // Reset before moving on so each entry gets its own single retry.
                        retriedEntry = false;
                        zis.closeEntry();
                        ze = zis.getNextEntry();
                    }
                }
                zis.closeEntry();
                zis.close();
                fis.close();
            } catch (IOException e) {
                Logger.getInstance().logError("Touch Portal Updater", "Failed unzipping: " + e.getMessage());
                UpdateChecker.getInstance().setUpdating(false);
                return 2;
            }
        } else {
            Logger.getInstance().logError("Touch Portal Updater", "Update image not found.");
            UpdateChecker.getInstance().setUpdating(false);
            return 1;
        }

        // The temporary archive is deleted only after a complete extraction; every failing path
        // returns earlier and leaves it in place.
        if (file.exists()) {
            file.delete();
        }

        UpdateChecker.getInstance().setUpdating(false);

        // ZipInputStream returns no entries for data that is not a zip, rather than throwing, so
        // such a download ends here as code 5.
        if (fileCounter <= 0) {
            Logger.getInstance().logError("Touch Portal Updater", "Endpoint update file does not exist. No correct update file downloaded.");
            return 5;
        }

        return 0;
    }

    private static boolean isInsideDirectory(File baseDir, File target) throws IOException {
        // Example: base "/opt/app" gives prefix "/opt/app/", so "/opt/app/lib/a.jar" passes while
        // "/opt/app2/a.jar" fails even though it starts with the text "/opt/app". The equals check
        // accepts the base folder itself.
        String base = baseDir.getCanonicalPath();
        String candidate = target.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return candidate.equals(base) || candidate.startsWith(prefix);
    }

    /**
     * Runs on the JavaFX thread after install returns.
     */
    @Override
    protected void succeeded() {
        super.succeeded();

        if (this.getValue() > 0) {
            Logger.getInstance().logInfo("Touch Portal Updater", "Updating Touch Portal failed: " + this.getValue());

            // Code 5 shows this server message and then the generic dialog below as well.
            if (this.getValue() == 5) {
                AlertDialogs.show("Update failed", "Updating Touch Portal failed. Server is currently not available. Try again later.");
            }

            AlertDialogs.show("Update failed", "Updating Touch Portal failed. Code " + this.getValue() + ". Check the logs for more information.");

            window.hide();
        } else {
            Logger.getInstance().logInfo("Touch Portal Updater", "Update completed");

            // On success the progress bar and status label are replaced by the restart notice and
            // button.
            window.contentBox.getChildren().clear();

            Label info = new Label(Messages.get("Updater.tp_needs_restart"));
            info.setStyle("-fx-text-fill: #ffffff;");
            info.setWrapText(true);
            VBox.setMargin(info, new Insets(10, 10, 10, 10));
            window.contentBox.getChildren().add(info);

            Button restartnow = new Button(Messages.get("Updater.btn_restart"));
            restartnow.setOnAction(event -> {
                // On macOS the quit event is posted first, before the shutdown steps shared with
                // other systems.
                if (SystemUtils.isMac()) {
                    EventBus2.getInstance().post(new AppleQuitEvent());
                }

                Logger.getInstance().logInfo("Touch Portal Updater", "Requesting closure of Touch Portal...");

                EventBus2.getInstance().post(new CloseRequestEvent());

                Logger.getInstance().logInfo("Touch Portal Updater", "Stopping all plugins...");

                // Plugins are asked to stop and any left running are force-stopped, both before
                // the new instance is launched.
                PluginManager.getInstance().stopPlugins();

                Logger.getInstance().logInfo("Touch Portal Updater", "Force stopping leftover plugins...");

                PluginManager.getInstance().forceStopPlugins();

                if (SystemUtils.isMac()) {
                    ProcessBuilder pb = new ProcessBuilder(
                            "open", "/Applications/TouchPortal.app");

                    try {
                        pb.start();
                    } catch (IOException e) {
                        Logger.getInstance().logError("Touch Portal Updater", "Restarting Touch Portal failed (io): " + e.getMessage());
                    } catch (Exception e) {
                        Logger.getInstance().logError("Touch Portal Updater", "Restarting Touch Portal failed (): " + e.getMessage());
                    }
                } else {
                    // Get Touch Portal.exe location and run it
                    String path = ExePathLocator.getInstance().getPath();

                    Logger.getInstance().logInfo("Touch Portal Updater", "Exe Location: " + path);

                    // A blank path means the executable was not located, so the user is asked to
                    // restart by hand.
                    if (ExePathLocator.getInstance().getPath().isBlank()) {
                        // advice restart
                        AlertDialogs.show(Messages.get("Updater.failed_auto_restart_need_manual_restart"));
                    } else {
                        // Start new instance
                        try {
                            Logger.getInstance().logInfo("Touch Portal Updater", "Restarting : " + path);
                            Runtime.getRuntime().exec(new String[]{path}); //start new instance
                        } catch (IOException e) {
                            Logger.getInstance().logInfo("Touch Portal Updater", "Restarting failed (IO): " + e.getMessage());
                        } catch (Exception e) {
                            Logger.getInstance().logInfo("System", "Restarting failed (General): " + e.getMessage());
                        }
                    }
                }

                // Both exits run whether or not the relaunch worked; System.exit ends the JVM even
                // if non-daemon threads are still running.
                Platform.exit(); //close current instance
                System.exit(0); //close entire JVM
            });
            restartnow.getStyleClass().add("SettingsButtonBlue");
            VBox.setMargin(restartnow, new Insets(10, 10, 10, 10));
            window.contentBox.getChildren().add(restartnow);
        }
    }
}
