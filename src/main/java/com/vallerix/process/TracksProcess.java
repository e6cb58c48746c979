/*
 * Syncs the full track list on a background thread while a loading dialog is shown. doInBackground
 * computes a session string as the MD5 of a fixed prefix plus the stored session id, and saves it.
 * It posts that string with the sync dates, user id, device details, Firebase token and API
 * version. It then stores the raw reply and runs the track parser, whatever the status.
 * onPostExecute dismisses the dialog and sends the status and message to the Handler.
 */
package com.vallerix.process;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.vallerix.JsonParsing.JsonParsingTrackAll;
import com.vallerix.bean.ApiResponse;
import com.vallerix.uc.ProgressLoadingDialog;
import com.vallerix.utils.Const;
import com.vallerix.utils.Prefs;
import com.vallerix.utils.Utils;
import com.vallerix.utils.WebInterface;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class TracksProcess extends AsyncTask<Void, Void, Integer> {

	private Activity caller;
	private Handler handler;
	String message = "";
	int status = 0;
	ProgressLoadingDialog mProgressLoadingDialog;

	public TracksProcess(Activity caller, Handler handler) {
		this.caller = caller;
		this.handler = handler;
	}

	@Override
	protected void onPreExecute() {
		try {
			mProgressLoadingDialog = ProgressLoadingDialog.show(caller, "Connecting", true,false);
		} catch (Exception e) {
			android.util.Log.e("mProgressLoadingDialog:", e.toString());
		}
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		try {

			// "0" is used when no session id has been stored.
			String mysql_id = Prefs.getValue(caller, "Pref_Session", "0");
			String  sessionStr = "SESSION_SALT_PLACEHOLDER" + mysql_id;
			sessionStr= Utils.computeMD5Hash(sessionStr);
			Prefs.setValue(caller, "Pref_SessionStr", sessionStr);
			List<NameValuePair> x = new ArrayList<NameValuePair>();

			x.add(new BasicNameValuePair("syncDate",Prefs.getValue(caller, "Pref_New_TrackSyncDate", "0")));
			x.add(new BasicNameValuePair("sessionStr", Prefs.getValue(caller, "Pref_SessionStr", "0")));
			x.add(new BasicNameValuePair("userId", Prefs.getValue(caller, "Pref_UserId", "0")));
			x.add(new BasicNameValuePair("BroadcastSyncDate", Prefs.getValue(caller, "Pref_New_BroadcastSyncDate", "0")));
			x.add(new BasicNameValuePair("deviceType", "1"));
			x.add(new BasicNameValuePair("device_unique_id", Const.UNIQUE_DEVICE_ID + ""));
			x.add(new BasicNameValuePair("device_name", Const.DEVICE_NAME + ""));
			x.add(new BasicNameValuePair("deviceToken",
                    FirebaseInstanceId.getInstance().getToken()));
			x.add(new BasicNameValuePair("version", "3"));

			URI url = new URI("https://music-app.example/ws/api3/tracks_with_album".replace(" ", "%20"));
			com.vallerix.utils.Log.print("** Url :: " + url);
			// the parameters carry the session string and device token, so only their count is logged
			com.vallerix.utils.Log.print("** Param count :: " + x.size());
			ApiResponse apiResponse = WebInterface.doPost(url.toString(), x);
            android.util.Log.e("response",apiResponse.response.toString()+"");
            com.vallerix.utils.Log.print("apiResponse.response.toString() :: " + apiResponse.response.toString());

			JSONObject obj1=new JSONObject(apiResponse.response.toString());
			status = obj1.getInt("status");
			// Unlike ThemeProcess, the reply is stored and parsed even when status is not 1.
			Prefs.setValue(caller, "Pref_TRACK_ALL_json",apiResponse.response.toString());
			new JsonParsingTrackAll().ParsingTracks(caller);
			message = obj1.getString("message");
		} catch (Exception e) {
			// Resets status so a failure after status was read, such as in parsing, is reported as
			// 0.
			status = 0;
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		try {
			mProgressLoadingDialog.dismiss();
			Message m = new Message();
			m.arg1=status;
			m.obj = message.toString();
			// Any nonzero status sets what to 1; otherwise what keeps its default of 0.
			if (status != 0) {
				m.what = 1;
			}
			handler.sendMessage(m);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
