package app.core.log;

/**
 * How much the Logger writes, stored in Pref as its value: nothing, errors only, everything, or
 * everything while debugging. The log settings panel shows these in a ComboBox by toString().
 */
public enum LogLevel {
    LOG_LEVEL_NONE(0, "None"),
    LOG_LEVEL_ERRORS_ONLY(1, "Errors only"),
    LOG_LEVEL_ALL(2, "All"),
    LOG_LEVEL_DEBUGGER_ONLY(3, "Debugger only");

    private final int value;
    private final String label;

    LogLevel(int value, String label) {
        this.value = value;
        this.label = label;
    }

    public int getValue() {
        return value;
    }

    /** The level stored under this value; an unknown value gives LOG_LEVEL_NONE. */
    public static LogLevel fromValue(int value) {
        for (LogLevel level : values()) {
            if (level.value == value) {
                return level;
            }
        }
        return LOG_LEVEL_NONE;
    }

    @Override
    public String toString() {
        return label;
    }
}
