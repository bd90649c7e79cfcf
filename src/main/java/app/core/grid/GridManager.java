package app.core.grid;

import app.core.connection.LicenseManager;
import app.core.model3.ActionContext;
import app.core.model3.ButtonModel;
import app.core.model3.Position;
import app.core.tagedit.TileView;
import app.core.utilities.Pref;
import app.frames.TouchObjectFrame;
import app.gui.solranex.SolraNexScreen;
import app.mainwindow.MainStage;
import app.solranex.CellDropHandlers;

import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.GridPane;

/**
 * The button grid of the page open in the Pages screen: one TileView per cell (spanning buttons
 * cover their neighbours), drops handled per cell, a click selects a cell and a double click opens
 * the button editor (TouchObjectFrame) on it. getInstance() is the grid currently shown.
 */
public final class GridManager extends GridPane {

    /** Cell size at scale 1.0. */
    public static final int BASE_CELL_SIZE = 110;

    private static GridManager instance;

    private final SolraNexScreen screen;
    private ActionContext page;
    private double scale = 1.0;
    private TileView[][] cells = new TileView[0][0];
    private Position selected = new Position(-1, -1);
    private String filter = "";
    private TouchObjectFrame editor;

    public GridManager(SolraNexScreen screen) {
        this.screen = screen;
        setHgap(8);
        setVgap(8);
        setPadding(new Insets(16));
        setAlignment(Pos.CENTER);
        scale = Pref.getInstance().getDouble("page.scale", 1.0);
        instance = this;
    }

    public static GridManager getInstance() {
        return instance;
    }

    public ActionContext getPage() {
        return page;
    }

    public void setPage(ActionContext page) {
        this.page = page;
        selected = new Position(-1, -1);
        rebuild();
    }

    /** The preview scale; the page is shown again at the new cell size. */
    public void setScale(double scale, ActionContext page) {
        this.scale = scale <= 0 ? 1.0 : scale;
        this.page = page;
        rebuild();
    }

    /** Search text: cells whose title contains it (case-insensitive) are highlighted. */
    public void setFilter(String filter) {
        this.filter = filter == null ? "" : filter.trim().toLowerCase();
        rebuild();
    }

    public String getPageTitle() {
        return page == null ? "" : page.getTitle();
    }

    public int getCellSize() {
        return (int) (BASE_CELL_SIZE * scale);
    }

    /** The button at column x, row y (never null for a cell inside the page). */
    public ButtonModel getModelAt(int x, int y) {
        return page.getButton(x, y);
    }

    /** Puts the model in the page at column x, row y, saves the page and updates the devices showing it. */
    public void applyModelAt(int x, int y, ButtonModel model) {
        if (page == null) {
            return;
        }
        ButtonModel old = page.getButton(x, y);
        page.setButton(x, y, model);
        page.save();
        LicenseManager.getInstance().onButtonChanged(page, x, y, old);
        if (editor != null && editor.getPosition() != null
                && editor.getPosition().column == x && editor.getPosition().row == y) {
            // the editor that produced the model pushes its images to the devices
            editor.sendImageToMobile();
        }
        refreshCell(x, y);
    }

    public void refreshCell(int x, int y) {
        rebuild();
    }

    public Position getSelected() {
        return selected;
    }

    /** Selects column x, row y (outside the page clears the selection). */
    public void selectCell(int x, int y) {
        selected = new Position(x, y);
        rebuild();
    }

    /** Opens the button editor on column x, row y. */
    public void openEditor(int x, int y) {
        if (page == null) {
            return;
        }
        ButtonModel model = getModelAt(x, y);
        if (model == null) {
            return;
        }
        editor = new TouchObjectFrame(MainStage.instance);
        TileView cell = (x < cells.length && y < cells[x].length) ? cells[x][y] : null;
        double offsetX = 0, offsetY = 0;
        if (cell != null) {
            Bounds b = cell.localToScreen(cell.getBoundsInLocal());
            if (b != null) {
                offsetX = b.getMinX();
                offsetY = b.getMinY();
            }
        }
        editor.loadProfile(x, y, model, offsetX, offsetY);
        editor.show();
    }

    /** Lays out the cells of the page again. */
    public void rebuild() {
        for (TileView[] column : cells) {
            for (TileView cell : column) {
                if (cell != null) {
                    cell.release();
                }
            }
        }
        getChildren().clear();
        if (page == null) {
            cells = new TileView[0][0];
            return;
        }
        int cols = page.getColumnCount();
        int rows = page.getRowCount();
        int size = getCellSize();
        cells = new TileView[cols][rows];
        boolean[][] covered = new boolean[cols][rows];
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < cols; x++) {
                if (covered[x][y]) {
                    continue;
                }
                ButtonModel model = page.getButton(x, y);
                int spanX = model == null ? 1 : Math.max(1, Math.min(model.getColumns(), cols - x));
                int spanY = model == null ? 1 : Math.max(1, Math.min(model.getRows(), rows - y));
                for (int i = 0; i < spanX; i++) {
                    for (int j = 0; j < spanY; j++) {
                        covered[x + i][y + j] = true;
                    }
                }
                TileView cell = new TileView();
                cell.setSlot(x, y);
                int w = size * spanX + (int) getHgap() * (spanX - 1);
                int h = size * spanY + (int) getVgap() * (spanY - 1);
                cell.setPrefSize(w, h);
                cell.setMinSize(w, h);
                cell.setMaxSize(w, h);
                cell.populate(model, w, h, true, (float) scale);
                cell.setDropListener(CellDropHandlers.create(screen, x, y));
                if (selected.column == x && selected.row == y) {
                    cell.setStyle("-fx-border-color: #4682d4; -fx-border-width: 2px; -fx-border-radius: 8px;");
                } else if (!filter.isEmpty() && model != null && model.getTitle() != null
                        && model.getTitle().toLowerCase().contains(filter)) {
                    cell.setStyle("-fx-border-color: #e0a030; -fx-border-width: 2px; -fx-border-radius: 8px;");
                }
                final int cx = x, cy = y;
                cell.setOnMouseClicked(e -> {
                    if (e.getButton() != MouseButton.PRIMARY) {
                        return;
                    }
                    if (e.getClickCount() >= 2) {
                        openEditor(cx, cy);
                    } else {
                        selectCell(cx, cy);
                    }
                });
                cells[x][y] = cell;
                add(cell, x, y, spanX, spanY);
            }
        }
    }
}
