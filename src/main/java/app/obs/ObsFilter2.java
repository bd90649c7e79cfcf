package app.obs;

/**
 * One filter of an OBS source or scene: the filter name and the name of the source or scene it
 * belongs to. An empty name marks the "not found" placeholder that lookups return.
 */
public class ObsFilter2 implements ObsFilter {
    private final String name;
    private final String parentName;

    public ObsFilter2(String name, String parentName) {
        this.name = name == null ? "" : name;
        this.parentName = parentName;
    }

    @Override
    public final String getName() {
        return name;
    }

    public final boolean hasName() {
        return !name.isEmpty();
    }
}
