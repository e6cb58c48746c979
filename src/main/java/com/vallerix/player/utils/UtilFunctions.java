/*
 * Static helpers for the audio player: they check whether a service is running by class name,
 * match downloaded track records to .mp3 files in the cache's akshar folder, load album-art
 * bitmaps, format millisecond durations and check the platform API level. They also wipe local
 * account data on logout. The methods share no fields. listOfSongs and doLogoutTask both work on
 * the same cache folder, so files that doLogoutTask deletes can no longer be matched by
 * listOfSongs.
 */
package com.vallerix.player.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.webkit.URLUtil;

import com.vallerix.R;
import com.vallerix.bean.TrackBean;
import com.vallerix.bll.TrackAllBll;
import com.vallerix.player.Controls;
import com.vallerix.ui.fragments.BhajansFragment;
import com.vallerix.utils.DBHelper;
import com.vallerix.utils.Log;
import com.vallerix.utils.Prefs;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class UtilFunctions {

    static String LOG_CLASS = "UtilFunctions";

    /**
     * Walks every running service that ActivityManager reports and compares fully qualified class
     * names exactly. It returns true on the first match and false if none match.
     */
    public static boolean isServiceRunning(String serviceClassName, Context ctx){
        final ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, so no match is cut off by a list
        // limit.
        final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            if (serviceClassName.equals(runningServiceInfo.service.getClassName())){
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts only names ending in ".mp3" or ".MP3"; a mixed-case ending such as ".Mp3" is
     * rejected.
     */
    static class FileExtensionFilter implements FilenameFilter {
        public boolean accept(File dir, String name) {
            return (name.endsWith(".mp3") || name.endsWith(".MP3"));
        }
    }



    /**
     * For each track the database reports as downloaded, looks for a cached file whose name equals
     * the file name guessed from the track's audio URL. On a match it replaces the track's audio
     * field with the local file path and adds the track. Tracks with no matching file are left
     * out, and the result keeps the order of trackList.
     */
    public static ArrayList<TrackBean> listOfSongs(Context ctx){

        ArrayList<TrackBean> song=new ArrayList<>();
        ArrayList<String> temp=new ArrayList<>();

        TrackAllBll trackAllBll = new TrackAllBll(ctx);

        ArrayList<TrackBean> trackList = trackAllBll.selectTracksDownloaded();

        File file = new File(ctx.getCacheDir().getPath()
                + "/akshar"
                + File.separator);
        // listFiles returns null when the folder does not exist or cannot be read, which the check
        // inside the loop handles.
        File[] files = file.listFiles(new FileExtensionFilter());

        if (trackList != null && trackList.size() > 0) {
            int trackPosition = 0;
            for (TrackBean trackBean : trackList) {
                // no folder, no files: a cleared cache lists none
                if (files != null && files.length > 0) {
                    for (File result : files) {
                        // For example, an audio URL ending in "/song1.mp3" guesses to "song1.mp3",
                        // which matches a cached file of exactly that name.
                        if (URLUtil.guessFileName(trackBean.audio, null, null)
                                .toString().equals(result.getName())) {
                            // trackPosition indexes the current trackBean, so this is the same
                            // object, and the bean loaded from the database is changed in place.
                            TrackBean downloadedTrack = trackList.get(trackPosition);
                            downloadedTrack.audio = result.getPath();
                            song.add(downloadedTrack);
                        }
                    }
                }
                trackPosition++;
            }
        }

        Log.print("SIZE", "SIZE: " + song.size());
        return song;
    }



    /**
     * Opens the media store album-art entry for album_id and decodes it. It returns null when no
     * entry exists, the descriptor is null, or opening or decoding throws. Throwables such as
     * OutOfMemoryError are also caught and ignored. A null album_id fails when unboxed inside the
     * try, so it also yields null.
     */
    public static Bitmap getAlbumart(Context context, Long album_id) {
        Bitmap bm = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            Uri sArtworkUri = Uri
                    .parse("content://media/external/audio/albumart");
            Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);

            ParcelFileDescriptor pfd = context.getContentResolver()
                    .openFileDescriptor(uri, "r");

            if (pfd != null) {


                FileDescriptor fd = pfd.getFileDescriptor();
                bm = BitmapFactory.decodeFileDescriptor(fd, null, options);
                pfd.close();
            }
        } catch (Error ee) {


        } catch (Exception e) {
        }
        return bm;
    }



    /**
     * Decodes the launcher icon as fallback artwork, and returns null if decoding throws.
     */
    public static Bitmap getDefaultAlbumArt(Context context) {
        Bitmap bm = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            bm= BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher, options);
        } catch (Error ee) {
        } catch (Exception e) {
        }
        return bm;
    }

    /**
     * Formats milliseconds as "mm:ss", or as "h:mm:ss" once a full hour is reached. For example,
     * 3725000 ms gives hour 1, minute 2 and second 5, so "1:02:05", and 65000 ms gives "01:05".
     * Hours are neither padded nor capped.
     */
    public static String getDuration(long _duration) {

        long _hour = _duration / 3600000;
        long _minute = (_duration / 60000) % 60;
        long _second = (_duration / 1000) % 60;

        String _ssecond = (_second < 10) ? "0" + _second : "" + _second;
        String _sminute = (_minute < 10) ? "0" + _minute : "" + _minute;
        String _shour = (_hour < 0) ? "" : _hour + "";

        String _time = _sminute + ":" + _ssecond;
        if(_hour>0){
            _time = _shour + ":" + _sminute + ":" + _ssecond;
        }
        return _time;

    }

    /**
     *
     * @return  boolean (True if current version >= 4.1)
     */
    public static boolean currentVersionSupportBigNotification() {
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        if(sdkVersion >= Build.VERSION_CODES.JELLY_BEAN){
            return true;
        }
        return false;
    }

    /**
     *
     * @return  boolean (True if current version >= 4.0)
     */
    public static boolean currentVersionSupportLockScreenControls() {
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        if(sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            return true;
        }
        return false;
    }

    /**
     * do Logout Task
     *
     *
     */

    public static  void doLogoutTask(Activity caller){

        // Clears local account state without contacting the server. It empties the listed tables,
        // deletes the entries directly inside the akshar cache folder, resets sync and setting
        // preferences to "0", sets the fragment's static flag and stops playback. Any exception
        // silently ends the sequence, so the steps after a failure are not run.
        try{

            DBHelper dbHelper = new DBHelper(caller);
            dbHelper.query("delete from profile_table");
            dbHelper.query("delete from tracks_table");
            dbHelper.query("delete from playList_table");
            dbHelper.query("delete from playList_track_table");
            dbHelper.query("delete from album_Table");
            dbHelper.query("delete from notification_table");


            File file = new File(caller.getCacheDir().getPath() + "/akshar");
            if (file.exists() && file.isDirectory()) {
                String[] children = file.list();
                // Only direct children are removed, and File.delete fails on a subfolder that
                // still has contents.
                for (int i = 0; i < children.length; i++) {
                    File fileName = new File(file, children[i]);
                    fileName.delete();
                }
            }

            Prefs.setValue(caller, "Pref_BroadcastSyncDate", "0");
            Prefs.setValue(caller, "Pref_TrackSyncDate", "0");
            Prefs.setValue(caller, "Pref_New_TrackSyncDate", "0");
            Prefs.setValue(caller, "Pref_New_BroadcastSyncDate", "0");

            Prefs.setValue(caller, "Pref_Lyrics_Language", "0");
            Prefs.setValue(caller, "Pref_Repeat_mode", "0");

            BhajansFragment.TrackDataLoadFlag = true;

            // Playback is stopped last, after the database, files and preferences have been
            // cleared.
            Controls.stopControl(caller);
        }catch (Exception e){

        }finally {

        }
    }
}
