/*
 * Checks the email and password fields and, only when the device is online, starts LoginProcess,
 * or ForgetPassProcess for a forgotten password. Each process answers through its own handler. For
 * a sign-in, arg1 1 opens Dashboard as a fresh task, 105 hands the whole answer to
 * All_Devices_Deregister_Activity, and any other code shows the server's message.
 */
package com.vallerix.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.vallerix.R;
import com.vallerix.process.ForgetPassProcess;
import com.vallerix.process.LoginProcess;
import com.vallerix.utils.Utils;
import com.vallerix.utils.WebInterface;

import org.json.JSONObject;

// Email sign-in, and forgot password
public class Login extends Activity implements View.OnClickListener {

    /**
     * Read again at each tap; the email is trimmed for both the checks and the requests.
     */
    private EditText edt_login_email, edt_login_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        RelativeLayout Rl_back = findViewById(R.id.Rl_login_back);
        Rl_back.setOnClickListener(this);
        edt_login_email = findViewById(R.id.edt_login_email);
        edt_login_password = findViewById(R.id.edt_login_password);
        Button btn_submit = findViewById(R.id.btn_login_submit);
        btn_submit.setOnClickListener(this);
        TextView txt_forgotPassword = findViewById(R.id.txt_login_forgotPassword);
        txt_forgotPassword.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Checks run in order, and the first one that fails ends the tap: email, then password,
        // then network.
        switch (v.getId()) {
            case R.id.Rl_login_back:
                finish();
                break;

            case R.id.btn_login_submit:
                // The field gets its error when this call returns true; the same test guards the
                // forgotten-password tap.
                if (Utils.isEmailValid(edt_login_email.getText().toString().trim())) {
                    edt_login_email.setError("Enter Valid Email address!");
                } else if (Utils.isStringValid(edt_login_password.getText().toString())) {
                    edt_login_password.setError("Enter Password!");
                } else if (WebInterface.isOnline(this)) {
                    // Sends the device's Firebase messaging token with the request; LoginProcess
                    // reports to handler when done.
                    new LoginProcess(this, edt_login_email.getText().toString().trim(),
                            edt_login_password.getText().toString().trim(), "App",
                            FirebaseInstanceId.getInstance().getToken(), "", "", handler).execute();
                } else {
                    Utils.showAlert(this, "Network", "Network not available.", "OK");
                }
                break;

            case R.id.txt_login_forgotPassword:
                if (Utils.isEmailValid(edt_login_email.getText().toString().trim())) {
                    edt_login_email.setError("Enter Valid Email address!");
                } else if (WebInterface.isOnline(this)) {
                    // Only the email goes with this request, and the reply text comes back in
                    // msg.obj.
                    new ForgetPassProcess(this, edt_login_email.getText().toString().trim(), forgetPassHandler).execute();
                } else {
                    Utils.showAlert(this, "Network", "Network not available.", "OK");
                }
                break;
        }
    }

    // LoginProcess hands on the server's whole answer
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                // arg1 holds the server's status code.
                if (msg.arg1 == 1) {
                    Intent i = new Intent(Login.this, Dashboard.class);
                    // CLEAR_TASK with NEW_TASK drops Login and everything under it, so back from
                    // Dashboard does not return here.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    finish();
                } else if (msg.arg1 == 105) {
                    // Login stays underneath, so finishing that screen brings the user back here
                    // to sign in again.
                    Intent i = new Intent(Login.this, All_Devices_Deregister_Activity.class);
                    // The key's spelling "responce" must match what
                    // All_Devices_Deregister_Activity reads.
                    i.putExtra("responce", msg.obj.toString());
                    startActivity(i);
                } else {
                    // Any other code expects a JSON answer that has a message field.
                    Utils.showAlert(Login.this, "", new JSONObject(msg.obj.toString()).getString("message"), "Ok");
                }
            } catch (Exception e) {
                // An answer that is not such JSON, or a null obj, ends in this fixed text.
                Utils.showAlert(Login.this, "", "Could not sign in.", "Ok");
            }
        }
    };

    private Handler forgetPassHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Shows the reply exactly as it arrives, with no check for success.
            Utils.showAlert(Login.this, "", msg.obj.toString(), "Ok");
        }
    };
}
