package app.core.log;

import app.core.MainJavaFXApp;
import app.core.text.AppPaths;
import app.events2.FileUtil;
import app.events2.TextItem;
import app.mainwindow.MainStage;
import app.core.utilities.Pref;

import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/* --------------------------------- Class Description -------------------------------- */
// This class is a singleton. Each entry has a timestamp, a type, a tag, and a message and
// is written to log.txt and to the console. An entry is only written when its tag is
// enabled and the current log level allows its type.
public class Logger
{
    // The file that the logger writes to
    public static final Path logFile = Paths.get(AppPaths.getAppDataPath() + File.separator + "log.txt");

    // Private Constructor (Singleton)
    private static Logger instance;
    /**
     * Settings are loaded at construction, so level and tags come from Pref before any entry is
     * written.
     */
    private Logger()
    {
        loadSettings();
    }
    /**
     * The null check is repeated inside the lock so that two threads racing past the first check
     * create only one instance.
     */
    public static Logger getInstance()
    {
        if (instance == null) {
            synchronized(Logger.class) {
                if (instance == null) {
                    instance = new Logger();
                }
            }
        }

        return instance;
    }

    // Set once logging has been enabled
    private boolean enabled = false;

    public final void enable()
    {
        this.enabled = true;
        Pref.getInstance().setLoggingEnabled(true);
    }

    public final boolean isEnabled()
    {
        return enabled;
    }

    // ************************************************************************************************
    //                                    PUBLIC LOG ENTRY METHODS
    // ************************************************************************************************

    public final void logInfo(final String tag, final String message)
    {
        // Info entries need a level above errors-only. The tag must also be in the permitted list.
        if (level == LogLevel.LOG_LEVEL_ERRORS_ONLY || level == LogLevel.LOG_LEVEL_NONE)
            return;

        if (!isTagAllowed(tag))
            return;

        writeEntry("LOG  ", "[" + TextItem.padToWidth(tag) + "] " + message, false);
    }

    // Outputs a log entry only when code is being debugged
    public final void logWhenDebugging(final String tag, final String message)
    {
        // This bypasses both level and tag filtering; only the runtime debug mode controls it.
        if (MainJavaFXApp.runtime.getDebugMode() != 0)
            writeEntry("LOG  ", "[" + TextItem.padToWidth(tag) + "] " + message, false);
    }

    public final void logWarning(final String tag, final String message)
    {
        // Warnings are skipped at the lowest levels
        if (level == LogLevel.LOG_LEVEL_ERRORS_ONLY || level == LogLevel.LOG_LEVEL_NONE)
            return;

        if (!isTagAllowed(tag))
            return;

        writeEntry("WARN ", "[" + TextItem.padToWidth(tag) + "] " + message, false);
    }
    public final void logError(final String tag, final String message)
    {
        if (level == LogLevel.LOG_LEVEL_NONE)
            return;

        if (!isTagAllowed(tag))
            return;

        // Errors pass at every level except NONE and also go to stderr.
        writeEntry("ERROR", "[" + TextItem.padToWidth(tag) + "] " + message, true);
    }




    private boolean isTagAllowed(final String tag)
    {
        return tags.contains(tag);
    }

    private void writeEntry(final String entryTop, String message, boolean isError)
    {
        // Entries are dropped, not queued, while groom() rewrites the file, so lines logged during
        // grooming are lost.
        if (grooming.get())
            return;

        // Certain strings take a REALLY long time, we can't print ridiculous strings to the log
        if (message.contains("(Plugin Instance)"))
            message = message.substring(0, Math.min(message.length(), 256));

        // Generate the time just before writing (helps with threads)
        ZonedDateTime now = ZonedDateTime.now();

        // Construct the timestamp
        final String entry = now.format(timeFormat) + " - [" + entryTop + "] " + message;

        // Failures in the console or main stage steps after the file write do not undo the write.
        // Only an IOException reaches the catch.
        try {

            // Create the file if necessary
            if (!Files.exists(Paths.get(AppPaths.getAppDataPath() + File.separator + "log.txt")))
                Files.createFile(Paths.get(AppPaths.getAppDataPath() + File.separator + "log.txt"));

            // Write the log entry
            Files.write(Paths.get(AppPaths.getAppDataPath() + File.separator + "log.txt"), (entry + System.lineSeparator()).getBytes(), StandardOpenOption.APPEND);

            // Report to the console too
            if (isError)
                System.err.println(entry);
            else
                System.out.println(entry);

            // Nothing more to do when the main stage is not open
            if (MainStage.instance == null)
                return;

            // Pass the entry on to the main stage
            MainStage.instance.setIconSearch(entry + System.lineSeparator());
        }
        catch (IOException e) {

            // The fallback goes to stderr only, so a failed write never recurses into the logger.
            System.err.println("Writing to log failed: " + entryTop + " - " + message);
        }
    }

    /**
     * Tags are joined with a leading ";". For example, tags A and B become ";A;B"; loadSettings
     * skips the resulting blank piece.
     */
    public final void saveSettings()
    {
        Pref.getInstance().setLogLevel(this.level.getValue());

        // Construct the string
        String all = "";
        for (String tag : tags)
            all += ";" + tag;

        // Store in template settings
        Pref.getInstance().setLogTags(all);
    }
    private void loadSettings()
    {
        // The level is restored here, overriding the NONE default.
        this.level = LogLevel.fromValue(Pref.getInstance().getLogLevel());
        this.maxLogSize = Pref.getInstance().getMaxLogSize();

        // Clearing first keeps repeated loads from duplicating tags.
        tags.clear();

        // Read tags and generate list of permitted tags on the object
        String[] split = Pref.getInstance().getLogTags().split(";");
        for (String tag : split)
            if (tag != null && !tag.isBlank())
                tags.add(tag);

        // Tags that are always permitted
        tags.add("Test");
        // These are added after the stored tags, so they are permitted even when Pref holds none.
        // saveSettings will then persist them too.
        tags.add("Timing");
    }
    public final void setLevel(final LogLevel level)
    {
        this.level = level;
    }
    public final LogLevel getLevel()
    {
        return this.level;
    }

