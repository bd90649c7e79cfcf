/*
 * Edits a template string shown as a row of controls: each "$...}" token becomes a ValueChip, and
 * every other stretch of text becomes a borderless text field sized to its content. formatFields
 * turns the string into controls, and collectText joins the controls back into the string, so
 * typing in a field updates the template at once. The "+" button inserts a menu value into the
 * last focused field at the saved caret, rebuilds the template from the controls, then reformats
 * the row, so an inserted token appears as a chip.
 */
package app.core.tagedit;

import java.awt.MouseInfo;
import java.util.ArrayList;
import java.util.Iterator;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import app.core.menus.AudioSource;
import app.events2.Notification;

@Deprecated
public final class TemplateField
extends HBox {
    private VBox column = new VBox();
    private HBox fieldRow = new HBox();
    private Button insertButton = new Button("+");
    private String template = "";
    /**
     * Field that receives menu insertions. It is null until formatFields first runs and is reset
     * on each rebuild.
     */
    private TextField focusedField = null;
    private int caretPosition = 0;

    public TemplateField() {
        this.getChildren().add(this.column);
        this.column.getChildren().add(this.fieldRow);
        this.insertButton.setOnAction(event -> {
            AudioSource.createMenu(value -> {
                // If the row has not been built yet, formatFields runs first. It always leaves
                // focusedField set, because its final token can never form a chip and so always
                // yields a text field.
                if (this.focusedField == null) this.formatFields();
                this.focusedField.insertText(this.caretPosition, value.getValue());
                this.template = this.collectText();
                this.formatFields();
            }, true).show(this.insertButton.getScene().getWindow(), (double)MouseInfo.getPointerInfo().getLocation().x, (double)MouseInfo.getPointerInfo().getLocation().y);
        });
        this.getChildren().add(this.insertButton);
        Notification.setPaneHeight(this, 27);
    }

    private void formatFields() {
        // Rebuilding creates new fields, so the insert target is reset to a field of the new row.
        this.fieldRow.getChildren().clear();
        this.focusedField = null;
        // Split the template into plain text parts and "$...}" tokens
        ArrayList<String> tokens = new ArrayList<String>();
        int ix = 0;
        String textRemains = this.template;
        // Example: "ab${x}cd" gives the tokens "ab", "${x}" and "cd", shown as field, chip, field.
        while ((ix = textRemains.indexOf("$")) >= 0) {
            // Text before the "$" becomes its own token, and the scan restarts at the "$".
            if (ix > 0) {
                tokens.add(textRemains.substring(0, ix));
                textRemains = textRemains.substring(ix);
                ix = 0;
            }
            // With no closing brace, the split stops: in "a$b" the rest "$b" is left for the final
            // plain-text token.
            if ((ix = textRemains.indexOf("}")) < 0) break;
            tokens.add(textRemains.substring(0, ix + 1));
            textRemains = textRemains.substring(ix + 1);
        }
        // The remainder is added even when empty, so the row always ends with a text field; "${x}"
        // yields a chip followed by an empty field.
        tokens.add(textRemains);
        Iterator iterator = tokens.iterator();
        while (iterator.hasNext()) {
            String t;
            if ((t = (String)iterator.next()).startsWith("$") && t.endsWith("}")) {
                ValueChip chip = new ValueChip(t, v -> {
                }, "c1");
                this.fieldRow.getChildren().add(chip);
                continue;
            }
            TextField textField = new TextField();
            textField.setStyle("-fx-text-fill:#ffffff; -fx-background-color:transparent;");
            textField.setPadding(new Insets(4.0, 0.0, 0.0, 0.0));
            textField.setText(t);
            // Any focus change, gained or lost, makes this field the insertion target at its
            // current caret.
            textField.focusedProperty().addListener((ChangeListener<? super Boolean>)((ChangeListener<Boolean>)(observable, o, n) -> {
                this.focusedField = textField;
                this.caretPosition = textField.getCaretPosition();
            }));
            // Any real change in the text rebuilds the template from all controls and refits this
            // field's width.
            textField.textProperty().addListener((observable, oldValue, newValue) -> {
                if (oldValue == null || !oldValue.equals(newValue)) {
                    this.template = this.collectText();
                    TemplateField.fitWidth(textField);
                }
            });
            TemplateField.fitWidth(textField);
            this.fieldRow.getChildren().add(textField);
            // The first text field in the row becomes the default target, with the caret at the
            // end of its text.
            if (this.focusedField != null) continue;
            this.focusedField = textField;
            this.caretPosition = this.focusedField.getText().length();
        }
    }

    /**
     * Walks the row in display order, appending text-field contents and chip display text; any
     * other node type is skipped.
     */
    private String collectText() {
        String text = "";
        for (Node n : this.fieldRow.getChildren()) {
            if (n instanceof TextField) {
                text = String.valueOf(text) + ((TextField)n).getText();
                continue;
            }
            if (!(n instanceof ValueChip)) continue;
            text = String.valueOf(text) + ((ValueChip)n).getDisplayText();
        }
        System.err.println("Constructed text from controls: [" + text + "]");
        return text;
    }

    public static Labeled getLabel() {
        return null;
    }

    /**
     * Sizes the field to its measured text plus horizontal padding, at least 5 px so an empty
     * field keeps some width. Setting preferred, min and max to the same value stops the row from
     * stretching or squeezing it.
     */
    private static void fitWidth(TextField textField) {
        Text helper = new Text(textField.getText());
        helper.setFont(textField.getFont());
        double width = helper.getLayoutBounds().getWidth() + textField.getPadding().getLeft() + textField.getPadding().getRight();
        width = Math.max(width, 5.0);
        textField.setPrefWidth(width);
        textField.setMinWidth(width);
        textField.setMaxWidth(width);
        textField.positionCaret(textField.getCaretPosition());
    }
}
