package app.actions.apple;

/**
 * A speech voice installed on macOS, as listed by "say -v ?": its name and language code.
 */
public final class ActionStore {
    private final String name;
    private final String language;

    ActionStore(String name, String language) {
        this.name = name;
        this.language = language;
    }

    public final String getName() {
        return this.name;
    }

    @Override
    public String toString() {
        return this.language == null ? this.name : this.name + " (" + this.language + ")";
    }
}
