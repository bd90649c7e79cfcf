package app.events2;

/**
 * Callback of the icon pack window: receives the path of the icon the user picked.
 */
@FunctionalInterface
public interface Settings2 {

    void iconChosen(String iconPath);
}
