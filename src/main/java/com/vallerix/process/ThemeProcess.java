/*
 * Fetches the theme list from the web API on a background thread and reports the result to a
 * Handler. doInBackground posts a device flag, the stored theme sync date and the device id, then
 * reads "status" from the JSON reply. When the status is 1, it saves the raw reply and runs the
 * theme parser. status and message are fields written on the worker thread and read by
 * onPostExecute on the UI thread.
 */
package com.vallerix.process;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.vallerix.JsonParsing.JsonParsingTheme;
import com.vallerix.bean.ApiResponse;
import com.vallerix.utils.Const;
import com.vallerix.utils.Log;
import com.vallerix.utils.Prefs;
import com.vallerix.utils.WebInterface;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ThemeProcess extends AsyncTask<Void, Void, Integer> {

	private Activity caller;
	private Handler handler;
	String message = "";
	/**
	 * Stays 0 when the request or parsing throws, which onPostExecute reports as failure.
	 */
	int status = 0;

	public ThemeProcess(Activity caller, Handler handler) {
		this.caller = caller;
		this.handler = handler;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		try {
			
			List<NameValuePair> x = new ArrayList<NameValuePair>();
			x.add(new BasicNameValuePair("ThemeDevice", "1"));
			// "0" is sent when no sync date has been stored yet.
			x.add(new BasicNameValuePair("syncDate", Prefs.getValue(caller,"Pref_ThemeSyncDate","0")));	
			x.add(new BasicNameValuePair("device_unique_id",Const.UNIQUE_DEVICE_ID));
			URI url = new URI("https://music-app.example/ws/api3/theme/all".replace(" ", "%20"));
			Log.print("** Url :: " + url);
			Log.print("** Param :: " + x.toString());
			ApiResponse apiResponse = WebInterface.doPost(url.toString(), x);

            Log.print("apiResponse.response.toString() :: " + apiResponse.response.toString());

			JSONObject obj1=new JSONObject(apiResponse.response.toString());
			
			status = obj1.getInt("status");

			if (status == 1) {
				// Saved before the parser runs, since the parser is given only the activity.
				Prefs.setValue(caller,"Pref_Theme_json",apiResponse.response.toString());
				new JsonParsingTheme().ParsingTheme(caller);
			}
			// Read after the theme step, so if parsing throws, message stays "".
			message = obj1.getString("message");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The return value is ignored; the outcome travels through the status and message fields.
		return 0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		try {

			Message m = new Message();
			m.arg1=status;

			// API Response is success
			if (status != 0) {
				// Any nonzero status, not only 1, sets what to 1.
				m.what = 1;
			}
			m.obj = message.toString();
			handler.sendMessage(m);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
