/*
 * Converts between a language's display name, its language code or tag, and a java.util.Locale,
 * and falls back to English when no known language matches. fromDisplayName and fromLanguageCode
 * return the shared static Locale constants. toDisplayName parses a tag and compares only its
 * language part. getLocalized reads a JSON field and prefers a "<field>_<language>" variant for
 * the language stored in Pref. Each method spells out the language list on its own, so adding a
 * language means editing all three lookups.
 */
package app.events2;

import app.core.utilities.Pref;

import java.util.Locale;

import org.json.JSONObject;

public final class Locales
{
	/**
	 * Returned for "English" and for every unmatched input, so reassigning this non-final field
	 * changes every fallback.
	 */
	private static Locale defaultLocale = new Locale("en", "EN");

	public final static Locale DUTCH = new Locale("nl", "NL");
	public final static Locale FRENCH = new Locale("fr", "FR");
	public final static Locale SPANISH = new Locale("es", "ES");
	public final static Locale GERMAN = new Locale("de", "DE");
	public final static Locale PORTUGUESE = new Locale("pt", "PT");
	public final static Locale TURKISH = new Locale("tr", "TR");
	private static Locale RUSSIAN = new Locale("ru", "RU");
	private static Locale ITALIAN = new Locale("it", "IT");
	private static Locale FINNISH = new Locale("fi", "FI");

	/**
	 * Matches exactly and is case-sensitive, so "deutsch" or "Deutsch " yields defaultLocale; a
	 * null name throws NullPointerException.
	 */
	public static Locale fromDisplayName(final String displayName)
	{
		if (displayName.equals("English")) {
			return defaultLocale;
		}

		if (displayName.equals("Nederlands")) {
			return DUTCH;
		}

		if (displayName.equals("Francais")) {
			return FRENCH;
		}

		if (displayName.equals("Espanol")) {
			return SPANISH;
		}

		if (displayName.equals("Deutsch")) {
			return GERMAN;
		}

		// Escaped names must hold the same code points that toDisplayName returns, so a name from
		// toDisplayName maps back to the same locale here.
		if (displayName.equals("Portugu\u00eas")) {
			return PORTUGUESE;
		}

		if (displayName.equals("T\u00fcrk\u00e7e")) {
			return TURKISH;
		}

		if (displayName.equals("P\u0443\u0441\u0441\u043a\u0438\u0439")) {
			return RUSSIAN;
		}

		if (displayName.equals("Italiano")) {
			return ITALIAN;
		}

		if (displayName.equals("Suomalainen")) {
			return FINNISH;
		}

		return defaultLocale;
	}

	/**
	 * Region and script are ignored, so "pt-BR" gives language "pt" and the Portuguese name.
	 */
	public static String toDisplayName(final String languageCode)
	{
		final Locale localeCode = Locale.forLanguageTag(languageCode);

		if (localeCode.getLanguage().equals("nl")) {
			return "Nederlands";
		}

		if (localeCode.getLanguage().equals("fr")) {
			return "Francais";
		}

		if (localeCode.getLanguage().equals("es")) {
			return "Espanol";
		}

		if (localeCode.getLanguage().equals("de")) {
			return "Deutsch";
		}

		if (localeCode.getLanguage().equals("pt")) {
			return "Portugu\u00eas";
		}

		if (localeCode.getLanguage().equals("tr")) {
			return "T\u00fcrk\u00e7e";
		}

		if (localeCode.getLanguage().equals("ru")) {
			return "P\u0443\u0441\u0441\u043a\u0438\u0439";
		}

		if (localeCode.getLanguage().equals("it")) {
			return "Italiano";
		}

		if (localeCode.getLanguage().equals("fi")) {
			return "Suomalainen";
		}

		return "English";
	}

	/**
	 * Compares the raw string, so unlike toDisplayName "pt-BR" or "NL" falls back to
	 * defaultLocale.
	 */
	public static Locale fromLanguageCode(final String languageCode)
	{
		if (languageCode.equals("nl")) {
			return DUTCH;
		}

		if (languageCode.equals("fr")) {
			return FRENCH;
		}

		if (languageCode.equals("es")) {
			return SPANISH;
		}

		if (languageCode.equals("de")) {
			return GERMAN;
		}

		if (languageCode.equals("pt")) {
			return PORTUGUESE;
		}

		if (languageCode.equals("tr")) {
			return TURKISH;
		}

		if (languageCode.equals("ru")) {
			return RUSSIAN;
		}

		if (languageCode.equals("it")) {
			return ITALIAN;
		}

		if (languageCode.equals("fi")) {
			return FINNISH;
		}

		return defaultLocale;
	}
	
	public static String getLocalized(JSONObject obj, String field) {
		
		String str = obj.optString(field, "");
		Locale loc = Locale.forLanguageTag(Pref.getInstance().getLanguage());
		// For field "title" and language "de" this looks for "title_de".
		field = field + "_" + loc.getLanguage().toLowerCase();
		
		if (obj.has(field)) {
			str = obj.getString(field);
		}
		
		return str;
	}

}
