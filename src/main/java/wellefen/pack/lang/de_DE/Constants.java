/*
 * Holds this pack's locale suffix and lists of locale codes, and turns the suffix into a
 * java.util.Locale once, when the class loads.
 */
package wellefen.pack.lang.de_DE;

import java.util.Locale;

public final class Constants {
    // Locale suffix of this language pack's package name
    public static final String localeName = "wellefen.pack.lang.de_DE".substring("wellefen.pack.lang.".length());

    public static final String[] supportedLocales = {
            "it_IT",
            "en_US",
            "fr_FR",
            "es_ES",
            "pt_PT",
            "ru_RU",
            "de_DE",
    };

    /**
     * Same codes as supportedLocales, minus "pt_PT" and "ru_RU".
     */
    public static final String[] commonLocales = {
            "it_IT",
            "en_US",
            "fr_FR",
            "es_ES",
            "de_DE",
    };

    /**
     * Must stay below localeName, because static fields initialise in order and would otherwise
     * pass null to parseLocale; "de_DE" yields Locale.GERMAN.
     */
    public static final Locale locale = parseLocale(Constants.localeName);

    public static Locale parseLocale(final String localeName) {
        // The en, fr, it and de prefixes return language-only constants and drop any country;
        // other codes split at the first underscore, so "pt_PT" becomes ("pt", "PT").
        return localeName.startsWith("en") ? Locale.ENGLISH :
                localeName.startsWith("fr") ? Locale.FRENCH :
                        localeName.startsWith("it") ? Locale.ITALIAN :
                                localeName.startsWith("de") ? Locale.GERMAN :
                                        localeName.indexOf('_') != -1 ?
                                                new Locale(
                                                        localeName.substring(0, localeName.indexOf('_')),
                                                        localeName.substring(localeName.indexOf('_') + 1)
                                                )
                                                : new Locale(localeName);
    }

}
