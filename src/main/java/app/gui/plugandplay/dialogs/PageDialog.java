package app.gui.plugandplay.dialogs;

import app.core.model3.ActionContext;
import app.core.model3.ButtonModel;
import app.core.pages.ClipboardManager;
import app.core.text.AppPaths;
import app.events2.Notification;
import app.frames.Messages;

import java.io.File;

import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * Information about one page: name, path, file, grid size, number of buttons in use and of
 * actions on them.
 */
public final class PageDialog extends Stage {

    public PageDialog(String pagePath) {
        initStyle(StageStyle.UNDECORATED);
        ActionContext page = ClipboardManager.getInstance().getPage(pagePath);

        GridPane grid = new GridPane();
        grid.setHgap(12);
        grid.setVgap(8);
        grid.setPadding(new Insets(16));
        int row = 0;
        if (page == null) {
            grid.add(new Label(Messages.getString("Pages.page_not_found")), 0, row);
        } else {
            int buttons = 0;
            int actions = 0;
            for (int x = 0; x < page.getColumnCount(); x++) {
                for (int y = 0; y < page.getRowCount(); y++) {
                    ButtonModel b = page.getButton(x, y);
                    if (b != null && !b.isBlank2()) {
                        buttons++;
                        actions += b.getActions().size() + b.getEvents().size();
                    }
                }
            }
            row = add(grid, row, "Pages.info_name", page.getName());
            row = add(grid, row, "Pages.info_path", page.getPath());
            row = add(grid, row, "Pages.info_file", new File(AppPaths.getPagesDirectory() + page.getPath()).getAbsolutePath());
            row = add(grid, row, "Pages.info_grid", page.getColumnCount() + " x " + page.getRowCount());
            row = add(grid, row, "Pages.info_buttons", String.valueOf(buttons));
            add(grid, row, "Pages.info_actions", String.valueOf(actions));
        }

        BorderPane content = new BorderPane();
        content.setTop(Notification.createTitleBar(this, page == null ? pagePath : page.getName()));
        content.setCenter(grid);
        content.setBottom(Notification.createOkBar(this));
        StackPane root = new StackPane(content);
        Notification.applyBaseStyles(root, this);
        setScene(new Scene(root, 420, 300));
    }

    private static int add(GridPane grid, int row, String key, String value) {
        Label k = new Label(Messages.getString(key));
        k.getStyleClass().add("whiteLabel");
        Label v = new Label(value);
        v.getStyleClass().add("whiteLabel");
        v.setWrapText(true);
        grid.add(k, 0, row);
        grid.add(v, 1, row);
        return row + 1;
    }
}
