/*
 * Single-line text field with a "+" button that opens the menu built by AudioSource.createMenu and
 * inserts the chosen value into the text. Pressing the button moves focus away from the field, so
 * the field's caret position is saved on every focus change and later used as the insertion point.
 * After each insertion and each setText, the field width is refitted through WindowUtil.fitWidth
 * with 80 as its extra argument.
 */
package app.core.tagedit;

import java.awt.MouseInfo;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.layout.HBox;

import app.core.menus.AudioSource;
import app.events2.Notification;
import app.events2.WindowUtil;

public final class InsertTextField
extends HBox {
    private TextField textField = new TextField();
    private Button insertButton = new Button("+");
    private String fillColor = "#aa4466";
    private String borderColor = "#aa6688";
    /**
     * Caret index saved at the field's most recent focus change. It stays 0 until the field first
     * gains or loses focus.
     */
    private int caretPosition = 0;

    public InsertTextField() {
        // Setting preferred, minimum and maximum height alike pins the row at 26 px.
        this.setPrefHeight(26.0);
        this.setMaxHeight(26.0);
        this.setMinHeight(26.0);
        this.insertButton.setOnAction(event -> this.showInsertMenu(event));
        // Consuming the request in a filter suppresses the text field's built-in context menu.
        this.textField.addEventFilter(ContextMenuEvent.CONTEXT_MENU_REQUESTED, event -> event.consume());
        // Remember the caret position, since it is lost once the menu takes the focus
        this.textField.focusedProperty().addListener((ChangeListener<? super Boolean>)((ChangeListener<Boolean>)(observable, o, n) -> {
            this.caretPosition = this.textField.getCaretPosition();
        }));
        this.getChildren().addAll(new Node[]{this.textField, this.insertButton});
    }

    public final TextField getTextField() {
        return this.textField;
    }

    public final void resizeField() {
        WindowUtil.fitWidth(this.textField, 80);
    }

    public final void setText(String text) {
        this.textField.setText(text);
        this.resizeField();
    }

    public final void setColors(String fillColor, String borderColor) {
        this.fillColor = fillColor;
        this.borderColor = borderColor;
        this.textField.setStyle("-fx-background-color: " + this.fillColor + ";" + "-fx-background-radius: 10 0 0 10;" + "-fx-border-width: 0px;" + "-fx-text-fill: #ffffff;" + "-fx-font-size: 13px;");
        // The min-width keeps the button from shrinking below 26 px when the field is wide.
        this.insertButton.setStyle("-fx-background-color: " + this.fillColor + ";" + "\t-fx-pref-height: 26px;" + "\t-fx-min-height: 26px;" + "\t-fx-max-height: 26px;" + "\t-fx-pref-width: " + 26 + "px;" + "\t-fx-min-width: " + 26 + "px;" + "-fx-font-size: 16;" + "-fx-padding: 0 0 0 0;" + "-fx-border-width: 0px 0px 0px 1px;" + "-fx-border-color: white white white " + this.borderColor + ";" + "-fx-border-style: hidden hidden hidden solid;" + "-fx-background-radius: 0 10 10 0;" + "-fx-text-fill: #ffffff;");
        Notification.setControlHeight(this.textField, 27);
        Notification.setControlHeight(this.insertButton, 26);
    }

    private void showInsertMenu(ActionEvent env) {
        AudioSource.createMenu(value -> {
            // The saved index can exceed the current length if the text was shortened afterwards,
            // for example by setText. With a saved 12 and the text "abc", the value is inserted at
            // 3.
            this.textField.insertText(Math.min(this.caretPosition, this.textField.getLength()), value.getValue());
            this.resizeField();
        }, true).show(this.insertButton.getScene().getWindow(), (double)MouseInfo.getPointerInfo().getLocation().x, (double)MouseInfo.getPointerInfo().getLocation().y);
    }
}
