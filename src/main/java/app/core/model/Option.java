/*
 * Holds a display label and a StringStore target; setLabel returns the same object so calls can
 * chain, while setTarget returns nothing.
 */
package app.core.model;

import app.core.model3.StringStore;

public class Option {
	private String label;
	
	protected StringStore target;

	public final String getLabel() {
		return label;
	}

	public final Option setLabel(String label) {
		this.label = label;
		return this;
	}

	public final StringStore getTarget() {
		return target;
	}

	public final void setTarget(StringStore target) {
		this.target = target;
	}
}
