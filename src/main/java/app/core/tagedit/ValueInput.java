package app.core.tagedit;

import javafx.scene.layout.HBox;

/**
 * Text input of the tag-editing mode that holds longer text: a tag editor (placeholders as chips)
 * whose edits go to a {@link TextConsumer}. Multi-line input keeps its line breaks and grows one
 * row per line.
 */
public final class ValueInput extends HBox {
    private static final int ROW_HEIGHT = 27;
    private final TagEditor editor;
    private boolean multiline = false;

    public ValueInput(TextConsumer consumer) {
        editor = new TagEditor(value -> {
            consumer.accept(value);
            resize();
        });
        getChildren().add(editor);
    }

    public void setMultiline() {
        multiline = true;
        resize();
    }

    public void setColors(String backgroundColor, String borderColor) {
        editor.applyColors(backgroundColor, borderColor);
    }

    /** Shows the text without telling the consumer. */
    public void setText(String text) {
        editor.setText(text == null ? "" : text);
        resize();
    }

    public void setValue(String text) {
        setText(text);
    }

    public String getText() {
        return editor.getText();
    }

    public TagEditor getTextArea() {
        return editor;
    }

    public void resize() {
        setMinHeight(getComputedHeight());
    }

    public int getComputedHeight() {
        if (!multiline || editor.getText() == null) {
            return ROW_HEIGHT;
        }
        return ROW_HEIGHT * Math.max(1, editor.getText().split("\r\n|\r|\n").length);
    }
}
