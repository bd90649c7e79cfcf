/*
 * A JSONObject that adds lookups returning a fallback when a key is absent, plus the same
 * per-language field lookup as Locales.getLocalized. The from method copies an object by
 * serializing and reparsing it, so the copy and the source no longer share state.
 */
package app.events2;

import app.core.utilities.Pref;

import java.util.Locale;

import org.json.JSONObject;

public final class LocalizedJson extends JSONObject {
	
	public LocalizedJson(String json) {
		super(json);
	}
	
	public static LocalizedJson from(JSONObject obj) {
		return new LocalizedJson(obj.toString());
	}
	
	
	/**
	 * Only checks presence; a present but non-numeric value still makes getInt throw.
	 */
	public final int getIntOr(final String key, final int defaultInt)
	{
		if (this.has(key)) {
			return this.getInt(key);
		}
		else {
			return defaultInt;
		}
	}
	
	public final boolean getBooleanOr(final String key)
	{
		if (this.has(key)) {
			return this.getBoolean(key);
		}
		else {
			return false;
		}
	}
	
	public final String getStringOr(final String key, final String defaultString) {
		if (this.has(key)) {
			return this.getString(key);
		}
		else {
			return defaultString;
		}
	}
	
	// uses "<key>_<language>" when present, otherwise the plain key
	public final String getLocalized(final String key) {
		
		String str = this.optString(key, "");
		Locale loc = Locale.forLanguageTag(Pref.getInstance().getLanguage());
		String localizedKey = key + "_" + loc.getLanguage().toLowerCase();
		
		if (this.has(localizedKey)) {
			str = this.getString(localizedKey);
		}
		
		return str;
	}

}
