package app.mainwindow;

import app.frames.Messages;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * Base of the main window's tab panels. MainStage calls onShow when the tab is shown, dispose
 * before the tab content is dropped, and the edit hooks (selectAll, copy, paste, cancel, delete)
 * for the keyboard shortcuts on the active panel; all do nothing unless overridden. The panels
 * lay their parts out one under the other (VBox constraints). A panel whose feature needs Pro
 * locks itself with setLocked(true): an overlay is laid over its content that takes all mouse input.
 */
public class BasePanel extends VBox {

    /** The lock overlay while the panel is locked, else null. */
    protected StackPane lockOverlay;

    /** The "update available" notice while shown, else null. */
    private Label updateNotice;

    public BasePanel() {
        super();
    }

    public final void setLocked(boolean locked) {
        if (locked && lockOverlay == null) {
            Label label = new Label(Messages.getString("Upgrades.pro_version_short"));
            label.setStyle("-fx-text-fill: #ffffff; -fx-font-size: 16px; -fx-font-weight: bold;");
            lockOverlay = new StackPane(label);
            lockOverlay.setAlignment(Pos.CENTER);
            lockOverlay.setStyle("-fx-background-color: rgba(30, 30, 30, 0.85);");
            lockOverlay.setManaged(false); // over the content, sized in layoutChildren
            getChildren().add(lockOverlay);
        } else if (!locked && lockOverlay != null) {
            getChildren().remove(lockOverlay);
            lockOverlay = null;
        }
    }

    /**
     * Shows (or removes) a notice at the bottom of the panel that a newer version of the program
     * can be installed (see the notification centre).
     */
    public final void setUpdateAvailable(boolean available) {
        if (available && updateNotice == null) {
            updateNotice = new Label(Messages.getString("MainStage.update_available"));
            updateNotice.setStyle("-fx-text-fill: #ffffff; -fx-background-color: #2f6fd0; -fx-padding: 4 10 4 10; -fx-background-radius: 6px;");
            getChildren().add(updateNotice);
        } else if (!available && updateNotice != null) {
            getChildren().remove(updateNotice);
            updateNotice = null;
        }
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        if (lockOverlay != null) {
            lockOverlay.resizeRelocate(0, 0, getWidth(), getHeight());
        }
    }

    public void onShow() {
    }

    public void dispose() {
    }

    public void selectAll() {
    }

    public void copy() {
    }

    public void paste() {
    }

    public void cancel() {
    }

    public void delete() {
    }
}
