/*
 * Shows a read-only text field with an arrow button on its right, styled as one 26-high rounded
 * shape split between the two. Pressing the arrow only calls the supplied listener with this
 * field; this class itself opens nothing. Text is set through setText, which refits the field's
 * width. Both parts are restyled by applyStyle from the stored colors whenever setColors changes
 * them.
 */
package app.core.tagedit;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.layout.HBox;
import javafx.scene.text.Font;

import app.events2.Notification;
import app.events2.WindowUtil;

/******************************************************************************
 * Text field with a dropdown button on a side. 
 * 
 *****************************************************************************/

public final class DropdownField extends HBox
{
    private TextField textField = new TextField();
    private Button arrowButton = new Button("");
    /**
     * Default colors, used by the constructor's applyStyle call until setColors replaces them.
     */
    private String backgroundColor = "#aa4466";
    private String borderColor = "#aa6688";
    
    /******************************************************************************
     * Constructor
     ******************************************************************************/
    public DropdownField(DropdownClickListener listener)
    {
        super();
        // Pinning min, pref and max at 26 keeps the row height fixed.
        setPrefHeight(26.0);
        setMaxHeight(26.0);
        setMinHeight(26.0);
        
        arrowButton.setOnAction(new EventHandler<ActionEvent>()
        {
            /** Notify listener */
            public void handle(ActionEvent e)
            {
                // DropdownField.this is needed because a plain this here would be the anonymous
                // handler.
                listener.onClick(DropdownField.this);
            }
        });
        
        // The event filter consumes context menu requests before the field handles them, so its
        // built-in context menu never appears.
        textField.addEventFilter(ContextMenuEvent.CONTEXT_MENU_REQUESTED, new EventHandler<ContextMenuEvent>()
        {
            public void handle(ContextMenuEvent t)
            {
                t.consume();
            }
        });
        // With editing off, the text changes only through setText or code holding getTextField.
        textField.setEditable(false);
        getChildren().addAll(textField, arrowButton);
        
        Font font = new Font(13.0);
        textField.setFont(font);
        textField.setPadding(new Insets(0, 8, 0, 8));
        applyStyle();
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
        // The width is refitted after every setText so the field follows the new text.
        updateWidth();        
    }
    
    /******************************************************************************
     * Set colors
     ******************************************************************************/
    public final void setColors(String background, String border)
    {
        this.backgroundColor = background;
        this.borderColor = border;
        applyStyle();
    }
    
    /******************************************************************************
     * Apply all properties
     ******************************************************************************/
    private void applyStyle()
    {
        // Radius 10 0 0 10 rounds only the field's left corners and the button's 0 10 10 0 only
        // its right ones, so together they read as one rounded shape.
        textField.setStyle(
                "-fx-background-color: " + backgroundColor + ";" +
                "-fx-background-radius: 10 0 0 10;" +
                "-fx-border-width: 0px;" +
                "-fx-text-fill: #ffffff;" +
                "-fx-font-size: 13px;");
        
        arrowButton.setStyle(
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
                "-fx-text-fill: #ffffff;" +
                "-fx-background-image: url('resources/dropdownarrow.png');" +
                "-fx-background-size: 16px 16px;" +
                "-fx-background-repeat: no-repeat;" + 
                "-fx-background-position: center;");
        
        Notification.setControlHeight(textField, 27);
        Notification.setControlHeight(arrowButton, 26);
    }
}
