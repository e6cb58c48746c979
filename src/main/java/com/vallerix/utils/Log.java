/*
 * Wraps android.util.Log, using the tag Vallerix or a given tag. Verbose, debug and info output is
 * printed only while DO_STOP is false, and error and warning output is printed in every case. Each
 * message is joined to an empty string, so a null message prints as the text null.
 */
package com.vallerix.utils;

public class Log {

    private static final String TAG = "Vallerix";

    // set false by SplashScreen: the app's own debug output is printed
    public static boolean DO_STOP = true;

    public static void print(String msg) {
        print(TAG, msg);
    }

    public static void print(String tag, String msg) {
        if (!DO_STOP) android.util.Log.v(tag, "" + msg);
    }

    public static void debug(String msg) {
        if (!DO_STOP) android.util.Log.d(TAG, "" + msg);
    }

    public static void error(String tag, String msg) {
        android.util.Log.e(tag, "" + msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, "" + msg);
    }

    public static void d(String tag, String msg) {
        if (!DO_STOP) android.util.Log.d(tag, "" + msg);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, "" + msg);
    }

    public static void i(String tag, String msg) {
        if (!DO_STOP) android.util.Log.i(tag, "" + msg);
    }
}
