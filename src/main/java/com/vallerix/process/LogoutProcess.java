/*
 * Logs the current user out on the server and then clears local data. doInBackground posts the
 * stored session string and user id with the caller's device id, reads "status", deletes the
 * profile when the status is 1, and then reads "message". onPostExecute dismisses the dialog and,
 * for any non-zero status, runs doLogoutTask on the UI thread. Only then does it send the Message,
 * so local cleanup is finished before the handler is notified.
 */
package com.vallerix.process;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.vallerix.bean.ApiResponse;
import com.vallerix.bll.ProfileBll;
import com.vallerix.player.Controls;
import com.vallerix.uc.ProgressLoadingDialog;
import com.vallerix.ui.fragments.BhajansFragment;
import com.vallerix.utils.DBHelper;
import com.vallerix.utils.Log;
import com.vallerix.utils.Prefs;
import com.vallerix.utils.WebInterface;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LogoutProcess  extends AsyncTask<Void, Void, Integer> {



    private Activity caller;

    private Handler handler;

    ProgressLoadingDialog mProgressLoadingDialog;

    String message = "";

    int status = 0;
    /**
     * Comes from the constructor, not from Const.UNIQUE_DEVICE_ID, so the caller decides which
     * device is logged out.
     */
    private String device_unique_id="";

    public LogoutProcess(Activity caller,Handler handler,String device_unique_id) {
        this.caller = caller;
        this.handler = handler;
        this.device_unique_id = device_unique_id;
    }

    @Override
    protected void onPreExecute() {
        mProgressLoadingDialog = ProgressLoadingDialog.show(caller,
                "Connecting", true, false);
    }

    @Override
    protected Integer doInBackground(Void... params) {
        try {

            List<NameValuePair> param = new ArrayList<>();
            // When either preference is absent, "0" is sent in its place.
            param.add(new BasicNameValuePair("sessionStr", Prefs.getValue(caller, "Pref_SessionStr", "0")));
            param.add(new BasicNameValuePair("userId", Prefs.getValue(caller, "Pref_UserId", "0")));
            param.add(new BasicNameValuePair("device_unique_id", this.device_unique_id));

            URI uri = new URI("https://api.example/ws/api3/logout".replace(" ", "%20"));

            Log.print("** Url :: " + uri);

            ApiResponse apiResponse = WebInterface.doPost(uri.toString(),
                    param);

            Log.print("apiResponse.response.toString() :: "
                    + apiResponse.response.toString());

            JSONObject jsonObject = new JSONObject(apiResponse.response
                    .toString());

            status = jsonObject.getInt("status");
            // Only status 1 removes the profile here, whereas the wider cleanup in onPostExecute
            // runs for any non-zero status.
            if (status == 1) {

                ProfileBll app_profileBll = new ProfileBll(caller);
                app_profileBll.DeleteProfile();

            }
            // This is read after status, so a reply without "message" keeps its status, may
            // already have deleted the profile, and leaves message "".
            message = jsonObject.getString("message");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    protected void onPostExecute(Integer out) {

        try {
            this.mProgressLoadingDialog.dismiss();

            Message msg = new Message();
            msg.arg1 = status;
            if (status != 0) {
                msg.what = 1;

                // Runs synchronously on the UI thread, including the database deletes, before the
                // handler is notified.
                doLogoutTask();

            }
            msg.obj = message.toString();

            handler.sendMessage(msg);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * do Logout Task
     *
     *
     */

    private void doLogoutTask(){

        // Performs the same cleanup as UtilFunctions.doLogoutTask, but also pauses playback before
        // resetting preferences. Any exception silently ends the remaining steps.
        try{

            DBHelper dbHelper = new DBHelper(caller);
            dbHelper.query("delete from profile_table");
            dbHelper.query("delete from tracks_table");
            dbHelper.query("delete from playList_table");
            dbHelper.query("delete from playList_track_table");
            dbHelper.query("delete from album_Table");
            dbHelper.query("delete from notification_table");


            File file = new File(this.caller.getCacheDir().getPath() + "/akshar");
            if (file.exists() && file.isDirectory()) {
                String[] children = file.list();
                // Deletes only the direct children of akshar; a subfolder that still has contents
                // is not removed.
                for (int i = 0; i < children.length; i++) {
                    File fileName = new File(file, children[i]);
                    fileName.delete();
                }
            }

            // Playback is paused here and stopped only at the end, once preferences and the static
            // flag have been reset.
            Controls.pauseControl(this.caller);

            Prefs.setValue(this.caller, "Pref_BroadcastSyncDate", "0");
            Prefs.setValue(this.caller, "Pref_TrackSyncDate", "0");
            Prefs.setValue(this.caller, "Pref_New_TrackSyncDate", "0");
            Prefs.setValue(this.caller, "Pref_New_BroadcastSyncDate", "0");

            Prefs.setValue(this.caller, "Pref_Lyrics_Language", "0");
            Prefs.setValue(this.caller, "Pref_Repeat_mode", "0");

            BhajansFragment.TrackDataLoadFlag = true;

            // This is the last step, so an exception earlier in the method leaves playback
            // running.
            Controls.stopControl(this.caller);


        }catch (Exception e){

        }finally {

        }
    }
}
