/*
 * Shared constants: the text-to-speech command kinds and the default language "de_DE", with its
 * Locale resolved once when the class loads.
 */
package dictionary.backend;

import util.LocaleHelper;

import java.util.Locale;

public abstract class Constants {

	/**
	 * Types of text-to-speech commands
	 */
	public enum TtsCommandType {word, page, segment}

	public static final String defaultLanguage = "de_DE";
	public static final Locale defaultLocale = LocaleHelper.getLocale(defaultLanguage);
}
