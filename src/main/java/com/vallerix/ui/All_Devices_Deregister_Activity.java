/*
 * Reads the refused sign-in answer passed under the "responce" extra, shows its message, and adds
 * one tappable row for each entry of its deviceList. The answer's userId and session are kept in
 * fields and sent with every logout, and each row adds its own device_unique_id.
 * Logout_Process_Deregister reports back through handler, which closes the screen or shows the
 * error text.
 */
package com.vallerix.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallerix.R;
import com.vallerix.process.Logout_Process_Deregister;
import com.vallerix.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Opened when a sign-in is refused for the device limit (status 105): lists the user's signed-in
 * devices from that answer ("responce"); tapping one logs it out so that the sign-in can go through.
 */
public class All_Devices_Deregister_Activity extends Activity {

    /**
     * Rows are added here in deviceList order.
     */
    private LinearLayout ll_deregister_devices;
    /**
     * Set from userData before any row is built, so every row's logout carries them.
     */
    private String userId = "", session = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_devices_deregister);

        TextView txt_message = findViewById(R.id.txt_deregister_message);
        ll_deregister_devices = findViewById(R.id.ll_deregister_devices);

        // A bad or missing answer is logged, and the screen keeps whatever was set before the
        // failure. A device entry that lacks a field ends the loop, and the rows added before it
        // stay.
        try {
            JSONObject response = new JSONObject(getIntent().getStringExtra("responce"));
            txt_message.setText(response.getString("message"));
            JSONObject userData = response.getJSONObject("userData");
            userId = userData.getString("userId");
            session = userData.getString("session");
            JSONArray deviceList = response.getJSONArray("deviceList");
            for (int i = 0; i < deviceList.length(); i++) {
                addDevice(deviceList.getJSONObject(i));
            }
        } catch (Exception e) {
            android.util.Log.e("All_Devices_Deregister", e.toString());
        }
    }

    private void addDevice(final JSONObject device) throws Exception {
        View row = getLayoutInflater().inflate(R.layout.row_all_devices, ll_deregister_devices, false);
        TextView txtDeviceName = row.findViewById(R.id.txtDeviceName);
        // deviceType "1", in any case, reads Android and every other value reads iphone, so a row
        // shows e.g. Android(<device_name>).
        String deviceType = device.getString("deviceType").equalsIgnoreCase("1") ? "Android" : "iphone";
        txtDeviceName.setText(deviceType + "(" + device.getString("device_name") + ")");
        final String deviceUniqueId = device.getString("device_unique_id");
        row.findViewById(R.id.linearDevice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The outcome comes back to the handler below.
                new Logout_Process_Deregister(All_Devices_Deregister_Activity.this, handler, userId, session, deviceUniqueId).execute();
            }
        });
        ll_deregister_devices.addView(row);
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // On arg1 1 the screen closes. Any other value shows msg.obj as text, so obj must not
            // be null then.
            if (msg.arg1 == 1) {
                // back to the sign-in, which now goes through
                finish();
            } else {
                Utils.showAlert(All_Devices_Deregister_Activity.this, "", msg.obj.toString(), "Ok");
            }
        }
    };
}
