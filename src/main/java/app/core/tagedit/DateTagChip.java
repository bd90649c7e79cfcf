/*
 * Builds a rounded, colored chip with a label, an editable text field and a remove button for one
 * NotificationData tag. The field starts with the tag's full text minus its title and body, and
 * getValue later rebuilds the tag as title, then the typed text, then body. The supplied
 * TagActionListener receives this chip when the field loses focus and when the remove button is
 * pressed. The field is resized to fit whenever its text changes or it loses focus.
 */
package app.core.tagedit;

import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.text.Font;

import app.core.actions.ActionFactory;
import app.core.model3.NotificationData;
import app.events2.ImageLoader;
import app.events2.Notification;
import app.events2.WindowUtil;
import app.frames.Messages;

public final class DateTagChip extends HBox
{
    private ActionFactory item;
    private String text = "";
    private NotificationData tag;
    private Image icon = null;
    private Label label = new Label();
    private Button removeButton = new Button();
    private TextField valueField = new TextField();

    /******************************************************************************
     * Constructor
     ******************************************************************************/
    public DateTagChip(NotificationData tag, 
                       TagActionListener clickListener, String bgColor)
    {
        super();
        this.tag = tag;
        // The title is compared ignoring case, so any casing of "$DateTimeCustom{" selects the
        // localized label text; every other title shows the fixed text "Unknown Tag".
        text = tag.getTitle().equalsIgnoreCase(
                "$DateTimeCustom{") ? 
                        Messages.get("DynamicText.lbl_current_date_in_format") 
                : "Unknown Tag";
        
        this.setStyle("-fx-background-radius: 10;" +
                      "-fx-cursor: hand;" +
                      "-fx-background-color: " + bgColor + ";");

        label.setUserData(301);
        label.setText(text);
        label.setStyle("-fx-text-fill: #ffffff;");
        label.setFont(new Font("Roboto", 13));
        label.setPadding(new Insets(0, 0, 2, 10));
        

        valueField = new TextField();
        // Only the middle part of the tag is editable: for text "$DateTimeCustom{HH:mm}" with
        // title "$DateTimeCustom{" and body "}", the field starts as "HH:mm". Since replace
        // removes every occurrence, the title or body string is also dropped wherever else it
        // appears in the text.
        valueField.setText(tag.getText().replace(tag.getTitle(), "").replace(tag.getBody(), ""));
        
        Notification.setControlHeight(valueField, 16);
        HBox.setMargin(valueField, new Insets(3, 0, 3, 4));
        valueField.setStyle("-fx-background-color: #00000044; -fx-font-family: monospace; -fx-font-size: 11px;"
                + "-fx-text-fill: #ffffff; ");
        valueField.setPadding(new Insets(0, 4, 1, 4));
        valueField.focusedProperty().addListener((observable, oldValue, newValue) ->
        {
            // Only a change from focused to unfocused counts, so gaining focus never notifies the
            // listener.
            if (oldValue && (!newValue))
            {
                valueField.getText();
                clickListener.onFocusLost(this);
                WindowUtil.fitWidth(valueField);
            }
        });
        // Resizes on every edit; the call below sizes the field once for its initial text.
        valueField.textProperty().addListener((v, o, n) -> WindowUtil.fitWidth(valueField));
        WindowUtil.fitWidth(valueField);
        
        removeButton.setOnAction(e -> 
        { 
            // The chip does not take itself out of its parent; it only passes itself to
            // onRemoveClicked.
            if (clickListener != null)
                clickListener.onRemoveClicked(this);
        });
        
        removeButton.setStyle("-fx-background-color: transparent;");
        removeButton.setGraphic(new ImageView(ImageLoader.getInstance()
                .load("icon_close.png", 14, 14)));
        
        removeButton.setPadding(new Insets(0, 0, 2, 0));
        Notification.setPaneHeight(this, 22);
        Notification.setControlHeight(label, 22);
        Notification.setButtonSize(removeButton, 22, 22);
        
        if (icon != null)
            this.getChildren().add(new ImageView(icon));
        
        this.getChildren().addAll(label, valueField, removeButton);
    }
    
    /******************************************************************************
     * Get value 
     ******************************************************************************/
    public final String getValue()
    {
        // With a tag, the result is title + current field text + body; for example
        // "$DateTimeCustom{" + "yyyy" + "}" gives "$DateTimeCustom{yyyy}". The later branches
        // apply only when tag is null.
        if (tag != null)
        {
            String typedText = valueField.getText();
            
            String val = tag.getTitle() + typedText + tag.getBody();
            return val;
        }
        
        if (item != null)
            return item.getValue();
        
        return text;
    }
}
