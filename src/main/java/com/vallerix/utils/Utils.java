package com.vallerix.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Patterns;

import com.vallerix.bean.CreatePlayListBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Utils {

    public static void showAlert(Context context, String title, String message, String button) {
        // The context must be able to show a dialog, such as an Activity.
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    // Decodes the picked photo scaled down to at most 1024 pixels a side
    public static Bitmap compressImage(String filePath, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the image size, not the pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int sampleSize = 1;
        // Powers of two until both sides fit; for example, 4000x3000 needs 4, giving 1000x750.
        while (options.outWidth / sampleSize > 1024 || options.outHeight / sampleSize > 1024) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(filePath, options);
    }

    // The file path of a picked image; one the gallery gives no path for is first copied into the cache
    public static String pickedImagePath(Context context, Uri uri) throws IOException {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        String path;
        try {
            cursor.moveToFirst();
            // The DATA column is null when the provider has no file path.
            path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
        } finally {
            cursor.close();
        }
        if (path != null) return path;
        // A fixed name, so each pick overwrites the previous copy.
        File file = new File(context.getCacheDir(), "picked_photo.jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int count; (count = in.read(buffer)) > 0; ) out.write(buffer, 0, count);
        }
        return file.getPath();
    }

    public static String computeMD5Hash(String text) {
        try {
            // The text is encoded as UTF-8 first; any failure returns "".
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps leading zeros, so 0x0a becomes "0a" and the result is always 32
                // characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    // The playlists' names in the list's order: the dialogs index the list with the chosen item
    public static String[] arrListToArrayPlaylist(ArrayList<CreatePlayListBean> arrayList, int type) {
        // Same order as arrayList, so a chosen index maps back to its bean.
        String[] names = new String[arrayList.size()];
        for (int i = 0; i < arrayList.size(); i++) {
            names[i] = arrayList.get(i).playlistName;
        }
        return names;
    }

    // How long ago a post was made: its time in seconds, as the feed gives it
    public static CharSequence timeAgo(long timeStamp) {
        // Seconds are turned into milliseconds; for example, 1500000000 becomes 1500000000000. The
        // result is rounded to whole minutes.
        return DateUtils.getRelativeTimeSpanString(timeStamp * 1000, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
    }

    // A new app version syncs the whole catalogue again
    public static void systemUpgrade(Context context) {
        String version = Const.getCurrentAppVersion(context);
        if (!version.equals(Prefs.getValue(context, "Pref_App_Version", ""))) {
            // A sync date of "0" makes the next sync fetch everything from the start.
            Prefs.setValue(context, "Pref_New_TrackSyncDate", "0");
            Prefs.setValue(context, "Pref_New_BroadcastSyncDate", "0");
            // The version is saved last, so the reset happens once per new version.
            Prefs.setValue(context, "Pref_App_Version", version);
        }
    }

    public static String millisToDate(long millis, String format) {
        // Formatted in the device's default locale and time zone.
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(millis));
    }

    // true when the text is empty: the callers show their "Enter ..." error then
    public static boolean isStringValid(String text) {
        // Whitespace-only text counts as empty.
        return text == null || text.trim().length() == 0;
    }

    // true when the address is not a valid email address
    public static boolean isEmailValid(String email) {
        // An empty or null address counts as not valid.
        return TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
