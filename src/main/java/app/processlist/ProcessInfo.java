package app.processlist;

/**
 * One row of the process list window: a process name and its window title (its name on Mac).
 */
final class ProcessInfo {

    private final String process;
    private final String title;

    ProcessInfo(String process, String title) {
        this.process = process;
        this.title = title;
    }

    String getProcess() {
        return process;
    }

    String getTitle() {
        return title;
    }

    /** A row needs a process name. */
    boolean isValid() {
        return process != null && !process.isBlank();
    }
}
