/*
 * Thin static facade over Timber with one method per call shape. The debug, log and logDebug
 * methods go to Timber.d, info and logMessage to Timber.i, warn to Timber.w, and error, logError,
 * logException and report to Timber.e. The private constructor keeps it from being instantiated.
 */
package util.log;

import timber.log.Timber;

/**
 * The app's one static logger. Messages are printf-style (format arguments follow the message)
 * and go to Timber. A Throwable comes either first, or last right after a plain message.
 */
public final class Logger {

    private Logger() {
    }

    public static void debug(String message, Object... args) {
        Timber.d(message, args);
    }

    /**
     * A call with a message and exactly one Throwable resolves here rather than to the varargs
     * overload, so the Throwable is logged as the exception, not consumed as a format argument.
     */
    public static void debug(String message, Throwable t) {
        Timber.d(t, message);
    }

    public static void info(String message, Object... args) {
        Timber.i(message, args);
    }

    public static void warn(String message, Object... args) {
        Timber.w(message, args);
    }

    public static void error(String message, Object... args) {
        Timber.e(message, args);
    }

    /**
     * Throwable-first form keeps the format arguments usable alongside the exception.
     */
    public static void error(Throwable t, String message, Object... args) {
        Timber.e(t, message, args);
    }

    public static void log(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void log(String message, Throwable t) {
        Timber.d(t, message);
    }

    public static void log(Throwable t, String message, Object... args) {
        Timber.d(t, message, args);
    }

    public static void logDebug(String message, Throwable t) {
        Timber.d(t, message);
    }

    public static void logMessage(String message, Object... args) {
        Timber.i(message, args);
    }

    public static void logError(String message, Throwable t) {
        Timber.e(t, message);
    }

    public static void logError(Throwable t, String message, Object... args) {
        Timber.e(t, message, args);
    }

    public static void logException(Throwable t, String message, Object... args) {
        Timber.e(t, message, args);
    }

    public static void report(String message, Throwable t) {
        Timber.e(t, message);
    }
}
