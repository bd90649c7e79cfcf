package app.solranex;

import app.core.theme.ThemeManager;
import app.frames.Messages;
import app.gui.solranex.SolraNexScreen;
import app.mainwindow.BasePanel;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;

/**
 * Side panel of the Pages tab when premade controls are off: a field to paste a shared button
 * (button JSON) into; the pasted button is placed on the selected cell of the Pages screen.
 */
public final class PasteHost extends BasePanel {

    /** Blocks pasting while there is no Pages screen or no selected cell. */
    final class PasteGuard {
        boolean isBlocked() {
            return screen == null || screen.grid.getSelected().isUnset();
        }
    }

    final PasteGuard pasteGuard = new PasteGuard();
    final PasteTarget pasteTarget = new PasteTarget(this);
    final TextField input;
    private SolraNexScreen screen;

    public PasteHost() {
        setPrefWidth(270);
        setMaxWidth(270);
        setMinWidth(270);
        getStyleClass().add("generalTabBackground");
        setStyle(ThemeManager.getInstance().getStyle());

        Label explain = new Label(Messages.getString("SolraNex.lbl_explain_paste_button"));
        explain.setWrapText(true);
        explain.setStyle("-fx-text-fill: white; -fx-font-size:12px;");
        input = new PasteField(this);
        input.setPromptText(Messages.getString("SolraNex.lbl_paste_button_here"));

        VBox box = new VBox(10, explain, input);
        box.setPadding(new Insets(16, 16, 16, 0));
        getChildren().add(box);
    }

    /** The Pages screen the pasted buttons go to. */
    public void setScreen(SolraNexScreen screen) {
        this.screen = screen;
    }

    SolraNexScreen getScreen() {
        return screen;
    }
}
