package app.core.model3;

import java.util.HashMap;

/**
 * Helper class to store named string values. 
 */
public final class StringStore {
	private HashMap<String,String> values  = new HashMap<String,String>();
	
	public StringStore() {
		
	}
	
	/**
	 * setValue and storeValue both replace any earlier value for the same name.
	 */
	public final void setValue(String name, String value) {
		values.put(name, value);
	}
	
	/**
	 * Returns null for a name that was never stored.
	 */
	public final String getValue(String name) {
		return values.get(name);
	}
	
	public final void storeValue(String name, String value) {
		values.put(name, value);
	}

	public final void put(String name, String value) {
		setValue(name, value);
	}

	/** Stores every value of other, replacing earlier values of the same names. */
	public final void putAll(StringStore other) {
		values.putAll(other.values);
	}

	public final String get(String name) {
		return getValue(name);
	}
}
