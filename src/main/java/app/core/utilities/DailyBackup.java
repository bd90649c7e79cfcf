package app.core.utilities;

import app.core.log.Logger;
import app.core.text.AppPaths;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FileUtils;

/**
 * Creates an automatic daily backup of the data directory.
 *
 */
public final class DailyBackup extends Thread {


    /**
     * Creates a new thread
     */
    public DailyBackup() {
    }

    /**
     * Check for the daily backup, if it doesn't exist then create it and
     * prune old backups.
     */
    @Override
    public final void run() {
        // The same yyyyMMdd format names today's backup folder and parses the names of old ones
        // while pruning, so both uses must change together.
        final DateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        final String today = sdf.format(new Date());

        final String todaysBackupDir = AppPaths.getBackupDirectory() + File.separator
                + "auto" + File.separator + today + File.separator;
        final File todaysBackup = new File(todaysBackupDir);

        // If we've already done the daily backup, cancel this thread
        if (todaysBackup.exists()) {
            Logger.getInstance().logInfo("Auto-Backup", "Daily backup already created, skipping auto-backup.");
            return;
        }

        //Delete one backup that is older than two days
        final String backupDir = AppPaths.getBackupDirectory() + File.separator
                + "auto" + File.separator;
        final File backup = new File(backupDir);
        if (backup.exists()) {
            // Only the first folder found that is older than 48 hours is deleted on each run.
            // Names that do not parse as a date are logged as errors and kept.
            final File[] files = backup.listFiles();
            //Don't do any pruning if we only have three backups
            if (files.length > 3) {
                Logger.getInstance().logInfo("Auto-Backup", "Cleaning up old backups.");

                long now = new Date().getTime();

                oldbackuploop:
                for (File sub : files) {
                    try {
                        // 3600 * 1000 * 48 = 172,800,000 ms, which is 48 hours and still fits in
                        // an int. Age is measured from local midnight of the date in the folder
                        // name.
                        if (now - sdf.parse(sub.getName()).getTime() > (3600 * 1000 * 48)) {
                            Logger.getInstance().logInfo("Auto-Backup", "Pruning backup: " + sub.getName());
                            FileUtils.deleteDirectory(sub);
                            break oldbackuploop;
                        }
                    } catch (Exception ex) {
                        Logger.getInstance().logError("Auto-Backup", "Pruning old backups failed...  (Error: " + ex.getMessage() + ")");
                    }
                }
            }
        } else {
            backup.mkdirs();
        }

        try {
            // Copying into today's folder creates it. Its existence is what makes the next run on
            // the same day return early.
            FileUtils.copyDirectory(new File(AppPaths.getDataDirectory()), todaysBackup);
            Logger.getInstance().logInfo("Auto-Backup", "Daily backup created!");
        } catch (Exception ex) {
            Logger.getInstance().logError("Auto-Backup", "Daily backup failed... Please ensure you make manual backups. (Error: " + ex.getMessage() + ")");
        }
    }
}
