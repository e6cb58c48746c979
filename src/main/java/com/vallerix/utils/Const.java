/*
 * Holds app-wide static values: a device id and name that stay empty until assigned, the default
 * locale's country name, two storage paths, screen width and height fields, and a lookup of the
 * installed version name.
 */
package com.vallerix.utils;

import android.content.Context;
import android.os.Environment;

import java.util.Locale;

public class Const {

    public static String UNIQUE_DEVICE_ID = "";
    public static String DEVICE_NAME = "";
    /**
     * This is computed once, when the class loads, so a later locale change does not update it.
     */
    public static String country = Locale.getDefault().getDisplayCountry();

    // where the app kept its tracks before they moved to the cache folder (see TEMPTrackMoveAsynTask)
    public static String APP_HOME = Environment.getExternalStorageDirectory().getPath() + "/akshar";
    public static String APP_PICTURE_HOME = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();

    public static int width;
    public static int height;

    public static String getCurrentAppVersion(Context context) {
        try {
            // Any failure, such as a package that is not found, gives an empty string instead of
            // an exception.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
