/*
 * Renders each entry of the action tree as a tree cell whose look depends on the item and on the
 * tree type given at construction. Empty cells are cleared and image-only items show their image.
 * Hidden items become an uppercase white label on a slate background. Other items get a coloured
 * badge beside their name, reading Connect for type 6, Event for events and Action otherwise.
 */
package app.core.action;

import javafx.scene.control.Label;
import javafx.scene.control.TreeCell;

final class ActionCell extends TreeCell<ActionItem>
{
    /**
     * Tree type this cell serves; 6 gives every item that is neither hidden nor image-only the
     * Connect badge, whatever its own kind.
     */
    private final int type;

    ActionCell(int type)
    {
        super();
        this.type = type;
    }

    @Override
    public final void updateItem(ActionItem item, boolean empty)
    {
        super.updateItem(item, empty);
        // Cells are reused for different items, so the background set for a hidden item must be
        // cleared on every update or it would stay on the next item shown here.
        setStyle("");

        if(empty)
        {
            setText("");
            setGraphic(null);
            return;
        }

        if(item.isImageOnly())
        {
            setGraphic(item.getImage());
        }
        else
        {
            if(item.isHidden())
            {
                final Label label = new Label(item.getName().toUpperCase());
                label.setStyle("-fx-font-family: 'Oswald';-fx-font-size: 16px;-fx-text-fill:white;");

                setStyle("-fx-background-color: #708090;");
                setGraphic(label);
                setText("");
                // Returns early so the name is not also written as text beside the label.
                return;
            }
            // type 6 shows connections
            if(type == 6)
            {
                final Label label = new Label("Connect");
                /* @formatter:off */
                label.setStyle("-fx-text-fill: #ffffff;"
                            + "-fx-background-color: #ab312e;"
                            + "-fx-background-radius: 7;"
                            + "-fx-font-size: 10;"
                            + "-fx-pref-width: 50;"
                            + "-fx-margin: 10 10 10 10;"
                            + "-fx-alignment: center;"
                            + "-fx-padding: 0 5 0 5;");
                /* @formatter:on */

                setGraphic(label);
            }
            else if(item.isEvent())
            {
                final Label label = new Label("Event");

                /* @formatter:off */
                label.setStyle("-fx-text-fill: #ffffff;"
                            + "-fx-background-color: #7cab2e;"
                            + "-fx-background-radius: 7;"
                            + "-fx-font-size: 10;"
                            + "-fx-pref-width: 40;"
                            + "-fx-margin: 10 10 10 10;"
                            + "-fx-alignment: center;"
                            + "-fx-padding: 0 5 0 5;");
                /* @formatter:on */

                setGraphic(label);
            }
            else
            {
                final Label label = new Label("Action");
                /* @formatter:off */
                label.setStyle("-fx-text-fill: #ffffff;"
                            + "-fx-background-color: #2278d5;"
                            + "-fx-background-radius: 7;"
                            + "-fx-font-size: 10;"
                            + "-fx-pref-width: 40;"
                            + "-fx-margin: 0 10 0 0;"
                            + "-fx-alignment: center;"
                            + "-fx-padding: 0 5 0 5;");
                /* @formatter:on */
                setGraphic(label);
            }
        }
        // Reached by image-only items too, so they show their name next to the image.
        setText(item.getName());
    }
}
