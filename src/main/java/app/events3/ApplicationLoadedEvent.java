/*
 * Defines an option whose label marks the application-loaded event.
 */
package app.events3;

import app.core.model.Option;

public class ApplicationLoadedEvent extends Option {
	public ApplicationLoadedEvent() {
		setLabel("APPLICATION_LOADED_EVENT");
	}
}
