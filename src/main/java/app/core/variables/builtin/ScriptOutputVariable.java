package app.core.variables.builtin;

/**
 * Local value that holds the standard output of a script started with "wait for exit".
 */
public final class ScriptOutputVariable {
    public static final String KEY = "$local{ScriptOutput}";

    private ScriptOutputVariable() {
    }
}
