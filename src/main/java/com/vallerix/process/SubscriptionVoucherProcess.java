/*
 * Posts a voucher code and an amount for an album, along with the stored session and user id, to
 * the subscription endpoint on a background thread. A loading dialog shows from onPreExecute until
 * onPostExecute. The answer's status and message are only passed on to the caller's Handler, and
 * nothing is stored locally.
 */
package com.vallerix.process;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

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

public class SubscriptionVoucherProcess extends AsyncTask<Void, Void, Integer> {

    private Activity caller;

    private Handler handler;

    String albumId;
    String voucherCode;
    String amount;

    ProgressLoadingDialog mProgressLoadingDialog;

    String message = "";

    int status = 0;

    public SubscriptionVoucherProcess(Activity caller, Handler handler, String albumId, String voucherCode, String amount) {
        this.caller = caller;
        this.handler = handler;

        this.albumId = albumId;
        this.voucherCode = voucherCode;
        this.amount = amount;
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
            // A session or user id that was never stored is sent as "0".
            param.add(new BasicNameValuePair("sessionStr", Prefs.getValue(caller, "Pref_SessionStr", "0")));
            param.add(new BasicNameValuePair("userId", Prefs.getValue(caller, "Pref_UserId", "0")));
            param.add(new BasicNameValuePair("albumId", this.albumId));
            param.add(new BasicNameValuePair("voucherCode", this.voucherCode));
            param.add(new BasicNameValuePair("amount", this.amount));

            URI uri = new URI("https://api.example/ws/api3/subscription".replace(" ", "%20"));

            Log.print("** Url :: " + uri);

            ApiResponse apiResponse = WebInterface.doPost(uri.toString(),
                    param);

            Log.print("apiResponse.response.toString() :: "
                    + apiResponse.response.toString());

            JSONObject jsonObject = new JSONObject(apiResponse.response
                    .toString());

            // A failed request, or an answer without these fields, leaves status 0 and message
            // empty.
            status = jsonObject.getInt("status");
            message = jsonObject.getString("message");

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The return value is ignored; onPostExecute reads status and message.
        return 0;
    }

    @Override
    protected void onPostExecute(Integer out) {

        try {
            // If dismiss throws, no message reaches the Handler.
            this.mProgressLoadingDialog.dismiss();

            Message msg = new Message();
            // arg1 keeps the server's exact code, so the Handler can tell outcomes apart; what is
            // 1 whenever a nonzero code was read.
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
