/*
 * Adds up the sizes of every regular file under a folder, including subfolders, and shows the
 * total in a label using 1024-based units. The walk runs on whatever thread calls run(). Only the
 * label update is posted to the JavaFX thread.
 */
package app.ui.theme;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormat;

import javafx.application.Platform;
import javafx.scene.control.Label;

final class FolderSizeTask implements Runnable {

    private final File folder;
    private final Label label;

    FolderSizeTask(File folder, Label label) {
        this.folder = folder;
        this.label = label;
    }

    @Override
    public final void run() {
        long folderSize = 0;
        try {
            // If the walk throws IOException, the size stays 0 and the label shows "0" with no
            // unit.
            folderSize = Files.walk(folder.toPath()).map(Path::toFile).filter(File::isFile).mapToLong(File::length).sum();
        } catch (IOException e) {
            e.printStackTrace();
        }
        long bytes = folderSize;
        Label l = this.label;
        // Show the summed size in human-readable units on the FX thread
        Platform.runLater(() -> {
            String displaySize;
            if (bytes <= 0) {
                displaySize = "0";
            } else {
                final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
                // digitGroups is the base-1024 exponent that picks the unit. For 1536 bytes,
                // log10(1536)/log10(1024) ≈ 1.06, so the group is 1, and 1536/1024 = 1.5 is shown
                // as "1.5 KB". For 1000 bytes the group is 0, shown as "1,000 B".
                int digitGroups = (int)(Math.log10(bytes) / Math.log10(1024));
                displaySize = new DecimalFormat("#,##0.#").format(bytes / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
            }
            l.setText(displaySize);
        });
    }
}
