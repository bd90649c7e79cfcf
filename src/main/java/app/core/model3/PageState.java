/*
 * Records one page state: a name, an index, a lock flag that can only be set, a list of ids that
 * keeps duplicates, and a list of tags that skips them. setIndex returns the same object, so calls
 * can be chained.
 */
package app.core.model3;

import java.util.ArrayList;

/**
 * Stores the name and index of a state, whether it is locked, and the ids and tags it contains.<br>
 *
 */
public final class PageState {
	private String name = "";
	private int index = 0;	// Page/State index
	private boolean locked = false;
	private ArrayList<Integer> ids = new ArrayList<Integer>();
	private ArrayList<String> tags = new ArrayList<String>();

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final int getIndex() {
		return index;
	}

	public final PageState setIndex(int newIndex) {
		index = newIndex;
		return this;
	}
	
	public final void lock() {
		locked = true;
	}
	
	public final boolean isLocked() {
		return locked;
	}
	
	public final boolean hasTags() {
		if(tags.size() > 0) return true;
		else return false;
	}
	
	public final void addTags(ArrayList<String> newTags) {		
		for(String tag : newTags) {
			// Tags already present are skipped, so adding [a, b] and then [b, c] leaves [a, b, c]
			// in first-seen order.
			if(!tags.contains(tag)) tags.add(tag);
		}
	}

	public final void addId(int id) {
		ids.add(id);
	}
	
	public final boolean containsId(int id) {
		return ids.contains(id);
	}
	
	public final ArrayList<String> getTags() {
		return tags;
	}
}
