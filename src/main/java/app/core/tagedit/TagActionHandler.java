package app.core.tagedit;

import javafx.application.Platform;

/**
 * Keeps a tag editor's text in step with its date chips: an edited format is written back into the
 * text, a removed chip is taken out of it; the editor's listener is told the new text.
 */
final class TagActionHandler implements TagActionListener {
    private final TagEditor editor;

    TagActionHandler(TagEditor editor) {
        this.editor = editor;
    }

    private void publish() {
        editor.text = editor.collectText();
        if (editor.listener != null) {
            editor.listener.onValueChanged(editor.text);
        }
    }

    @Override
    public void onFocusLost(DateTagChip chip) {
        Platform.runLater(this::publish);
    }

    @Override
    public void onRemoveClicked(DateTagChip chip) {
        Platform.runLater(() -> {
            editor.contents.getChildren().remove(chip);
            publish();
            editor.setText(editor.text);
        });
    }
}
