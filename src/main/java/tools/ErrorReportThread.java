/*
 * Posts a caller-supplied error message on a background thread through ErrorLogClient, tagged with
 * a key, the source, the device language and the user id. When asked, it appends a stack trace
 * taken inside run, so the frames describe this worker thread. Send failures are swallowed, and
 * unlike the crash thread it leaves the report counter alone.
 */
package tools;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Thread for error logging
 *
 */
final class ErrorReportThread extends Thread {

    final String key;
    final String message;
    final boolean includeStack;
    final String source;
    final Context context;

    ErrorReportThread(
    		final String message, final boolean includeStack, final String key,
                              final String source, final Context context) {
        super();
        this.message = message;
        this.includeStack = includeStack;
        this.key = key;
        this.source = source;
        this.context = context;
    }

    @Override
    public void run() {
        final StringBuilder s = new StringBuilder(message);
        if (includeStack) {
        	StackTraceElement[] stackTraceElems = new Throwable().getStackTrace();
	        // 0 is this method
	        for (int i = 1; i < stackTraceElems.length; i++) {
	            // Each frame is prefixed with "<br>at ", the same format the crash report uses.
	            s.append("<br>at ").append(stackTraceElems[i]);
	        }
        }
        try {
            String language = Locale.getDefault().getLanguage();
            final Map<String, String> data = new HashMap<String, String>();
            data.put("key", key);
            data.put("msg", s.toString());
            data.put("s", source);
            data.put("l", language);
            data.put("uid", ErrorReporter.getUserId(context));
            final ErrorLogClient reporter = new ErrorLogClient();
            reporter.send("https://logger.example/error", data);
        } catch (Exception e) {
            // Ignore
        }
    }

}
