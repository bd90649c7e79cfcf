package app.core.tagedit;

import app.frames.Messages;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.layout.HBox;

/**
 * File path input of the tag-editing mode: a tag editor (paths may hold placeholders) with a
 * browse button. Edits go to the listener's onPathChanged, the button to its onBrowse.
 */
public final class FilePathField extends HBox {
    private final TagEditor editor;
    private final Button browseButton;
    private final List<String> extensions = new ArrayList<>();

    public FilePathField(FilePathListener listener) {
        this(listener, Messages.getString("FilePathField.browse"));
    }

    public FilePathField(FilePathListener listener, String buttonLabel) {
        super(4);
        setAlignment(Pos.CENTER_LEFT);
        editor = new TagEditor(value -> listener.onPathChanged(value));
        browseButton = new Button(buttonLabel);
        browseButton.setOnAction(e -> listener.onBrowse(this));
        HBox.setMargin(browseButton, new Insets(0, 0, 0, 4));
        getChildren().addAll(editor, browseButton);
    }

    /** Shows the path without telling the listener. */
    public void setText(String text) {
        editor.setText(text == null ? "" : text);
    }

    public void setValue(String text) {
        setText(text);
    }

    public String getText() {
        return editor.getText();
    }

    public void setColors(String backgroundColor, String borderColor) {
        editor.applyColors(backgroundColor, borderColor);
        browseButton.setStyle("-fx-background-color: " + backgroundColor + ";-fx-text-fill: #ffffff;"
            + "-fx-background-radius: 5px;-fx-pref-height: 26px;");
    }

    /** File name patterns (like "*.exe") a browse dialog may offer; empty for all files. */
    public List<String> getExtensions() {
        return extensions;
    }
}
