/*
 * Shows a removable chip for one value string, resolved first as an action through ActionManager
 * and otherwise as a state entry through StateRegistry. The label shows the action's name, "Value:
 * " plus the entry's pretty name, or the string as given. getDisplayText returns what the chip
 * stands for: the action's value, the original tag text of a state entry, or the plain text.
 */
package app.core.tagedit;

import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.text.Font;

import app.core.actions.ActionFactory;
import app.core.actions.ActionManager;
import app.values.ui.StateRegistry;
import app.state.model.StateEntry;
import app.events2.ImageLoader;
import app.events2.Notification;

public final class ValueChip extends HBox
{
    /**
     * Non-null when the string matched an action; getDisplayText checks it first.
     */
    private ActionFactory item;
    private String text = "";
    private String rawText = ""; // Original value tag text (e.g. ${value:...}) 
    private Image icon = null;
    private Label label = new Label();
    private Button removeButton = new Button();
    
    public ValueChip(String val, 
                     ChipRemoveListener clickListener, String bgColor)
    {
        text = val;
        // The lookup uses the full string, before any "${value:" wrapper is stripped.
        item = ActionManager.getInstance().findFactory(text);
        
        if (item != null)
            text = item.getName();
        else
        {
            // Every "${value:" and "}" is removed, so "${value:volume}" is looked up as "volume";
            // a string without them is looked up unchanged.
            StateEntry ent = StateRegistry.getInstance().findValue(
                    val.replace("${value:", "")
                       .replace("}", ""));
         
            if (ent != null)
            {
                text = "Value: " + ent.getPrettyName();
                // rawText is set only here, so it stays empty for actions and unresolved strings.
                rawText = val;
            }
        }
        
        this.setStyle("-fx-background-radius: 10;" +
                      "-fx-cursor: hand;" +
                      "-fx-background-color: " + bgColor + ";");

        label.setUserData(301);
        label.setText(text);
        label.setStyle("-fx-text-fill: #ffffff;");
        label.setFont(new Font("Roboto", 13));
        label.setPadding(new Insets(0, 0, 2, 10));
        
        removeButton.setOnAction(e -> 
        { 
            // The chip passes itself to the listener and does not remove itself.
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
        
        this.getChildren().addAll(label, removeButton);
    }
    
    /******************************************************************************
     * Get display text
     ******************************************************************************/
    public final String getDisplayText()
    {
        // An action wins over rawText and rawText over text; an unresolved "abc" has no action and
        // a blank rawText, so "abc" is returned.
        if (item != null)
            return item.getValue();
        
        if (!rawText.isBlank())
            return rawText;
        
        return text;
    }
}
