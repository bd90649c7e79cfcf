package app.events2;

import app.core.text.AppPaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The plain key/value file config.properties in the data folder. Users may edit it by hand
 * (e.g. hueBridgeOverride=<ip>); setValue writes it at once.
 */
public final class Settings {

    private static Settings instance;

    private final File file = new File(AppPaths.getDataDirectory(), "config.properties");
    private final Properties values = new Properties();

    private Settings() {
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                values.load(in);
            } catch (IOException e) {
                // an unreadable file counts as empty
            }
        }
    }

    public static synchronized Settings getInstance() {
        if (instance == null) {
            instance = new Settings();
        }
        return instance;
    }

    public synchronized String getString(String key, String def) {
        return values.getProperty(key, def);
    }

    public synchronized int getInt(String key, int def) {
        try {
            return Integer.parseInt(values.getProperty(key, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public synchronized void setValue(String key, String val) {
        values.setProperty(key, val);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            values.store(out, null);
        } catch (IOException e) {
            // the value stays in memory for this run
        }
    }

    /** Lets go of the file (a backup restore replaces it); the next getInstance reads it again. */
    public void close() {
        synchronized (Settings.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
