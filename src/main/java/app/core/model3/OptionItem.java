package app.core.model3;

import java.util.ArrayList;

/**
 * Simple class to show both ID number and label in dropdown boxes. The toString() method has been overridden. So just put a list of these objects into a Combobox or ListView, then the
 * overridden toString() function is used to show the item text. Once selected you can retrieve the ID for this item, as well as the matching label.
 *
 */
public class OptionItem {
	private int itemId = -1;
	private String text = "";

	public OptionItem(Integer id, String text) {
		this.itemId = id;
		this.text = text;
	}

	@Override
	public String toString() {
		// Return the label of this option, this should show up in the list...
		return this.text;
	}
	
	public final void setText(String text) {
		this.text = text;
	}

	public final int getItemId() {
		return itemId;
	}

	public final String getText() {
		return text;
	}

	/**
	 * Returns null when no label matches, ignoring case.
	 */
	public static OptionItem findByText(ArrayList<OptionItem> list, String find) {
		for(OptionItem item : list) if(item.text.equalsIgnoreCase(find)) return item;
		return null;
	}

	/**
	 * Falls back to the first item when no id matches; an empty list throws
	 * IndexOutOfBoundsException.
	 */
	public static OptionItem findById(int selectedItemId, ArrayList<OptionItem> mappingList) {
		for(OptionItem item : mappingList) if(item.itemId == selectedItemId) return item;
		return mappingList.get(0);
	}
}
