package app.gui.plugandplay;

import app.core.model3.ActionContext;
import app.core.pages.PageSettingsCallback;
import app.core.tagedit.NumberSpinner;
import app.frames.Messages;
import app.upgrades.LayerFactory;
import app.upgrades.ThemeLayer;

import java.io.File;

import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;

/**
 * The page settings beside the grid: name, hidden, grid rows and columns, fit width/height, item
 * size, animation and speed, theme (with preview), background image and colour. Every edit goes to
 * the PageSettingsCallback, which saves it (and shows the pro prompts); setPage fills the controls
 * from a page while the owner reports isUpdating, so nothing is written back then.
 */
public final class PageSettingsPanel extends VBox {

    /** Largest item size value; the item scale is value / max. */
    static final int ITEM_SIZE_MAX = 10;

    private final PageSettingsCallback callback;
    private final ComboBox<String> navigation;
    private final TextField name = new TextField();
    private final CheckBox hidden = new CheckBox(Messages.getString("PageSettings.hidden"));
    private final NumberSpinner rows = new NumberSpinner(1, 20, 1, 2);
    private final NumberSpinner columns = new NumberSpinner(1, 20, 1, 4);
    private final CheckBox fitWidth = new CheckBox(Messages.getString("PageSettings.fit_width"));
    private final CheckBox fitHeight = new CheckBox(Messages.getString("PageSettings.fit_height"));
    private final NumberSpinner itemSize = new NumberSpinner(1, ITEM_SIZE_MAX, 1, ITEM_SIZE_MAX);
    private final ComboBox<String> animation = new ComboBox<>();
    private final NumberSpinner speed = new NumberSpinner(0, 10, 1, 5);
    private final NumberSpinner listRows = new NumberSpinner(5, 30, 1, 10);
    private final ComboBox<String> theme = new ComboBox<>();
    private final VBox themePreview = new VBox();
    private final ScrollPane themePane = new ScrollPane(themePreview);
    private final ColorPicker background = new ColorPicker();
    private int shownRows = 2;
    private int shownColumns = 4;

    PageSettingsPanel(PageSettingsCallback callback, ComboBox<String> navigation) {
        super(8);
        this.callback = callback;
        this.navigation = navigation;
        setPadding(new Insets(16));
        setPrefWidth(280);

        name.setOnAction(e -> callback.onPageNameChanged(name.getText().trim(), navigation));
        hidden.setOnAction(e -> callback.onHiddenChanged(hidden.isSelected()));
        fitWidth.setOnAction(e -> callback.onFitWidthChanged(fitWidth.isSelected()));
        fitHeight.setOnAction(e -> callback.onFitHeightChanged(fitHeight.isSelected()));

        Button applyGrid = new Button(Messages.getString("General.apply"));
        applyGrid.setOnAction(e -> {
            int r = (int) rows.getValue();
            int c = (int) columns.getValue();
            if (r != shownRows) {
                callback.onRowsChanged(shownRows, r, columns, rows);
            }
            if (c != shownColumns) {
                callback.onColumnsChanged(shownColumns, c, columns, rows);
            }
        });
        Button applySize = new Button(Messages.getString("General.apply"));
        applySize.setOnAction(e -> callback.onItemSizeChanged((int) itemSize.getValue(), itemSize));

        animation.getItems().addAll("none", "slide", "fade", "zoom");
        animation.setOnAction(e -> {
            if (animation.getValue() != null) {
                callback.onAnimationChanged(animation.getValue());
            }
        });
        Button applySpeed = new Button(Messages.getString("General.apply"));
        applySpeed.setOnAction(e -> callback.onSpeedChanged((int) speed.getValue()));
        Button applyListRows = new Button(Messages.getString("General.apply"));
        applyListRows.setOnAction(e -> callback.onRowCountChanged((int) listRows.getValue()));

        theme.setOnAction(e -> {
            String name = theme.getValue() == null ? "" : theme.getValue();
            // the preview (and with it the theme's upgrade prompt) shows for any chosen theme
            themePane.setVisible(!name.isEmpty());
            callback.onThemeChanged(name, themePreview, themePane);
        });
        themePane.setPrefHeight(110);
        themePane.setFitToWidth(true);

        Button chooseImage = new Button(Messages.getString("PageSettings.choose_background_image"));
        chooseImage.setOnAction(e -> {
            FileChooser chooser = new FileChooser();
            chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Images", "*.png", "*.jpg", "*.gif"));
            File f = chooser.showOpenDialog(getScene() == null ? null : getScene().getWindow());
            if (f != null) {
                callback.onBackgroundImageSelected(f);
            }
        });
        Button removeImage = new Button(Messages.getString("PageSettings.remove_background_image"));
        removeImage.setOnAction(e -> callback.onBackgroundImageRemoved());
        background.setOnAction(e -> callback.onBackgroundColorChanged(background.getValue()));

        getChildren().addAll(label("PageSettings.name"), name, hidden,
                label("PageSettings.grid"), new HBox(8, rows, columns, applyGrid),
                fitWidth, fitHeight,
                label("PageSettings.item_size"), new HBox(8, itemSize, applySize),
                label("PageSettings.animation"), animation, new HBox(8, speed, applySpeed),
                label("PageSettings.page_list_rows"), new HBox(8, listRows, applyListRows),
                label("PageSettings.theme"), theme, themePane,
                label("PageSettings.background"), new HBox(8, chooseImage, removeImage), background);
    }

    private static Label label(String key) {
        Label l = new Label(Messages.getString(key));
        l.getStyleClass().add("whiteLabel");
        return l;
    }

    /** Fills the controls from page (called while the owner is updating). */
    void setPage(ActionContext page, ThemeLayer current) {
        if (page == null) {
            return;
        }
        name.setText(page.getName());
        navigation.setValue(page.getPath());
        hidden.setSelected(page.isHidden());
        shownRows = page.getRowCount();
        shownColumns = page.getColumnCount();
        rows.setValue(shownRows);
        columns.setValue(shownColumns);
        fitWidth.setSelected(page.isFitWidth());
        fitHeight.setSelected(page.isFitHeight());
        itemSize.setValue(Math.round(page.getItemScale() * ITEM_SIZE_MAX));
        animation.setValue(page.getAnimation());
        speed.setValue(page.getSpeed());
        theme.getItems().setAll(LayerFactory.getThemeNames());
        theme.getItems().add(0, "");
        ThemeLayer t = current != null ? current : LayerFactory.create(page.getThemeId());
        theme.setValue(t == null ? "" : t.getName());
        themePreview.getChildren().clear();
        if (t != null) {
            t.render(themePreview, 2, null);
        }
        themePane.setVisible(t != null);
        String bg = page.getBackgroundColor();
        try {
            background.setValue(bg == null || bg.isEmpty() ? Color.web("#1e1e1e") : Color.web(bg));
        } catch (IllegalArgumentException e) {
            background.setValue(Color.web("#1e1e1e"));
        }
    }
}
