/*
 * Shows an email sign-up form, checks it, and sends it to the server through RegisterProcess.
 * onCreate wires the back area and the submit button to onClick. A submit tap runs signUp, which
 * validates the fields, hides the keyboard, checks connectivity and starts RegisterProcess with
 * the form values, registerType "App", the Firebase Instance ID token and the handler field. The
 * handler gets the result as a Message: on success it shows a dialog whose Ok button opens Login
 * and closes this screen, and on other results it shows the message text in an alert.
 */
package com.vallerix.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.vallerix.R;
import com.vallerix.process.RegisterProcess;
import com.vallerix.utils.Prefs;
import com.vallerix.utils.Utils;
import com.vallerix.utils.WebInterface;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class Register extends Activity implements View.OnClickListener {

    private String TAG = Register.class.getSimpleName();
    private RelativeLayout imgRegHeaderBack;

    private EditText edt_reg_firstName,edt_reg_lastName,edt_reg_email,edt_reg_password,edt_reg_ConfirmPassword;

    private Button btn_submit;

    private InputMethodManager objInputMethodManager;

    /**
     * Sent as the registration type for every sign-up from this form, so the server can tell it
     * apart from the "Google" and "Facebook" types used on the login-method screen; onCreate sets
     * it again to the same value.
     */
    private String registerType="App";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed when the screen opens, so it appears only once the user
        // taps a field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_register);
        // Kept for signUp, which uses it to close the keyboard before a request starts.
        objInputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }


        registerType="App";
        // The back area and the submit button share this activity as their listener; onClick tells
        // them apart by view id.
        imgRegHeaderBack = findViewById(R.id.Rl_reg_back);
        imgRegHeaderBack.setOnClickListener(this);

        edt_reg_firstName=findViewById(R.id.edt_reg_firstName);
        edt_reg_lastName=findViewById(R.id.edt_reg_LastName);
        edt_reg_email=findViewById(R.id.edt_reg_email);
        edt_reg_password=findViewById(R.id.edt_reg_password);
        edt_reg_ConfirmPassword=findViewById(R.id.edt_reg_conPassword);

        btn_submit=findViewById(R.id.btn_reg_submit);
        btn_submit.setOnClickListener(this);
    }

    private void SetTheme() {
        RelativeLayout rl_register =findViewById(R.id.Rl_register);
        try {

            if(Prefs.getValue(Register.this,"Pref_Register_BG_Theme","").toString().equals("")){
                rl_register.setBackgroundResource(R.mipmap.splash_screen);
            }else{
                //getting the image from the URL
                URL url = new URL(Prefs.getValue(Register.this,"Pref_Register_BG_Theme","").toString());
                //decoding the stream to a Bitmap
                Bitmap bitmap = BitmapFactory.decodeStream((InputStream) url.getContent());
                //create Drawable object from Bitmap
                BitmapDrawable bd = new BitmapDrawable(bitmap);
                //set this object as the layout's background

                rl_register.setBackgroundDrawable(bd);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs the checks in a fixed order and stops at the first failure, so each tap marks at most
     * one field with an error and returns false; true comes back only when every check passes. A
     * true result from Utils.isStringValid or Utils.isEmailValid counts as a failing field.
     */
    private boolean fieldValidation() {
        boolean isFieldCorrect = false;

        if(Utils.isStringValid(edt_reg_firstName.getText().toString())){
            edt_reg_firstName.setError("Enter First Name!");
        }else if(Utils.isStringValid(edt_reg_lastName.getText().toString())){
            edt_reg_lastName.setError("Enter Last Name!");
        }else if(Utils.isStringValid(edt_reg_password.getText().toString())){
            edt_reg_password.setError("Enter Password!");
        }else if(Utils.isStringValid(edt_reg_ConfirmPassword.getText().toString())){
            edt_reg_ConfirmPassword.setError("Retype Password!");
        }else if(!(edt_reg_password.getText().toString().equals(edt_reg_ConfirmPassword.getText().toString()))){
            edt_reg_ConfirmPassword.setError("Password doesn't matches!");
        }else if(Utils.isEmailValid(edt_reg_email.getText().toString())){
            edt_reg_email.setError("Enter Valid Email address!");
        }else {
            isFieldCorrect=true;
        }

        return  isFieldCorrect;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            //back
            case R.id.Rl_reg_back:
                finish();
                break;

            case R.id.btn_reg_submit:

                signUp();
                break;
            default:
                break;
        }
    }

    private void signUp() {
        if(fieldValidation()){
            // Closes the keyboard through the focused view's window token before any alert or
            // dialog appears.
            objInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            // Without a connection no request is built; the user gets a "Network" alert and the
            // form keeps its values.
            if(WebInterface.isOnline(this)){
                try {
                    // The first name is sent as typed, while last name, email and password are
                    // trimmed first.
                    RegisterProcess objRegisterProcess = new RegisterProcess(Register.this,
                            edt_reg_firstName.getText().toString(),
                            edt_reg_lastName.getText().toString().trim(),
                            edt_reg_email.getText().toString().trim(),
                            edt_reg_password.getText().toString().trim(),
                            registerType,
                            FirebaseInstanceId.getInstance().getToken(),
                            "",
                            "",
                            handler
                    );
                    // The outcome is not returned here; RegisterProcess reports back later through
                    // the handler passed in above.
                    objRegisterProcess.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                Utils.showAlert(this,"Network","Network not available.","OK");
            }
        }
    }

    /**
     * Reads the reply from RegisterProcess: arg1 == 1 with what == 1 is a successful sign-up. arg1
     * == 1 with any other what does nothing, and any other arg1 shows msg.obj as text.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.arg1 == 1) {
                    if (msg.what == 1) {
                        // Built as a dialog rather than a plain alert so its Ok button can open
                        // Login and close this screen.
                        AlertDialog popup_alertDialog = new AlertDialog.Builder(Register.this).create();
                        popup_alertDialog.setTitle("");
                        popup_alertDialog.setMessage(getResources().getString(R.string.popup_reg_mesg));
                        popup_alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent objIntent = new Intent(Register.this, Login.class);
                                startActivity(objIntent);
                                finish();
                            }
                        });
                        popup_alertDialog.show();

                        // The button and message views are read only after show(), since
                        // AlertDialog creates them when it is first shown.
                        Button buttonbackground = popup_alertDialog
                                .getButton(DialogInterface.BUTTON_NEUTRAL);
                        buttonbackground.setTextColor(Color.BLACK);

                        TextView textView=popup_alertDialog.findViewById(android.R.id.message);
                        textView.setGravity(Gravity.CENTER);
                    }

                }else {
                    // Any arg1 other than 1 expects msg.obj to carry a message, whose text fills
                    // the alert.
                    Utils.showAlert(Register.this,"",msg.obj.toString(),"Ok");
                }
            }catch (Exception e){

            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
