/*
 * Holds the fields that describe one trigger and turns its numeric type and scope codes into
 * display text through the Messages lookup. A code with no case gives the untranslated text
 * "Unknown".
 */
package app.core.model3;

import app.frames.Messages;

/**
 * TriggerInfo is a container for trigger overview data: scope, name, reference, location, type and description.<br>
 *
 */
public final class TriggerInfo {
	private int scope;
	private String name;
	private String reference = "";
	/**
	 * Stays null until setLocation is called, which always builds a new Position.
	 */
	private Position location = null;
	private int type = 0;
	private String description = "";
	
	public TriggerInfo() {
	}
	
	public final void setType(int type) {
		this.type = type;
	}
	
	public final Position getLocation() {
		return location;
	}

	public final void setLocation(int column, int row) {
		this.location = new Position(column,row);
	}

	public final String getReference() {
		return reference;
	}

	public final void setReference(String reference) {
		this.reference = reference;
	}

	public final int getScope() {
		return scope;
	}

	public final void setScope(int scope) {
		this.scope = scope;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final String getDescription() {
		return description;
	}

	public final void setDescription(String description) {
		this.description = description;
	}
	
	public final String getReferenceLabel() {
		// Reads the same type field as getTypeLabel, so type 1 gives the code-reference label here
		// and the action label there; types 3 and 4 give "Unknown" here.
		switch(type) {
		case 1: return Messages.getString("Values.reference_code");
		case 2: return Messages.getString("Values.reference_direct");
		default: return "Unknown";
		}
	}

	public final String getTypeLabel() {
		switch(type) {
		case 1: return Messages.getString("General.action");
		case 2: return Messages.getString("General.event");
		case 3: return Messages.getString("General.button");
		case 4: return Messages.getString("General.page");
		default: return "Unknown";
		}
	}

	public final String getScopeLabel() {
		// Scope has no initializer, so it starts at 0 and reports "Unknown" until setScope gives
		// it 1 to 3.
		switch(scope) {
		case 1: return Messages.getString("General.page");
		case 2: return Messages.getString("General.flow");
		case 3: return Messages.getString("General.global_event");
		default: return "Unknown";
		}
	}
}
