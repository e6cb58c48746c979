/*
 * Registers a user with the server on a background thread, posting names, email, password,
 * register type, social id, profile image, push token and device details. It is made to be
 * extended: url() picks the endpoint and onAnswer() lets a subclass act on the parsed answer, and
 * doInBackground calls both. A loading dialog covers the request, and onPostExecute hands status
 * and message to the caller's Handler. status and message are protected, so a subclass can read
 * them and replace message before the Handler message is built.
 */
package com.vallerix.process;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.vallerix.bean.ApiResponse;
import com.vallerix.uc.ProgressLoadingDialog;
import com.vallerix.utils.Const;
import com.vallerix.utils.Log;
import com.vallerix.utils.WebInterface;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RegisterProcess extends AsyncTask<Void, Void, Integer> {

    protected Activity caller;

    private Handler handler;

    String firstName;
    String lastName;
    String email;
    String password;
    String registerType;
    String deviceToken;
    String socialId;
    String profileImage;

    ProgressLoadingDialog mProgressLoadingDialog;

    /**
     * Sent as the message's obj; a subclass may put other text here from onAnswer.
     */
    protected String message = "";

    /**
     * 0 means no answer was parsed, which also leaves the message's what at 0.
     */
    protected int status = 0;

    public RegisterProcess(Activity caller, String firstName, String lastName, String email, String password,
                           String registerType, String deviceToken, String socialId, String profileImage, Handler handler) {
        this.caller = caller;
        this.handler = handler;

        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.password = password;
        this.registerType = registerType;
        this.deviceToken = deviceToken;
        this.socialId = socialId;
        this.profileImage = profileImage;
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
            param.add(new BasicNameValuePair("firstName", this.firstName));
            param.add(new BasicNameValuePair("lastName", this.lastName));
            param.add(new BasicNameValuePair("email", this.email));
            param.add(new BasicNameValuePair("password", this.password));
            param.add(new BasicNameValuePair("registerType", this.registerType));
            param.add(new BasicNameValuePair("socialId", this.socialId));
            param.add(new BasicNameValuePair("profileImage", this.profileImage));
            param.add(new BasicNameValuePair("deviceToken", this.deviceToken));
            param.add(new BasicNameValuePair("deviceType", "1"));
            // String concatenation turns a null id into the text "null" instead of throwing.
            param.add(new BasicNameValuePair("device_unique_id", ""
                    + Const.UNIQUE_DEVICE_ID));
            param.add(new BasicNameValuePair("device_name", ""
                    + Const.DEVICE_NAME));

            // The request is the same for every subclass; only the endpoint returned by url()
            // changes.
            URI uri = new URI(url().replace(" ", "%20"));

            Log.print("** Url :: " + uri);

            ApiResponse apiResponse = WebInterface.doPost(uri.toString(),
                    param);

            Log.print("apiResponse.response.toString() :: "
                    + apiResponse.response.toString());

            JSONObject jsonObject = new JSONObject(apiResponse.response
                    .toString());

            // getInt and getString throw when a field is missing; status then keeps 0 and onAnswer
            // is skipped.
            status = jsonObject.getInt("status");
            message = jsonObject.getString("message");
            // Runs on the worker thread after status and message are set, so an override can
            // branch on status and rewrite message.
            onAnswer(apiResponse);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The registration endpoint; a subclass overrides this to post the same form elsewhere.
     */
    protected String url() {
        return "https://api.example/ws/api3/register";
    }

    // the server's answer, with status and message read
    protected void onAnswer(ApiResponse apiResponse) {
    }

    @Override
    protected void onPostExecute(Integer out) {

        try {
            // If dismiss throws, the catch below skips sending the message to the Handler.
            this.mProgressLoadingDialog.dismiss();

            Message msg = new Message();
            msg.arg1 = status;
            msg.obj = message.toString();
            // what flags a read answer: 1 for any nonzero status, 0 when nothing was parsed or the
            // server sent 0.
            if (status != 0) {
                msg.what = 1;
            }
            handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
