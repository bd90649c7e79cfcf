package app.feature.transfer.model;

/**
 * Links a state id given out while pages were imported or copied to the id (and name) the state
 * had where it came from, so that actions can be pointed back at the original state.
 */
public class StateReference {

    private final String originalId;
    private final String originalName;
    private final String currentId;

    public StateReference(String originalId, String originalName, String currentId) {
        this.originalId = originalId;
        this.originalName = originalName;
        this.currentId = currentId;
    }

    public final String getOriginalId() {
        return originalId;
    }

    public final String getOriginalName() {
        return originalName;
    }

    public final String getCurrentId() {
        return currentId;
    }
}
