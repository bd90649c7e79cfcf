package app.integrations.lightroom.events;

import app.core.model.Option;
import app.core.model3.StringStore;

/**
 * Trigger message: Lightroom reported a change ("MOD|" line) with the given text; the text is also
 * a local value in the target store.
 */
public final class ModifyEvent extends Option {

	private final String modify;

	public ModifyEvent(String modify) {
		this.modify = modify;
	}

	public final void setValues(StringStore values) {
		setTarget(values);
	}
}
