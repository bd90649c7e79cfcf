package app.core.variables.builtin;

/**
 * Local value that holds the exit code of a script started with "wait for exit".
 */
public final class ScriptExitCodeVariable {
    public static final String KEY = "$local{ScriptExitCode}";

    private ScriptExitCodeVariable() {
    }
}
