/*
 * Fetches the user's notifications on a background thread, posting the session, user id and last
 * sync date stored in Prefs. A loading dialog shows from onPreExecute until onPostExecute, which
 * reports to the caller's Handler. On status 1 the raw answer is saved to Prefs and
 * JsonParsingNotification runs, both before the Handler hears of it. status and message are
 * written on the worker thread and read on the UI thread once it ends.
 */
package com.vallerix.process;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.vallerix.JsonParsing.JsonParsingNotification;
import com.vallerix.bean.ApiResponse;
import com.vallerix.uc.ProgressLoadingDialog;
import com.vallerix.utils.Log;
import com.vallerix.utils.Prefs;
import com.vallerix.utils.WebInterface;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class NotificationProcess extends AsyncTask<Void, Void, Integer> {

    private Activity caller;

    private Handler handler;

    ProgressLoadingDialog mProgressLoadingDialog;

    String message = "";

    /**
     * Stays 0 when the request or the JSON parsing throws, which makes onPostExecute send what 0.
     */
    int status = 0;

    public NotificationProcess(Activity caller, Handler handler) {
        this.caller = caller;
        this.handler = handler;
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
            param.add(new BasicNameValuePair("sessionStr", Prefs.getValue(caller, "Pref_SessionStr", "0")));
            param.add(new BasicNameValuePair("userId", Prefs.getValue(caller, "Pref_UserId", "0")));
            // Each value falls back to "0" when nothing is stored under its key.
            param.add(new BasicNameValuePair("syncDate", Prefs.getValue(caller, "Pref_NotificationSyncDate", "0")));

            URI uri = new URI("https://api.example/ws/api3/getNotifications".replace(" ", "%20"));

            Log.print("** Url :: " + uri);

            ApiResponse apiResponse = WebInterface.doPost(uri.toString(),
                    param);

            Log.print("apiResponse.response.toString() :: "
                    + apiResponse.response.toString());

            JSONObject jsonObject = new JSONObject(apiResponse.response
                    .toString());

            status = jsonObject.getInt("status");
            message = jsonObject.getString("message");

            if (status == 1) {
                // Stored before the parser runs; the parser is handed only the activity.
                Prefs.setValue(caller, "Pref_NOTIFICATION_json", apiResponse.response.toString());
                new JsonParsingNotification().ParsingNotification(caller);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // onPostExecute ignores this value and reads the status and message fields instead.
        return 0;
    }

    @Override
    protected void onPostExecute(Integer out) {

        try {
            this.mProgressLoadingDialog.dismiss();

            Message msg = new Message();
            // arg1 carries the raw status and obj the server's message; what becomes 1 for any
            // nonzero status, such as 1 or 105, and stays 0 when nothing was parsed or the server
            // answered 0.
            msg.arg1 = status;
            msg.obj = message.toString();
            if (status != 0) {
                msg.what = 1;
            }
            handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
