/*
 * Sends profile edits (names, notification settings and, optionally, a new photo) to the server on
 * a background thread. When the server accepts them, it writes the returned user data into the
 * local profile table through ProfileBll. The photo is compressed and base64-encoded on the worker
 * thread before posting. A loading dialog covers the request; onPostExecute dismisses it and
 * reports status and message to the caller's Handler.
 */
package com.vallerix.process;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.vallerix.bean.ProfileBean;
import com.vallerix.bll.ProfileBll;
import com.vallerix.bean.ApiResponse;
import com.vallerix.uc.ProgressLoadingDialog;
import com.vallerix.utils.Const;
import com.vallerix.utils.Log;
import com.vallerix.utils.Prefs;
import com.vallerix.utils.WebInterface;

import android.graphics.Bitmap;
import android.util.Base64;

import com.vallerix.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UpdateProfilesProcess extends AsyncTask<Void, Void, Integer> {

    private Activity caller;

    private Handler handler;

    /**
     * Identifies the local profile row to overwrite; it is not posted to the server.
     */
    int id;
    /**
     * Used only for the local row; the email is not part of the request.
     */
    String email;
    String firstName;
    String lastName;
    String imagePath;
    String pushNotification;
    String emailNotification;

    ProgressLoadingDialog mProgressLoadingDialog;

    String message = "";

    int status = 0;

    public UpdateProfilesProcess(Activity caller, int id, String email, String firstName, String lastName, String imagePath,
                                 String pushNotification, String emailNotification, Handler handler) {
        this.caller = caller;
        this.handler = handler;

        this.id = id;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.imagePath = imagePath;
        this.pushNotification = pushNotification;
        this.emailNotification = emailNotification;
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
            param.add(new BasicNameValuePair("firstName", this.firstName));
            param.add(new BasicNameValuePair("lastName", this.lastName));
            param.add(new BasicNameValuePair("pushNotification", this.pushNotification));
            param.add(new BasicNameValuePair("emailNotification", this.emailNotification));
            // A null or empty path sends an empty profileImage; otherwise the file is compressed
            // and encoded here, on the worker thread.
            param.add(new BasicNameValuePair("profileImage", imagePath == null || imagePath.equals("") ? "" : encodeImage(imagePath)));
            // A null Const.UNIQUE_DEVICE_ID is sent as the text "null".
            param.add(new BasicNameValuePair("device_unique_id", "" + Const.UNIQUE_DEVICE_ID));

            URI uri = new URI("https://api.example/ws/api3/updateProfile".replace(" ", "%20"));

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
                // the profile table follows the server's answer
                JSONObject userData = jsonObject.getJSONObject("userData");
                // The row keeps the local id and email, and every other field comes from userData,
                // so the stored values match what the server kept rather than what was sent.
                ProfileBean bean = new ProfileBean();
                bean.id = id;
                bean.email = email;
                bean.userId = userData.getString("userId");
                bean.firstName = userData.getString("firstName");
                bean.lastName = userData.getString("lastName");
                bean.profileImage = userData.getString("profileImage");
                bean.pushNotification = userData.getString("pushNotification");
                bean.emailNotification = userData.getString("emailNotification");
                // If userData or any of its fields is missing, an exception is thrown before
                // Update and the table is unchanged, while status is already 1 and the Handler
                // still gets what 1.
                new ProfileBll(caller).Update(bean);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    // the picked photo, compressed, as base64 JPEG
    private String encodeImage(String path) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Utils.compressImage(path, caller).compress(Bitmap.CompressFormat.JPEG, 80, out);
        // NO_WRAP leaves out line breaks, so the photo goes as one unbroken base64 string in a
        // single form field.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    @Override
    protected void onPostExecute(Integer out) {

        try {
            this.mProgressLoadingDialog.dismiss();

            Message msg = new Message();
            msg.arg1 = status;
            msg.obj = message.toString();
            // what is 1 for any nonzero status, and stays 0 when the request or parsing failed.
            if (status != 0) {
                msg.what = 1;
            }
            handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
