/*
 * Stateless static helpers. They check installed packages and device features through the system
 * services, give the current day as a compact digit string, and clean up HTML fragments and
 * selected words. Locale parsing is handed on to Constants.parseLocale.
 */
package tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import wellefen.pack.lang.de_DE.Constants;
import wellefen.pack.lang.de_DE.R;

/**
 * Small static helpers shared by the screens.
 */
public final class AppUtils {

    private AppUtils() {
    }

    /**
     * Asks for the package's info with no flags. Only NameNotFoundException is taken to mean the
     * package is absent and maps to false; any other exception propagates.
     */
    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A locale from a code such as "de_DE" or "pt".
     */
    public static Locale toLocale(String code) {
        return Constants.parseLocale(code);
    }

    /**
     * Today as yyyyMMdd, which goes into a url as it is.
     */
    public static String currentDate() {
        // A new formatter on each call means no SimpleDateFormat state is shared between threads.
        // Locale.US keeps the result as eight ASCII digits whatever the device locale.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /**
     * The text of an HTML fragment. For speech, every line break ends a sentence, so that the
     * voice pauses there. Html does not break at a definition list and its items, so they
     * become line breaks first: each example stands on its own line.
     */
    public static String htmlToText(String html, boolean forTTS) {
        // The pattern matches "<dl>", "</dd>" and "</dt>" and swaps each for "<br>" before
        // parsing.
        String text = Html.fromHtml(html.replaceAll("<dl>|</d[dt]>", "<br>"), Html.FROM_HTML_MODE_LEGACY).toString();
        // For speech, a line that ends in anything other than '.', '!', '?' or white space gets a
        // period before its newline, and spaces or tabs in front of that newline are dropped. For
        // example, "Haus  \nBaum" gives "Haus.\nBaum".
        return forTTS ? text.replaceAll("([^.!?\\s])[ \\t]*\\n", "$1.\n") : text;
    }

    public static boolean hasBackCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.is_tablet);
    }

    /**
     * Trims a selected text of white space and of the punctuation around it: "„Haus“," gives
     * "Haus".
     */
    public static String cleanText(String text) {
        // Letters and digits of any script count as word characters, and punctuation inside the
        // word stays: "Haus-Tür," gives "Haus-Tür". A text with no letter or digit becomes empty.
        return text.replaceAll("^[^\\p{L}\\p{N}]+|[^\\p{L}\\p{N}]+$", "");
    }
}
