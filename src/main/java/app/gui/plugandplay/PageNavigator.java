package app.gui.plugandplay;

import app.core.model3.ActionContext;
import app.core.pages.ClipboardManager;
import app.core.pages.Page;
import app.core.pages.PageMenuListener;
import app.core.utilities.Pref;
import app.frames.Messages;

import java.util.ArrayList;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;

/**
 * The bar above the page grid: the page list (paths, the selected one is open), new page, remove
 * page, the page menu, and the preview scale. Picking a page opens it.
 */
public final class PageNavigator extends HBox {

    final ComboBox<String> pages = new ComboBox<>();
    final Button menuButton = new Button("\u22ef");
    private final EventParamKeys owner;
    private boolean selecting = false;

    PageNavigator(EventParamKeys owner, PageMenuListener menu) {
        super(8);
        this.owner = owner;
        setAlignment(Pos.CENTER_LEFT);
        setPadding(new Insets(8, 16, 8, 16));

        Label label = new Label(Messages.getString("MainStage.page_navigation"));
        label.getStyleClass().add("whiteLabel");
        pages.getStyleClass().add("StandardComboBox");
        pages.setPrefWidth(320);
        pages.setOnAction(e -> {
            if (!selecting && pages.getValue() != null && !owner.isUpdating()) {
                owner.openPage(pages.getValue());
            }
        });

        Button add = new Button("+");
        add.setTooltip(new Tooltip(Messages.getString("MainStage.new_page")));
        add.setOnAction(e -> menu.onNewPage());
        Button remove = new Button("\u2212");
        remove.setTooltip(new Tooltip(Messages.getString("MainStage.remove_page")));
        remove.setOnAction(e -> menu.onRemovePage());
        menuButton.setOnAction(e -> menu.onShowMenu());

        Region spacer = new Region();
        HBox.setHgrow(spacer, Priority.ALWAYS);
        Slider scale = new Slider(0.5, 1.5, Pref.getInstance().getDouble("page.scale", 1.0));
        scale.setPrefWidth(140);
        scale.valueProperty().addListener((o, a, b) -> menu.onScaleChanged(b.doubleValue()));

        getChildren().addAll(label, pages, add, remove, menuButton, spacer, scale);
        fill();
    }

    /** Lists every page path again. */
    void fill() {
        selecting = true;
        String current = pages.getValue();
        ArrayList<Page> all = new ArrayList<>();
        ClipboardManager.getInstance().getRootFolder().collectAll(all);
        ArrayList<String> paths = new ArrayList<>();
        for (Page p : all) {
            paths.add(p.getPath());
        }
        paths.sort(String::compareToIgnoreCase);
        pages.getItems().setAll(paths);
        pages.setValue(current);
        selecting = false;
    }

    /** The path of the page chosen in the list (the open page). */
    public String getSelectedPage() {
        if (pages.getValue() != null) {
            return pages.getValue();
        }
        return owner.page == null ? "" : owner.page.getPath();
    }

    /** How many pages the open list shows at once. */
    public void setRowCount(int rows) {
        pages.setVisibleRowCount(Math.max(1, rows));
    }

    /** Shows page as the selected page. */
    public void setPage(ActionContext page) {
        fill();
        selecting = true;
        pages.setValue(page == null ? null : page.getPath());
        selecting = false;
    }
}