    private DateTimeFormatter timeFormat = DateTimeFormatter.ofPattern("HH:mm:ss.SSS");

    // Variables
    private LogLevel level = LogLevel.LOG_LEVEL_NONE;
    /**
     * This is a list, not a set: contains checks are linear, and setTagEnabled guards against
     * duplicates.
     */
    private ArrayList<String> tags = new ArrayList<String>();

    // We want to be able to limit the size of the log file. The file is checked every ten minutes
    // and cut down when it is bigger than maxLogSize.
    private int maxLogSize = 400000;
    /**
     * Each scheduleGrooming call creates a new Timer and does not cancel an earlier one.
     */
    private Timer groomTimer;
    private AtomicBoolean grooming = new AtomicBoolean(false);

    public static void clearLogFile()
    {
        try {
            // Replace the contents of the log file with a header line
            Files.write(Paths.get(AppPaths.getAppDataPath() + File.separator + "log.txt"), ("--- Manually Cleaned Log File ---" + System.lineSeparator()).getBytes(), StandardOpenOption.TRUNCATE_EXISTING);
        }
        catch (IOException e) { e.printStackTrace(); }
    }

    // Organising the log file
    public final void scheduleGrooming()
    {
        groomTimer = new Timer();

        // The first check runs 5 seconds after scheduling, then every 600000 ms, which is ten
        // minutes.
        groomTimer.scheduleAtFixedRate(new TimerTask()
        {
            @Override
            public final void run()
            {
                groom();
            }
        }, 5000L, 600000L);
    }
    public final void groom()
    {
        try {
            // The flag makes writeEntry skip writes while the file is being cut.
            grooming.set(true);

            // Is the size of the file too big. . . ?
            long fileLength = Files.size(Paths.get(AppPaths.getAppDataPath() + File.separator + "log.txt"));

            // maxLogSize is compared against bytes, while the cut is made by line count.
            if (fileLength > this.maxLogSize) {

                // Cut the file down to half of its lines
                var filename = logFile.toString();
                try {
                    // Determine the total number of rows in the file
                    var lineCount = FileUtil.countLines(filename);

                    // This keeps the result of truncateLines with half the counted lines. For
                    // example, 1000 lines gives 500.
                    FileUtil.truncateLines((lineCount/2), filename);
                }
                catch (Exception e3) {}
            }

            grooming.set(false);
        }
        catch (Exception e) {

            // The flag must be cleared on failure too, or all later entries would be silently
            // dropped.
            grooming.set(false);

            // This is logged after the flag is cleared so that the error entry itself is written.
            getInstance().logError("Log", "Could not analyze log file and sanitize the log file during grooming.");
        }
    }

    // Prints the calling methods and the given values to the error stream when failed is set
    public static void printDebugReport(final boolean failed, final Object... values)
    {
        // The report prints only when failed is true, so callers can pass a condition directly.
        if (!failed)
            return;

        System.err.println("********* ERROR *********");
        System.err.println("Code failed to execute safely. Here is the debug info:");

        var trace = Thread.currentThread().getStackTrace();
        System.err.println("");
        System.err.println("Method history:");
        // The first frames cover getStackTrace itself, this method and its callers. The loop
        // assumes the stack has at least four frames.
        for (int i = 0; i < 4; i++)
            System.err.println("[" + i + "] " + trace[i].getMethodName());

        // Each value must be non-null, since toString is called on it.
        for (Object value : values)
            System.err.println("var = " + value.toString());

        System.err.println("****** END REPORT ******");
    }

    public final void setTagEnabled(final String tag, final boolean enabled)
    {
        if (enabled) {
            if (!tags.contains(tag))
                tags.add(tag);
        }
        else {
            if (tags.contains(tag))
                tags.remove(tag);
        }

        // Update the stored state
        saveSettings();
    }
    public final boolean isTagEnabled(final String tag)
    {
        return this.tags.contains(tag);
    }

    public final void setMaxLogSize(final int size)
    {
        // The new size takes effect at the next groom check, not immediately.
        this.maxLogSize = size;

        // Update the stored settings
        Pref.getInstance().setMaxLogSize(size);
    }
    public final int getMaxLogSize()
    {
        return this.maxLogSize;
    }

    public final void logWarningUnfiltered(final String tag, final String message)
    {
        // This writes regardless of level and tags, so it can be used for output that must appear.
        writeEntry("WARN ", "(" + tag + ") " + message, false);
    }

    public final void logSocketError(final String tag, final String message, final SocketException error)
    {
        if (level == LogLevel.LOG_LEVEL_NONE)
            return;

        if (!isTagAllowed(tag))
            return;

        writeEntry("ERROR", "(" + tag + ") " + message, true);

        // The stack frames are written as unfiltered warnings only when the runtime is not silent,
        // and each frame becomes its own entry.
        if (!MainJavaFXApp.runtime.isSilent()) {

            var trace = error.getStackTrace();

            Logger.getInstance().logWarningUnfiltered("DEBUG", "Method history:");
            for (int i = 0; i < trace.length-1; i++)
                Logger.getInstance().logWarningUnfiltered("DEBUG", "[" + i + "] " + trace[i].getMethodName());
        }
    }
}
