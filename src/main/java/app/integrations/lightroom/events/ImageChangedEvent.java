package app.integrations.lightroom.events;

import app.core.model.Option;
import app.core.model3.StringStore;

/**
 * Trigger message: Lightroom selected another photo. Its local values (the LightroomState EVENT_
 * keys: path, size, rating, exposure data, keywords...) travel in the target store.
 */
public final class ImageChangedEvent extends Option {

	public final void setValues(StringStore values) {
		setTarget(values);
	}
}
