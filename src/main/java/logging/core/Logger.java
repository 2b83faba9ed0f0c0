/*
 * Static logging facade that passes every call straight to the Timber method of the matching
 * level, keeping Timber's format string plus arguments form; the private constructor keeps it from
 * being instantiated.
 */
package logging.core;

import timber.log.Timber;

/** The app's logging facade: a thin layer over Timber, whose planted trees decide what is kept. */
public final class Logger {

    private Logger() {
    }

    public static void debug(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void debug(Throwable t, String message, Object... args) {
        Timber.d(t, message, args);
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

    public static void error(Throwable t, String message, Object... args) {
        Timber.e(t, message, args);
    }

    /**
     * log is another name for debug and also writes at debug level.
     */
    public static void log(String message, Object... args) {
        Timber.d(message, args);
    }

    /**
     * The one-letter forms delegate to the named methods, so both spellings end in the same Timber
     * call.
     */
    public static void d(String message, Object... args) {
        debug(message, args);
    }

    public static void w(String message, Object... args) {
        warn(message, args);
    }

    public static void e(Throwable t, String message, Object... args) {
        error(t, message, args);
    }
}
