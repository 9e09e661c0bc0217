/* Part of the stand-in for the Nutiteq map SDK, a renderer that no registry serves: it keeps what the app sets and draws no map. */
package com.nutiteq.log;

/** Hands the SDK's log lines on to Android's log once enableAll has been called. */
public final class Log {
    private static boolean enabled = false;
    private static String tag = "Nutiteq";

    private Log() {
    }

    public static void enableAll() {
        enabled = true;
    }

    public static void setTag(String newTag) {
        tag = newTag;
    }

    public static void debug(String message) {
        if (enabled) android.util.Log.d(tag, message);
    }

    public static void info(String message) {
        if (enabled) android.util.Log.i(tag, message);
    }

    public static void warning(String message) {
        if (enabled) android.util.Log.w(tag, message);
    }

    public static void error(String message) {
        if (enabled) android.util.Log.e(tag, String.valueOf(message));
    }
}
