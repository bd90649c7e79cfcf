/*
 * Downloads the platform-specific update archive for the window's track into a temporary file in
 * the data folder, on a background thread, and feeds progress to the window's progress bar. The
 * integer result is a status code: 0 for success, 1 for an I/O failure, 2 when the server stream
 * held no bytes. On success it starts InstallTask, which reads the same temporary file.
 */
package app.core.updater;

import app.core.dialogs.AlertDialogs;
import app.core.log.Logger;
import app.core.text.AppPaths;
import app.events2.SystemUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

import javafx.concurrent.Task;

final class DownloadTask extends Task<Integer> {
    private UpdateWindow window;

    DownloadTask(UpdateWindow f) {
        super();
        this.window = f;
    }

    @Override
    protected Integer call() {
        return download();
    }

    private Integer download() {
        Logger.getInstance().logInfo("Touch Portal Updater", "Download update file started");

        // InstallTask opens this exact path, so the two names must stay in step; FileOutputStream
        // overwrites any earlier copy.
        File file = new File(AppPaths.getDataPath() + File.separator + "updater.tmp");

        System.out.println("Updater file: " + file.getAbsolutePath());

        Logger.getInstance().logInfo("Touch Portal Updater", "Temporary update file stored in : " + file.getAbsolutePath());

        String file_name = "";

        if (SystemUtils.isWindows()) {
            file_name = "win";
        } else if (SystemUtils.isMac()) {
            file_name = "mac";
        } else if (SystemUtils.isUnix()) {
            file_name = "lin";
        } else {
            file_name = "err";
        }

        boolean foundFile = false;

        // Example: on Windows with the beta track this becomes serverUrl() +
        // "beta/main_win_update.zip".
        String url = UpdateCheckTask.serverUrl()+window.track+"/main_"+file_name+"_update.zip";

        long downloaded = 0;

        try (BufferedInputStream in = new BufferedInputStream(new URL(url).openStream())) {
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                byte dataBuffer[] = new byte[1024];
                int bytesRead;
                while ((bytesRead = in.read(dataBuffer, 0, 1024)) != -1) {
                    fileOutputStream.write(dataBuffer, 0, bytesRead);
                    downloaded += 1024;
                    // Progress is measured against the window's fixed 20 MB estimate, not a size
                    // reported by the server; Task.updateProgress caps work done at that maximum.
                    updateProgress(downloaded, window.expectedSize);

                    // This is set only once at least one read returned bytes, so an empty response
                    // ends in code 2.
                    foundFile = true;
                }
            }
        } catch (IOException e) {
            Logger.getInstance().logInfo("Touch Portal Updater", "Error downloading file: " + e.getMessage());
            return 1;
        }

        if (!foundFile) {
            Logger.getInstance().logInfo("Touch Portal Updater", "Error downloading update file: Endpoint not available...");
            return 2;
        }

        return 0;
    }

    /**
     * This runs on the JavaFX application thread after call returns, so dialogs and window changes
     * are allowed here.
     */
    @Override
    protected void succeeded() {
        super.succeeded();

        if (this.getValue() > 0) {
            Logger.getInstance().logInfo("Touch Portal Updater", "Download of update failed: " + this.getValue());

            AlertDialogs.show("Download failed", "Downloading the update failed. Code " + this.getValue() + ". Check the logs for more information.");

            window.hide();
        } else {
            Logger.getInstance().logInfo("Touch Portal Updater", "Download completed");

            // Installation gets its own thread so unzipping does not block the UI.
            Thread th = new Thread(new InstallTask(window));
            th.start();
        }
    }
}
