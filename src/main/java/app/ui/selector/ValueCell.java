/*
 * Renders each tree row of the value selector: empty rows are blanked, folders get a 20 px
 * closed-folder icon beside their name, and other nodes show their event's name, or the node name
 * when no event is attached.
 */
package app.ui.selector;

import app.events2.ImageLoader;
import app.events.EventNode;

import javafx.scene.control.TreeCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

final class ValueCell extends TreeCell<EventNode> 
{
	@Override
	public final void updateItem(EventNode item, boolean empty) 
	{
		// Must run first so the cell's base state is updated before text and graphic are set.
		super.updateItem(item, empty);

		if (empty) 
		{
			setText("");
			setGraphic(null);
			return;
		} 
		else if(item.isFolder()) 
		{
			Image image = ImageLoader.getInstance().getImage("ic_folder_closed_light.png", 20, 20);
			setGraphic(new ImageView(image));
		}
		else
		{
			setGraphic(null);
			if(item.getEvent() != null)
			{
				setText(item.getEvent().getName());
				return;
			}
		}
		setText(item.getName());
	}
}
