/*
 * Single-line text field followed by two buttons. A "+" button inserts a value picked from the
 * menu built by AudioSource.createMenu, and a second button takes its caption and action from the
 * caller. Insertion uses the caret position saved on the field's last focus change, clamped to the
 * current text length, and then refits the width through WindowUtil.fitWidth with 50 as its extra
 * argument. setColors styles the three controls as one strip with rounded outer ends.
 */
package app.core.tagedit;

import java.awt.MouseInfo;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.layout.HBox;

import app.core.menus.AudioSource;
import app.events2.Notification;
import app.events2.WindowUtil;

public final class PickerTextField
extends HBox {
    private TextField textField = new TextField();
    private Button browseButton = new Button("...");
    private Button insertButton = new Button("+");
    private String fillColor = "#aa4466";
    private String borderColor = "#aa6688";
    /**
     * Caret index saved at the field's most recent focus change, read when a menu value is
     * inserted.
     */
    private int caretPosition = 0;

    public PickerTextField(String label) {
        this.initLayout(label);
    }

    /**
     * initLayout runs first, so the handler is attached after the caption is set. The one-argument
     * constructor leaves the browse button without an action until setButtonHandler is called.
     */
    public PickerTextField(EventHandler<ActionEvent> buttonHandler, String label) {
        this.initLayout(label);
        this.browseButton.setOnAction(buttonHandler);
    }

    /**
     * Shared by both constructors: it fixes the row height at 26 px, wires the insert button,
     * suppresses the field's built-in context menu and adds the children.
     */
    private void initLayout(String label) {
        this.setPrefHeight(26.0);
        this.setMaxHeight(26.0);
        this.setMinHeight(26.0);
        this.browseButton.setText(label);
        this.insertButton.setOnAction(event -> this.showInsertMenu(event));
        this.textField.addEventFilter(ContextMenuEvent.CONTEXT_MENU_REQUESTED, event -> event.consume());
        // Remember the caret position, since it is lost once the menu takes the focus
        this.textField.focusedProperty().addListener((ChangeListener<? super Boolean>)((ChangeListener<Boolean>)(observable, o, n) -> {
            this.caretPosition = this.textField.getCaretPosition();
        }));
        // Child order is field, insert button, browse button. setColors relies on it by rounding
        // only the field's left corners and the browse button's right corners.
        this.getChildren().addAll(new Node[]{this.textField, this.insertButton, this.browseButton});
    }

    public final void setButtonHandler(EventHandler<ActionEvent> handler) {
        this.browseButton.setOnAction(handler);
    }

    public final TextField getTextField() {
        return this.textField;
    }

    public final void resizeField() {
        WindowUtil.fitWidth(this.textField, 50);
    }

    public final void setText(String text) {
        this.textField.setText(text);
        this.resizeField();
    }

    public final void setColors(String fillColor, String borderColor) {
        this.fillColor = fillColor;
        this.borderColor = borderColor;
        this.textField.setStyle("-fx-background-color: " + this.fillColor + ";" + "-fx-background-radius: 10 0 0 10;" + "-fx-border-width: 0px;" + "-fx-text-fill: #ffffff;" + "-fx-font-size: 13px;");
        this.browseButton.setStyle("-fx-background-color: " + this.fillColor + ";" + "\t-fx-pref-height: 26px;" + "\t-fx-min-height: 26px;" + "\t-fx-max-height: 26px;" + "\t-fx-pref-width: " + 26 + "px;" + "\t-fx-min-width: " + 26 + "px;" + "-fx-font-size: 16;" + "-fx-padding: 0 0 0 0;" + "-fx-border-width: 0px 0px 0px 1px;" + "-fx-border-color: white white white " + this.borderColor + ";" + "-fx-border-style: hidden hidden hidden solid;" + "-fx-background-radius: 0 10 10 0;" + "-fx-text-fill: #ffffff;");
        // The insert button sits between the other two controls, so all its corners stay square;
        // its left border draws the divider after the field.
        this.insertButton.setStyle("-fx-background-color: " + this.fillColor + ";" + "\t-fx-pref-height: 26px;" + "\t-fx-min-height: 26px;" + "\t-fx-max-height: 26px;" + "\t-fx-pref-width: " + 26 + "px;" + "\t-fx-min-width: " + 26 + "px;" + "-fx-font-size: 16;" + "-fx-padding: 0 0 0 0;" + "-fx-border-width: 0px 0px 0px 1px;" + "-fx-border-color: white white white " + this.borderColor + ";" + "-fx-border-style: hidden hidden hidden solid;" + "-fx-background-radius: 0 0 0 0;" + "-fx-text-fill: #ffffff;");
        Notification.setControlHeight(this.textField, 27);
        Notification.setControlHeight(this.browseButton, 26);
        Notification.setControlHeight(this.insertButton, 26);
    }

    private void showInsertMenu(ActionEvent env) {
        // The menu is shown at the current mouse pointer position, not next to the button.
        AudioSource.createMenu(value -> {
            // Clamping covers text shortened since the caret was saved: a saved 9 with a
            // 4-character text inserts at 4.
            this.textField.insertText(Math.min(this.caretPosition, this.textField.getLength()), value.getValue());
            this.resizeField();
        }, true).show(this.insertButton.getScene().getWindow(), (double)MouseInfo.getPointerInfo().getLocation().x, (double)MouseInfo.getPointerInfo().getLocation().y);
    }
}
