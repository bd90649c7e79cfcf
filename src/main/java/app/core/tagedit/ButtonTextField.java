/*
 * Single-line text field joined to a button on its right, in a row held at exactly 26 px high. The
 * button gets its caption from the constructor, and its action either from the two-argument
 * constructor or later from setButtonHandler. Text set through setText is followed by a width fit
 * through WindowUtil.fitWidth. setColors styles both halves as one pill shape.
 */
package app.core.tagedit;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.layout.HBox;

import app.events2.Notification;
import app.events2.WindowUtil;

public final class ButtonTextField
extends HBox {
    private TextField textField = new TextField();
    private Button button = new Button("+");
    private String fillColor = "#aa4466";
    private String borderColor = "#aa6688";

    /**
     * Leaves the button without an action until setButtonHandler is called.
     */
    public ButtonTextField(String label) {
        // Setting preferred, minimum and maximum height to the same value pins the row at 26 px.
        this.setPrefHeight(26.0);
        this.setMaxHeight(26.0);
        this.setMinHeight(26.0);
        this.button.setText(label);
        // Consuming the request in a filter suppresses the text field's built-in context menu.
        this.textField.addEventFilter(ContextMenuEvent.CONTEXT_MENU_REQUESTED, event -> event.consume());
        // The field comes first and the button last, matching the rounded left corners given to
        // the field and the rounded right corners given to the button in setColors.
        this.getChildren().addAll(new Node[]{this.textField, this.button});
    }

    public ButtonTextField(EventHandler<ActionEvent> buttonHandler, String label) {
        this.setPrefHeight(26.0);
        this.setMaxHeight(26.0);
        this.setMinHeight(26.0);
        this.button.setOnAction(buttonHandler);
        this.button.setText(label);
        this.textField.addEventFilter(ContextMenuEvent.CONTEXT_MENU_REQUESTED, event -> event.consume());
        this.getChildren().addAll(new Node[]{this.textField, this.button});
    }

    public final void setButtonHandler(EventHandler<ActionEvent> handler) {
        this.button.setOnAction(handler);
    }

    public final TextField getTextField() {
        return this.textField;
    }

    public final Button getButton() {
        return this.button;
    }

    public final void resizeField() {
        WindowUtil.fitWidth(this.textField);
    }

    public final void setText(String text) {
        this.textField.setText(text);
        WindowUtil.fitWidth(this.textField);
    }

    public final void setColors(String fillColor, String borderColor) {
        this.fillColor = fillColor;
        this.borderColor = borderColor;
        this.textField.setStyle("-fx-background-color: " + this.fillColor + ";" + "-fx-background-radius: 10 0 0 10;" + "-fx-border-width: 0px;" + "-fx-text-fill: #ffffff;" + "-fx-font-size:13px;");
        // The button's only visible border is a 1 px left edge in borderColor, which draws the
        // divider between field and button.
        this.button.setStyle("-fx-background-color: " + this.fillColor + ";" + "\t-fx-pref-height: 26px;" + "\t-fx-min-height: 26px;" + "\t-fx-max-height: 26px;" + "\t-fx-pref-width: " + 26 + "px;" + "-fx-font-size: 16;" + "-fx-padding: 0 0 0 0;" + "-fx-border-width: 0px 0px 0px 1px;" + "-fx-border-color: white white white " + this.borderColor + ";" + "-fx-border-style: hidden hidden hidden solid;" + "-fx-background-radius: 0 10 10 0;" + "-fx-text-fill: #ffffff;");
        Notification.setControlHeight(this.textField, 27);
        Notification.setControlHeight(this.button, 26);
    }
}
