/*
 * Formats a Throwable into a report on a background thread and posts it through ErrorLogClient
 * with the source, device language and user id. The message joins the throwable's text and every
 * stack frame with "<br>at " separators, and the key combines the exception class with the class
 * of the top frame. Any exception while building or sending is swallowed.
 */
package tools;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Thread for crash logging
 *
 */
final class CrashReportThread extends Thread {

    final Throwable throwable;
    final String source;
    final Context context;

    CrashReportThread(final Throwable throwable, final String source, final Context context) {
        super();
        this.throwable = throwable;
        this.source = source;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            final StringBuilder s = new StringBuilder(throwable.toString());
            final StackTraceElement[] stackTraceElems = throwable.getStackTrace();
            for (final StackTraceElement stackTraceElem : stackTraceElems) {
                s.append("<br>at ").append(stackTraceElem);
            }
            final String language = Locale.getDefault().getLanguage();
            final Map<String, String> data = new HashMap<>();
            String key = throwable.getClass().getName();
            // With no frames the key is just the exception class name.
            if (stackTraceElems.length > 0) key += " in " + stackTraceElems[0].getClassName();
            data.put("key", key);
            data.put("msg", s.toString());
            data.put("s", source);
            data.put("l", language);
            data.put("uid", ErrorReporter.getUserId(context));
            final ErrorLogClient reporter = new ErrorLogClient();
            reporter.send("https://logger.example/error", data);
            // The counter rises only when send returns without throwing.
            ErrorReporter.reportCount++;
        } catch (final Exception e) {
            // Ignore
        }
    }

}
