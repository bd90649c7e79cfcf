package app.core.p.selector;

import app.core.model3.PageState;
import app.core.pages.ClipboardManager;
import app.core.pages.selector.ImportCallback;
import app.core.text.TextRowBuilder;
import app.events2.Notification;
import app.frames.Messages;

import java.io.File;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * Imports a page archive (.tpz): the user picks what to take over besides the pages (states,
 * flows, images, audio, texts); the import runs off the FX thread and the callback gets its
 * PageState (index 0 ok, 1 error, 2 pages exist, 99 renamed) or hears that the user cancelled.
 */
public final class FileImportWindow extends Stage {

    private final CheckBox states = new CheckBox(Messages.getString("Import.lbl_import_states"));
    private final CheckBox flows = new CheckBox(Messages.getString("Import.lbl_import_flows"));
    private final CheckBox images = new CheckBox(Messages.getString("Import.lbl_import_images"));
    private final CheckBox audio = new CheckBox(Messages.getString("Import.lbl_import_audio"));
    private final CheckBox texts = new CheckBox(Messages.getString("Import.lbl_import_texts"));

    public FileImportWindow(int width, int height, File archive, ImportCallback callback) {
        initStyle(StageStyle.UNDECORATED);
        for (CheckBox c : new CheckBox[] { states, flows, images, audio, texts }) {
            c.setSelected(true);
            c.getStyleClass().add("whiteLabel");
        }
        Label label = new Label(archive.getName());
        label.getStyleClass().add("whiteLabel");
        label.setWrapText(true);
        VBox options = new VBox(10, label, states, flows, images, audio, texts);
        options.setPadding(new Insets(16));

        Button cancel = new Button(Messages.getString("General_cancel"));
        cancel.getStyleClass().add("tertiaryButton");
        cancel.setPrefWidth(2500);
        cancel.setOnAction(e -> {
            close();
            callback.onCanceled();
        });
        Button importButton = new Button(Messages.getString("Import.btn_import"));
        importButton.getStyleClass().add("primaryButton");
        importButton.setPrefWidth(2500);
        importButton.setOnAction(e -> {
            importButton.setDisable(true);
            cancel.setDisable(true);
            boolean s = states.isSelected(), f = flows.isSelected(), i = images.isSelected(),
                    a = audio.isSelected(), t = texts.isSelected();
            Thread worker = new Thread(() -> {
                PageState state = TextRowBuilder.importArchive(archive, s, f, i, a, t);
                Platform.runLater(() -> {
                    ClipboardManager.getInstance().refresh();
                    ClipboardManager.getInstance().pagesChanged();
                    close();
                    callback.onImported(state);
                });
            }, "Page import");
            worker.setDaemon(true);
            worker.start();
        });
        HBox bar = new HBox(8, cancel, importButton);
        bar.setPadding(new Insets(0, 8, 8, 8));
        HBox.setHgrow(cancel, Priority.ALWAYS);
        HBox.setHgrow(importButton, Priority.ALWAYS);

        BorderPane content = new BorderPane();
        content.setTop(Notification.createSimpleTitleBar(Messages.getString("Import.title_import_pages")));
        content.setCenter(options);
        content.setBottom(bar);
        StackPane root = new StackPane(content);
        Notification.applyBaseStyles(root, this);
        setScene(new Scene(root, width, height));
    }
}
