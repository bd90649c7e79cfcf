package app.frames;

import app.core.utilities.Pref;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * UI texts: looks keys up in the "messages" resource bundle. With arguments the text is a
 * MessageFormat pattern; a key that is missing comes back as itself. The other accessors
 * (get, a, getMessage, format, getFormatted) are names the code also uses for getString.
 */
public class Messages {

    private static final String BUNDLE_NAME = "messages";

    /** The user's language from Pref (English when none is set); only English texts ship. */
    public static Locale locale = userLocale();

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, locale);

    private Messages() {
    }

    private static Locale userLocale() {
        String tag = Pref.getInstance().getLanguage();
        return tag == null || tag.isBlank() ? Locale.ENGLISH : Locale.forLanguageTag(tag);
    }

    public static String getString(String key, Object... args) {
        String text;
        try {
            text = RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
        if (args == null || args.length == 0) {
            return text;
        }
        return new MessageFormat(text, locale).format(args);
    }

    public static String get(String key, Object... args) {
        return getString(key, args);
    }

    public static String getMessage(String key, Object... args) {
        return getString(key, args);
    }

    public static String format(String key, Object... args) {
        return getString(key, args);
    }

    public static String getFormatted(String key, Object... args) {
        return getString(key, args);
    }
}
