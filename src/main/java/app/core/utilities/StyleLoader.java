package app.core.utilities;

import app.core.dialogs.AlertDialogs;

/**
 * Makes sure the button fonts are loaded before the button editor draws its preview. Fonts are
 * process-wide, so the first load() does it and later calls do nothing.
 */
public final class StyleLoader {

    private static final StyleLoader instance = new StyleLoader();
    private boolean loaded = false;

    private StyleLoader() {
    }

    public static StyleLoader getInstance() {
        return instance;
    }

    public synchronized void load() {
        if (!loaded) {
            // applyFonts does not use the stage it is given
            AlertDialogs.applyFonts(null);
            loaded = true;
        }
    }
}
