/*
 * Editable text field with a "+" button that inserts a chosen value at a remembered caret
 * position. The caret position is stored on every focus change, so it still holds the caret from
 * before the button took focus. The button opens AudioSource.openSearch at the pointer, and its
 * callback inserts the selected value there and refits the width. The field's context menu is
 * suppressed, and colors are applied only by setColors.
 */
package app.core.tagedit;

import java.awt.MouseInfo;

import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.layout.HBox;

import app.core.menus.AudioSource;
import app.events2.Notification;
import app.events2.WindowUtil;

/******************************************************************************
 * Text field with an insert button on a side. 
 * 
 *****************************************************************************/

public final class InsertFieldBox extends HBox
{
    private TextField textField = new TextField();
    private Button insertButton = new Button("+");
    private String backgroundColor = "#aa4466";
    private String borderColor = "#aa6688";
    /**
     * Last caret index seen on a focus change; 0 before the first.
     */
    private int caretPosition = 0;
    
    /******************************************************************************
     * Constructor
     ******************************************************************************/
    public InsertFieldBox()
    {
        super();
        setPrefHeight(26.0);
        setMaxHeight(26.0);
        setMinHeight(26.0);
        
        insertButton.setOnAction(e -> 
        {
            // The search popup is shown at the pointer's screen position, read through AWT
            // MouseInfo.
            AudioSource.openSearch((ev) -> 
            {
                // caretPosition may be past the end of the current text, for example after the
                // text was shortened with setText, so it is limited to the text length.
                textField.insertText(Math.min(caretPosition, textField.getLength()), ev.getValue());
                // Refitting after the insert lets the field grow to the longer text.
                updateWidth();
            }, true).show(insertButton.getScene().getWindow(), 
                          MouseInfo.getPointerInfo().getLocation().x, 
                          MouseInfo.getPointerInfo().getLocation().y);
        });
        
        // The filter consumes context menu requests before the field handles them, so the built-in
        // menu never appears.
        textField.addEventFilter(ContextMenuEvent.CONTEXT_MENU_REQUESTED, new EventHandler<ContextMenuEvent>()
        {
            public void handle(ContextMenuEvent t)
            {
                t.consume();
            }
        });

        textField.focusedProperty().addListener((observable, oldValue, newValue) -> 
        {
            // Runs on both gaining and losing focus; with the caret after "ab" in "abcd" it stores
            // 2, and a later insert of "X" gives "abXcd".
            caretPosition = textField.getCaretPosition();
        });
        getChildren().addAll(textField, insertButton);
    }
    
    /******************************************************************************
     * Get text field
     ******************************************************************************/
    public final TextField getTextField()
    {
        return textField;
    }
    
    /******************************************************************************/
    public final void updateWidth()
    {
        WindowUtil.setFieldWidth(textField, 80);        
    }
    
    /******************************************************************************/
    public final void setText(String txt)
    {
        textField.setText(txt);
        updateWidth();        
    }
    
    /******************************************************************************
     * Set colors
     ******************************************************************************/
    public final void setColors(String background, String border)
    {
        this.backgroundColor = background;
        this.borderColor = border;
        
        // Radius 10 0 0 10 rounds the field's left corners and the button's 0 10 10 0 its right
        // ones, joining them into one shape; the button's left border in borderColor divides the
        // two.
        textField.setStyle(
                "-fx-background-color: " + backgroundColor + ";" +
                "-fx-background-radius: 10 0 0 10;" +
                "-fx-border-width: 0px;" +
                "-fx-text-fill: #ffffff;" +
                "-fx-font-size: 13px;");
        
        insertButton.setStyle(
                "-fx-background-color: " + backgroundColor + ";" +
                "\t-fx-pref-height: 26px;" + 
                "\t-fx-min-height: 26px;" +
                "\t-fx-max-height: 26px;" +
                "\t-fx-pref-width: 26px;" +
                "-fx-font-size: 16;" +
                "-fx-padding: 0 0 0 0;" +
                "-fx-border-width: 0px 0px 0px 1px;" +
                "-fx-border-color: white white white " + borderColor + ";" +
                "-fx-border-style: hidden hidden hidden solid;" +
                "-fx-background-radius: 0 10 10 0;" +
                "-fx-text-fill: #ffffff;");
        
        Notification.setControlHeight(textField, 27);
        Notification.setControlHeight(insertButton, 26);
    }
}
