package app.core.actions;

/**
 * An action a plugin added at run time, known by its id (Plugin.addAction/removeAction).
 */
public final class ActionRecord {
    private final String id;

    public ActionRecord(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
