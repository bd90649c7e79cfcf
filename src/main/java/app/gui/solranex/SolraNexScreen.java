package app.gui.solranex;

import app.core.dialogs.AlertDialogs;
import app.core.grid.GridManager;
import app.core.model3.ActionContext;
import app.core.model3.ButtonModel;
import app.core.model3.Position;
import app.frames.Messages;
import app.gui.plugandplay.EventParamKeys;
import app.mainwindow.BasePanel;
import app.mainwindow.MainStage;
import app.solranex.PasteHost;
import app.solranex.SolraNexPanel;

import javafx.scene.control.ScrollPane;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Pages tab: the page navigator on top, the button grid of the open page (click selects, double
 * click opens the button editor, files and premade controls drop onto cells) and the page settings
 * beside it. The side panel (premade controls or the paste panel) sits right of it in MainStage.
 * Copy, paste and delete act on the selected cell (button JSON on the system clipboard).
 */
public final class SolraNexScreen extends BasePanel {

    /** The grid of the open page. */
    public final GridManager grid;
    private final EventParamKeys pages;
    private SolraNexPanel sidePanel;
    private PasteHost pasteHost;

    public SolraNexScreen(MainStage stage) {
        this.grid = new GridManager(this);
        this.pages = new EventParamKeys(grid);

        ScrollPane gridPane = new ScrollPane(grid);
        gridPane.setFitToWidth(true);
        gridPane.setFitToHeight(true);
        gridPane.getStyleClass().add("ActionListPane");
        ScrollPane settingsPane = new ScrollPane(pages.getSettingsPanel());
        settingsPane.setFitToWidth(true);
        settingsPane.getStyleClass().add("ActionListPane");

        BorderPane layout = new BorderPane();
        layout.setTop(pages.getNavigator());
        layout.setCenter(gridPane);
        layout.setLeft(settingsPane);
        getChildren().add(layout);
        VBox.setVgrow(layout, Priority.ALWAYS);
    }

    public void setSidePanel(SolraNexPanel panel) {
        this.sidePanel = panel;
    }

    public void setPasteHost(PasteHost host) {
        this.pasteHost = host;
        host.setScreen(this);
    }

    public ActionContext getPage() {
        return pages.getPage();
    }

    /** Shows the open page again; with rebuild the pages are read from disk first. */
    public void refresh(boolean rebuild) {
        if (rebuild) {
            pages.reload();
        } else {
            pages.refresh();
        }
    }

    /** Highlights the cells whose title contains the text. */
    public void setSearchText(String search) {
        grid.setFilter(search);
    }

    public void selectCell(int column, int row) {
        grid.selectCell(column, row);
    }

    /** The button editor saved the button of column x, row y (TouchObjectFrame passes the column first). */
    public void onGridAction(int x, int y, ButtonModel model) {
        applyModelAt(x, y, model);
    }

    public void applyModelAt(int x, int y, ButtonModel model) {
        grid.applyModelAt(x, y, model);
    }

    /** Places a button given as JSON at pos; false when there is no page, the cell is outside it or the JSON is no button. */
    public boolean placeButton(JSONObject json, Position pos) {
        ActionContext page = pages.getPage();
        if (page == null || pos.column < 0 || pos.row < 0
                || pos.column >= page.getColumnCount() || pos.row >= page.getRowCount()) {
            return false;
        }
        ButtonModel model;
        try {
            model = ButtonModel.fromJson(json);
        } catch (JSONException e) {
            return false;
        }
        if (model == null) {
            return false;
        }
        model.resetId();
        grid.applyModelAt(pos.column, pos.row, model);
        return true;
    }

    @Override
    public void onShow() {
        pages.refresh();
    }

    @Override
    public void copy() {
        Position p = grid.getSelected();
        if (p.isUnset() || pages.getPage() == null) {
            return;
        }
        ButtonModel model = grid.getModelAt(p.column, p.row);
        if (model == null) {
            return;
        }
        ClipboardContent content = new ClipboardContent();
        content.putString(model.toJson(false, false).toString());
        Clipboard.getSystemClipboard().setContent(content);
    }

    @Override
    public void paste() {
        Position p = grid.getSelected();
        String text = Clipboard.getSystemClipboard().getString();
        if (p.isUnset() || text == null) {
            return;
        }
        pasteButton(text, p);
    }

    /** Places button JSON text at pos; tells the user when the text is no button. */
    public boolean pasteButton(String text, Position pos) {
        try {
            if (placeButton(new JSONObject(text.trim()), pos)) {
                return true;
            }
        } catch (JSONException e) {
            // not a button, reported below
        }
        AlertDialogs.show(Messages.getString("Pages.msg_paste_not_a_button"));
        return false;
    }

    /** Empties the selected cell after confirmation. */
    @Override
    public void delete() {
        Position p = grid.getSelected();
        if (p.isUnset() || pages.getPage() == null) {
            return;
        }
        if (AlertDialogs.confirm(Messages.getString("Pages.msg_delete_button_confirm"))) {
            grid.applyModelAt(p.column, p.row, new ButtonModel());
        }
    }

    @Override
    public void cancel() {
        grid.selectCell(-1, -1);
    }

    @Override
    public void dispose() {
        grid.setPage(null);
        getChildren().clear();
        super.dispose();
    }
}
