/*
 * Reads and writes string values in one private SharedPreferences file named com.vallerix.prefs.
 */
package com.vallerix.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {

    private static final String PREFS_NAME = "com.vallerix.prefs";

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getValue(Context context, String key, String defaultValue) {
        return get(context).getString(key, defaultValue);
    }

    /**
     * Saves with commit, which writes the file synchronously and blocks the calling thread until
     * the write is done.
     */
    public static void setValue(Context context, String key, String value) {
        get(context).edit().putString(key, value).commit();
    }
}
