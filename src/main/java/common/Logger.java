/*
 * A static logging facade over android.util.Log. info, log and print all write at info level, and
 * warning and error at their own levels. verbose and debug are filtered by two mutable flags.
 */
package common;

import android.util.Log;

/**
 * The library's one logger: every level goes to android.util.Log under the caller's tag.
 * debug and verbose lines are written only while their switch is on.
 */
public final class Logger {
    /**
     * A constant false, so both switches start off; either can be set at runtime to turn that
     * level on.
     */
    public static final boolean DEBUG = false;

    public static boolean debugEnabled = DEBUG;
    public static boolean verboseEnabled = DEBUG;

    private Logger() {
    }

    public static void verbose(String tag, String message) {
        if (verboseEnabled) {
            // String.valueOf turns a null message into the text "null" instead of handing null to
            // Log.
            Log.v(tag, String.valueOf(message));
        }
    }

    public static void debug(String tag, String message) {
        if (debugEnabled) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void log(String tag, String message) {
        info(tag, message);
    }

    public static void print(String tag, String message) {
        info(tag, message);
    }

    public static void warning(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void exception(String tag, String message, Throwable e) {
        Log.e(tag, String.valueOf(message), e);
    }
}
