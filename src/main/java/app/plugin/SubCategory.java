package app.plugin;

/**
 * A sub-category of a plugin category: id, name and icon path.
 */
public final class SubCategory {
    private final String id;
    private final String name;
    private final String iconPath;

    public SubCategory(String id, String name, String iconPath) {
        this.id = id;
        this.name = name;
        this.iconPath = iconPath;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The name, as events store it under "kpip" (actions store the same name there). */
    public String getPip() {
        return getName();
    }

    public String getIconPath() {
        return iconPath;
    }
}
