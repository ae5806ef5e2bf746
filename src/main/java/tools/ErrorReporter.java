/*
 * Front for error reporting. init chains a crash handler in front of the process's default one,
 * while reportMessage and reportException each start a reporting thread (ErrorReportThread or
 * CrashReportThread) and return at once. Reports carry the caller's Context so the threads can
 * work after the caller is gone.
 */
package tools;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

/**
 * Sends error and crash reports to the logger, each on its own thread, so reporting never blocks
 * or throws.
 */
public final class ErrorReporter {

    /**
     * Crash reports that reached the logger.
     */
    public static int reportCount = 0;

    /**
     * Guards init: a second call returns early instead of wrapping the handler again, which would
     * report each crash twice.
     */
    private static boolean installed = false;

    private ErrorReporter() {
    }

    /**
     * Installs, once per process, an uncaught-exception handler that reports the crash before
     * handing it on to the handler that was there before.
     */
    public static synchronized void init(Activity activity) {
        if (installed) {
            return;
        }
        installed = true;
        // The handler keeps the application context rather than the activity, because it lives as
        // long as the process.
        final Context context = activity.getApplicationContext();
        final String source = context.getPackageName() + "-4.2";
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            CrashReportThread report = new CrashReportThread(throwable, source, context);
            report.start();
            try {
                // Waits at most 3 s for the report, so a hanging upload cannot hold up the crash.
                // An interrupt ends the wait early.
                report.join(3000);
            } catch (InterruptedException e) {
                // go on with the crash
            }
            // Where no handler was installed before, the crash is not handed on.
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }

    /**
     * The thread is started and not joined, so the caller never waits. includeStack and key go to
     * ErrorReportThread unchanged.
     */
    public static void reportMessage(Context context, String source, String message, boolean includeStack, String key) {
        new ErrorReportThread(message, includeStack, key, source, context).start();
    }

    /**
     * Starts the same kind of thread as the crash handler, but returns without waiting for it.
     */
    public static void reportException(Context context, String source, Throwable throwable) {
        new CrashReportThread(throwable, source, context).start();
    }

    /**
     * The device's ANDROID_ID, or "emulator" where it has none.
     */
    public static String getUserId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "emulator" : id;
    }
}
