package com.vallerix.process;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.vallerix.bean.ApiResponse;
import com.vallerix.bean.DeviceListBean;
import com.vallerix.uc.ProgressLoadingDialog;
import com.vallerix.utils.Const;
import com.vallerix.utils.Log;
import com.vallerix.utils.Prefs;
import com.vallerix.utils.WebInterface;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the devices of the stored user and session and hands them to the handler as a list.
 */
public class GetUserDeviceProcess extends AsyncTask<Void, Void, Integer> {

    private Activity caller;

    private Handler handler;

    ProgressLoadingDialog mProgressLoadingDialog;

    String message = "";

    int status = 0;
    private ArrayList<DeviceListBean> deviceListBeanArrayList = new ArrayList<DeviceListBean>();

    public GetUserDeviceProcess(Activity caller,Handler handler) {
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

            // Session and user id come from preferences and fall back to "0" when not stored.
            param.add(new BasicNameValuePair("sessionStr", Prefs.getValue(caller, "Pref_SessionStr", "0")));
            param.add(new BasicNameValuePair("userId", Prefs.getValue(caller, "Pref_UserId", "0")));

            param.add(new BasicNameValuePair("device_unique_id", ""
                    + Const.UNIQUE_DEVICE_ID));

            URI uri = new URI("https://api.example/ws/api3/get_user_devices".replace(" ", "%20"));

            Log.print("** Url :: " + uri);

            ApiResponse apiResponse = WebInterface.doPost(uri.toString(),
                    param);

            Log.print("apiResponse.response.toString() :: "
                    + apiResponse.response.toString());

            JSONObject jsonObject = new JSONObject(apiResponse.response
                    .toString());

            status = jsonObject.getInt("status");


            // The device list is parsed only for status 1. Any other status leaves it empty.
            if (status == 1) {

                // A malformed entry ends parsing here. Devices added before it stay in the list,
                // and message is still read.
                try{

                    JSONArray jsonArray = jsonObject.getJSONArray("deviceList");

                    if(jsonArray!=null && jsonArray.length()>0){
                        for(int i=0;i<jsonArray.length();i++){
                            DeviceListBean deviceListBean = new DeviceListBean();
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            // Each entry needs all four string keys; a missing one throws and ends
                            // the loop.
                            deviceListBean.deviceType = jsonObject1.getString("deviceType");
                            deviceListBean.device_name = jsonObject1.getString("device_name");
                            deviceListBean.isLogin = jsonObject1.getString("isLogin");
                            deviceListBean.device_unique_id = jsonObject1.getString("device_unique_id");

                            deviceListBeanArrayList.add(deviceListBean);

                        }
                    }

                }catch (Exception e1){
                    android.util.Log.e("","");
                }

            }

            // message is read but not sent; msg.obj carries the device list instead.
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
            }
            // obj is always a list, empty after a failed request or a non-1 status.
            msg.obj = deviceListBeanArrayList;
            handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
