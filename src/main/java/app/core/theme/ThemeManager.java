package app.core.theme;

/**
 * Inline styles of the dark theme. The base style sets only the looked-up colours, so a node keeps
 * the background its style class gives it and its children inherit the dark palette; the other
 * styles add the background of one kind of node.
 */
public final class ThemeManager {

    private static final ThemeManager INSTANCE = new ThemeManager();

    private static final String BASE_STYLE = "-fx-base: #333337;"
            + "-fx-background: #1e1e1e;"
            + "-fx-control-inner-background: #2a2a2d;"
            + "-fx-accent: #3d8ee6;"
            + "-fx-focus-color: #3d8ee6;"
            + "-fx-faint-focus-color: transparent;";

    private ThemeManager() {
    }

    public static ThemeManager getInstance() {
        return INSTANCE;
    }

    public String getStyle() {
        return BASE_STYLE;
    }

    public String getContextMenuStyle() {
        return BASE_STYLE + "-fx-background-color: #2a2a2d; -fx-background-radius: 4;";
    }

    public String getTitleBarStyle() {
        return BASE_STYLE + "-fx-background-color: #252526;";
    }

    public String getPanelStyle() {
        return BASE_STYLE + "-fx-background-color: #1e1e1e;";
    }

    public String getComboBoxStyle() {
        return BASE_STYLE + "-fx-background-radius: 4;";
    }
}
