/*
 * Holds the language code cut from the package name, its Locale, and the kinds of text-to-speech
 * command.
 */
package wellefen.pack.lang.de_DE.backend;

import java.util.Locale;

import tools.AppUtils;

public final class Constants {
    /**
     * Drops the 19-character "wellefen.pack.lang." prefix, giving "de_DE".
     */
    public static final String language = "wellefen.pack.lang.de_DE".substring(19);
    public static final Locale locale = AppUtils.toLocale(language);

    public enum TtsCommandType {
        word, page, segment
    }
}
