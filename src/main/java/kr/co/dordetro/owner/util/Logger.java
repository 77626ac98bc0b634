/*
 * A thin static wrapper over android.util.Log that uses the tag "Dordetro" when no tag is given.
 * The enabled flag gates debug and info only, while warn and error always log. The short-named
 * methods at the end forward to debug or error.
 */
package kr.co.dordetro.owner.util;

import android.util.Log;

/**
 * @Description: logcat manager
 */
public final class Logger {

    /**
     * Starts true, and nothing in this class changes it.
     */
    private static boolean enabled = true;

    public static void debug(String tag, String message) {
        if (!enabled)
            return;
        Log.d(tag, message);
    }

    /**
     * Not gated by enabled, so errors reach logcat whatever the flag says.
     */
    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void info(String tag, String message) {
        if (!enabled)
            return;
        Log.i(tag, message);
    }

    public static void warn(String message) {
        Log.w("Dordetro", message);
    }

    public static void error(String message) {
        Log.e("Dordetro", message);
    }

    public static void debug(String message) {
        if (!enabled)
            return;
        Log.d("Dordetro", message);
    }

    public static void info(String message) {
        if (!enabled)
            return;
        Log.i("Dordetro", message);
    }

    /**
     * log, d and logWithTag forward to debug and are silenced along with it. e and logError
     * forward to error.
     */
    public static void log(String message) { debug(message); }

    public static void log(String tag, String message) { debug(tag, message); }

    public static void d(String message) { debug(message); }

    public static void e(String message) { error(message); }

    public static void e(String tag, String message) { error(tag, message); }

    public static void logError(String tag, String message) { error(tag, message); }

    public static void logWithTag(String tag, String message) { debug(tag, message); }

}
