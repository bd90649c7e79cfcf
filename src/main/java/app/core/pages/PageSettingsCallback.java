package app.core.pages;

import app.core.tagedit.NumberSpinner;

import java.io.File;

import javafx.scene.control.ComboBox;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

/**
 * The page settings panel of the Pages screen reports each edit here: fit width/height, grid
 * rows/columns (pro prompt), item size, speed, theme, background image and colour (pro prompt),
 * name, hidden flag and animation.
 */
public interface PageSettingsCallback {

    void onFitWidthChanged(boolean fit);

    void onFitHeightChanged(boolean fit);

    void onRowCountChanged(int rows);

    void onThemeChanged(String theme, VBox preview, ScrollPane previewPane);

    /** columns is the column spinner (checked for the free 4 x 2 grid), rows the row spinner (reset when too big). */
    void onRowsChanged(int oldRows, int newRows, NumberSpinner columns, NumberSpinner rows);

    /** columns is the column spinner (reset when too big), rows the row spinner (checked for the free 4 x 2 grid). */
    void onColumnsChanged(int oldColumns, int newColumns, NumberSpinner columns, NumberSpinner rows);

    void onItemSizeChanged(int size, NumberSpinner spinner);

    void onSpeedChanged(int speed);

    void onBackgroundImageRemoved();

    void onBackgroundImageSelected(File file);

    void onBackgroundColorChanged(Color color);

    void onPageNameChanged(String name, ComboBox<String> navigation);

    void onHiddenChanged(boolean hidden);

    void onAnimationChanged(String animation);

    void onAnimationRenamed(String oldName, String newName);
}
