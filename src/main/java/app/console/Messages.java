package app.console;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Translates the English user texts. Texts are looked up in the resource bundle
 * app.console.messages for the current language; a text without a translation is
 * returned unchanged, so a key with {0} placeholders keeps them for MessageFormat.
 */
public class Messages {

    private static ResourceBundle bundle = load(Locale.getDefault());

    private static ResourceBundle load(Locale locale) {
        try {
            return ResourceBundle.getBundle("app.console.messages", locale);
        } catch (MissingResourceException e) {
            return null;
        }
    }

    /**
     * Selects the language, given as "ll" or "ll_CC".
     */
    public static void setLanguage(String language) {
        String[] parts = language.split("_");
        bundle = load(parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]));
    }

    public static String translate(String text) {
        ResourceBundle b = bundle;
        if (b != null && text != null && b.containsKey(text)) {
            return b.getString(text);
        }
        return text;
    }
}
