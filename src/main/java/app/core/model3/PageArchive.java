package app.core.model3;

import app.core.log.Logger;
import app.core.text.AppPaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

/**
 * Creates and manages an archive of specified files
 *
 */
public final class PageArchive {
    private boolean opened = false;
    private File file = null;
    private FileOutputStream fileStream;
    private ZipOutputStream zipStream;

    public PageArchive(File file) {
        this.file = file;
        this.opened = false;
    }

    /**
     * On failure the archive stays unopened, so every add call only prints a message and returns.
     * Returns whether the archive was opened.
     */
    public final boolean open() {
        try {
            // Try to open the file
            this.fileStream = new FileOutputStream(file);
            this.zipStream = new ZipOutputStream(fileStream);
            this.opened = true;
        } catch (Exception e) {
            // Well, looks like we cannot open the file, catch the error
            Logger.getInstance().logError("Page Export", "Could not create the export file: " + e.getMessage());
        }
        return this.opened;
    }

    /**
     * A blank map name stores the file at the root of the archive; otherwise under that folder
     * name, for example "img" gives "img/logo.png".
     */
    private void addFile(File source, String mapName) {
        if (!this.opened) {
            System.err.println("Compression file is not opened yet.");
            return;
        }
        try {
            if (source == null) return;
            if (!source.exists()) return;

            FileInputStream fis = new FileInputStream(source);
            try {
                // Set the map to use for the zip file
                ZipEntry ze = new ZipEntry(mapName.isBlank() ? source.getName() : mapName + "/" + source.getName());
                this.zipStream.putNextEntry(ze);
                byte[] buffer = new byte[1024];
                int len;
                // read returns -1 at the end of the stream, which stops the loop; a read of 0
                // bytes writes nothing.
                while ((len = fis.read(buffer)) >= 0) {
                    this.zipStream.write(buffer, 0, len);
                }
                this.zipStream.closeEntry();
            } finally {
                fis.close();
            }

            // Short pause after each entry
            Thread.sleep(10);
        } catch (IOException e) {
            // A ZipException whose message mentions "duplicate" is logged as information only, and
            // the archive stays usable.
            if (e instanceof FileNotFoundException) {
                Logger.getInstance().logError("Page Export", "Adding file to page export failed because the file does not exist or cannot access the file..." + source.getAbsolutePath());
            }
            else if (e instanceof ZipException && e.getMessage().contains("duplicate")) {
                // Ignore this error but log it, usually that means the file is already added
                Logger.getInstance().logInfo("Page Export", "Duplicate reference of file, will not be added a second time..." + source.getAbsolutePath());
            } else {
                if (e instanceof ZipException)  Logger.getInstance().logError("Page Export", "Packing error for " + source.getAbsolutePath() + " - " + e.getMessage());
                else Logger.getInstance().logError("Page Export", "Adding file to page export failed: " + e.getMessage());
            }
        } catch (InterruptedException e) {
            // Sleep was interrupted, just continue
        }
    }

    public final void addJson(String mapName, JSONObject data) {
        if (!this.opened) {
            System.err.println("Compression file is not opened yet.");
            return;
        }

        // Store json structure to file then add it to zip file
        try {
            // The JSON is first written to a file in the work folder under mapName, then that file
            // is added to the archive root by its file name.
            File file = new File(AppPaths.getWorkFolder() + File.separator + mapName);

            FileUtils.writeStringToFile(file, data.toString(), "UTF-8");
            this.addFile(file, "");
        } catch (IOException e) {
            // Report the failure
            e.printStackTrace();
            Logger.getInstance().logError("System", "Failed adding json to compression file. Exception: " + e.getMessage());
        }
    }

    public final void addFiles(ArrayList<File> files, String mapName) {
        if (!this.opened) {
            System.err.println("Compression file is not opened yet.");
            return;
        }

        for (File file : files)
            this.addFile(file, mapName);
    }

    /**
     * Closing the zip stream also closes the file stream under it; calling this before open fails
     * and is only logged.
     */
    public final void close() {
        try {
            this.zipStream.close();
        } catch (Exception e) {
            // Could not close the zip stream...
            Logger.getInstance().logError("Page Export", "Could not close the export file: " + e.getMessage());
        }
    }
}
