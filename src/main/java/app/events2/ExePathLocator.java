package app.events2;

/**
 * Path of the launcher executable, used to start the program again after a restart or update.
 * A packaged launcher (jpackage) sets the system property jpackage.app-path; when the program was
 * started some other way the path is "" and callers ask the user to restart by hand.
 */
public final class ExePathLocator {

    private static final ExePathLocator INSTANCE = new ExePathLocator();

    private ExePathLocator() {
    }

    public static ExePathLocator getInstance() {
        return INSTANCE;
    }

    public String getExePath() {
        return System.getProperty("jpackage.app-path", "");
    }

    public String getPath() {
        return getExePath();
    }
}
