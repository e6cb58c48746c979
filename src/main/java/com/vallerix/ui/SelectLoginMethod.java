/*
 * Offers sign-in by email, Google or Facebook and turns each social login into a Firebase sign-in
 * followed by a server registration. For Google, a tap starts the Google sign-in intent,
 * onActivityResult receives the account, and firebaseAuthWithGoogle trades its ID token for a
 * Firebase credential. For Facebook, a tap on the custom row forwards to the SDK LoginButton,
 * whose callback passes the access token to handleFacebookAccessToken. Both completions split the
 * Firebase user's display name, collect uid, email and photo URL, and start RegisterSocialProcess
 * with the shared handler. The handler then opens Dashboard or the device deregistration screen,
 * or shows an alert, and a progress dialog is shown while each Firebase sign-in runs.
 */
package com.vallerix.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.iid.FirebaseInstanceId;
import com.vallerix.R;
import com.vallerix.process.RegisterSocialProcess;
import com.vallerix.uc.ProgressLoadingDialog;
import com.vallerix.utils.Log;
import com.vallerix.utils.Prefs;
import com.vallerix.utils.Utils;
import com.vallerix.utils.WebInterface;

import java.io.InputStream;
import java.net.URL;

public class SelectLoginMethod extends FragmentActivity
        implements GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {
    ImageView img_loginEmail;               //Widgets
    TextView txt_register;

    private static final String TAG = "FacebookLogin";              //Facebook
    private CallbackManager mCallbackManager;
    private LoginButton loginButtonFB;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    
    private static final String TAG_GOOGLE = "GoogleActivity";           //Google
    /**
     * Request code that marks the Google sign-in result in onActivityResult, so it is not confused
     * with results meant for the Facebook callback manager.
     */
    private static final int RC_SIGN_IN = 9001;
    private GoogleApiClient mGoogleApiClient;
    private FirebaseAuth mAuthGoogle;
    private FirebaseAuth.AuthStateListener mAuthListenerGoogle;

    /**
     * Set by showProgressDialog and read by hideProgressDialog; it stays null until the first
     * social sign-in starts.
     */
    ProgressLoadingDialog mProgressPOPUP;
    /**
     * Set to "Google" or "Facebook" just before the matching RegisterSocialProcess is built, and
     * sent along with it.
     */
    String registerType="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView because the layout holds the Facebook SDK's LoginButton,
        // which is looked up later in FacebookAccountFirebaseInit.
        FacebookSdk.sdkInitialize(getApplicationContext());

        setContentView(R.layout.activity_select_login_method);

        Log.debug("*************** SelectLoginMethod Start");


        // Set up the login form.
        GoogleAccountFirebaseInit();
        // Both init calls must run before onStart, which registers the auth listeners they create;
        // otherwise those fields would still be null there.
        FacebookAccountFirebaseInit();

        img_loginEmail = findViewById(R.id.img_login_loginwithEmail);
        img_loginEmail.setOnClickListener(this);

        txt_register = findViewById(R.id.txt_login_register);
        txt_register.setOnClickListener(this);
    }

    private void SetTheme() {
        RelativeLayout Rl_SelectLogin = findViewById(R.id.Rl_SelectLogin);

        try {
            if(Prefs.getValue(this,"Pref_Login_BG_Theme","").toString().equals("")) {
                Rl_SelectLogin.setBackgroundResource(R.mipmap.splash_screen);
            }else {

                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Bitmap bitmap = BitmapFactory.decodeStream((InputStream) new URL(Prefs.getValue(SelectLoginMethod.this, "Pref_Login_BG_Theme", "").toString()).getContent());

                            final BitmapDrawable background = new BitmapDrawable(bitmap);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Rl_SelectLogin.setBackgroundDrawable(background);
                                }
                            });
                        } catch (Exception e) {
                            android.util.Log.e("setBackground error:",e.toString());
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Email login and registration open their own screens with a fade rather than the
            // default slide.
            case R.id.img_login_loginwithEmail:
                startActivity(new Intent(this, Login.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;

            // The custom Facebook row forwards its tap to the SDK LoginButton, so the login flow
            // and the callback registered on that button take over.
            case R.id.linear_Login_facebook:
                loginButtonFB.performClick();
                break;

            // Both the Google button and the custom Google row start the same sign-in intent.
            case R.id.google_sign_in_button:
            case R.id.linear_Login_google:
                GoogleSignIn();
                break;

            case R.id.txt_login_register:
                startActivity(new Intent(this, Register.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
        }
    }

    @Override
    public void onStart() {
        // Listeners are added here and removed in onStop, so auth changes reach this screen only
        // while it is visible. Each listener only hides the progress dialog.
        super.onStart();

        // Check if user is signed in (non-null) and update UI accordingly.

        mAuthGoogle.addAuthStateListener(mAuthListenerGoogle);
        mAuth.addAuthStateListener(mAuthListener);

    }

    @Override
    public void onStop() {
        super.onStop();
        // The null checks skip removal only if an init method never assigned the listener.
        if (mAuthListenerGoogle != null) {
            mAuthGoogle.removeAuthStateListener(mAuthListenerGoogle);
        }
        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result first goes to the Facebook callback manager, since the SDK login reports
        // back through this method; the Google branch below reacts only to RC_SIGN_IN.
        super.onActivityResult(requestCode, resultCode, data);

        // Pass the activity result to the Facebook login button.
        // The Facebook login button will handle the result in its callback manager.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);


        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            if (result.isSuccess()) {
                // Stores "2" for Google; the Facebook success callback stores "1" under the same
                // key.
                Prefs.setValue(SelectLoginMethod.this, "Pref_Login_FB_Google", "2");
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = result.getSignInAccount();
                // On success the Google account is handed on for the Firebase exchange, which
                // shows its own progress dialog.
                firebaseAuthWithGoogle(account);
            } else {
                // Google Sign In failed, update UI appropriately
                updateUI(null);
            }
        }
    }

    //***********************************************
    //Google
    //***********************************************
    private void GoogleAccountFirebaseInit() {
        // Assign fields
        findViewById(R.id.google_sign_in_button).setOnClickListener(this);
        // Sets the click handlers for both Google entry points; the button's own sign-in does not
        // start until onClick calls GoogleSignIn.
        findViewById(R.id.linear_Login_google).setOnClickListener(this);

        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // enableAutoManage ties the client's connection to this activity's lifecycle and sends
        // connection errors to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this /* FragmentActivity */, this /* OnConnectionFailedListener */)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        mAuthGoogle = FirebaseAuth.getInstance();

        // Logs the sign-in state and then calls updateUI, which only hides the progress dialog.
        mAuthListenerGoogle = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    // User is signed in
                    android.util.Log.d(TAG_GOOGLE, "onAuthStateChanged:signed_in:" + user.getUid());
                } else {
                    // User is signed out
                    android.util.Log.d(TAG_GOOGLE, "onAuthStateChanged:signed_out");
                }
                updateUI(user);
            }
        };
    }

    /**
     * Shows the progress dialog, exchanges the Google ID token for a Firebase credential and, once
     * Firebase confirms, registers the user on the server. The completion listener is bound to
     * this activity, and the dialog is hidden at the end whether the sign-in succeeded or failed.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        android.util.Log.d(TAG_GOOGLE, "firebaseAuthWithGoogle:" + acct.getId());
        showProgressDialog();

        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuthGoogle.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // Set before the success check, so it reads "Google" even when the sign-in
                        // failed.
                        registerType="Google";
                        android.util.Log.d(TAG_GOOGLE, "signInWithCredential:onComplete:" + task.isSuccessful());

                        // a failed sign-in has no result: only its message below
                        if (task.isSuccessful()) {
                            android.util.Log.e(TAG_GOOGLE, "onComplete: "+task.getResult().getUser().toString());
                            // After a successful signInWithCredential, the current Firebase user
                            // is the account that just signed in.
                            FirebaseUser firebaseUser=FirebaseAuth.getInstance().getCurrentUser();

                            android.util.Log.e(TAG_GOOGLE, "onComplete: uId: "+firebaseUser.getUid());
                            android.util.Log.e(TAG_GOOGLE, "onComplete: providerId: "+firebaseUser.getProviderId());
                            android.util.Log.e(TAG_GOOGLE, "onComplete: displayName: "+firebaseUser.getDisplayName());
                            android.util.Log.e(TAG_GOOGLE, "onComplete: email: "+firebaseUser.getEmail());
                            android.util.Log.e(TAG_GOOGLE, "onComplete: photoUrl: "+firebaseUser.getPhotoUrl());
                            android.util.Log.e(TAG_GOOGLE, "onComplete: provider: "+firebaseUser.getProviderData());

                            // Splits on runs of whitespace. For "One Two Three", firstName is
                            // "One" and lastName is "Two", so any later words are not sent. A null
                            // display name becomes "", which gives one empty part and an empty
                            // firstName.
                            String[] parts = (firebaseUser.getDisplayName() == null ? "" : firebaseUser.getDisplayName()).split("\\s+");
                            String firstName=parts[0];
                            // a single-word display name has no last name
                            String lastName=parts.length > 1 ? parts[1] : "";
                            String fb_uID=firebaseUser.getUid();
                            // A missing photo URL or email is sent as an empty string instead of
                            // null.
                            String fb_PicURL=firebaseUser.getPhotoUrl() == null ? "" : firebaseUser.getPhotoUrl().toString();
                            String fb_email = (firebaseUser.getEmail()==null || firebaseUser.getEmail().equals(""))? "" : firebaseUser.getEmail();


                            // Connectivity is checked only after Firebase sign-in, so without a
                            // network the user stays signed in to Firebase but gets no server
                            // account from this attempt.
                            if (WebInterface.isOnline(SelectLoginMethod.this)) {
                                try {
                                    // Social sign-ups send an empty password and pass the Firebase
                                    // uid and photo URL instead; the reply arrives later through
                                    // the handler.
                                    RegisterSocialProcess objRegisterSocialProcess = new RegisterSocialProcess(
                                            SelectLoginMethod.this,
                                            firstName,
                                            lastName,
                                            fb_email.toString().trim(),
                                            "",
                                            registerType,
                                            FirebaseInstanceId.getInstance().getToken(),
                                            fb_uID,
                                            fb_PicURL,
                                            handler
                                    );
                                    objRegisterSocialProcess.execute();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }else{
                                Utils.showAlert(SelectLoginMethod.this,"Network","Network not available.","OK");
                            }
                        }

                        // If sign in fails, display a message to the user.
                        if (!task.isSuccessful()) {
                            // A failed task has no result, so only its exception is logged and a
                            // short toast is shown.
                            android.util.Log.w(TAG_GOOGLE, "signInWithCredential", task.getException());
                            Toast.makeText(SelectLoginMethod.this, "Authentication failed.",
                                    Toast.LENGTH_SHORT).show();
                        }

                        // Runs on every outcome, so the dialog from showProgressDialog is always
                        // hidden when this completion runs.
                        hideProgressDialog();
                    }
                });
    }

    private void GoogleSignIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        // The chosen account comes back in onActivityResult under RC_SIGN_IN.
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void signOutGoogle() {
        mAuthGoogle.signOut();

        // Google sign out
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {
                        updateUI(null);
                    }
                });
    }

    private void revokeAccess() {
        // Firebase sign out
        mAuthGoogle.signOut();

        // Google revoke access
        Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {
                        updateUI(null);
                    }
                });
    }

    /**
     * Only hides the progress dialog; the user argument is not read.
     */
    private void updateUI(FirebaseUser user) {
        hideProgressDialog();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // An unresolvable error has occurred and Google APIs (including Sign-In) will not
        // be available.
        android.util.Log.d(TAG_GOOGLE, "onConnectionFailed:" + connectionResult);
        // Connection errors from the auto-managed Google client end up here; the user only sees a
        // short toast.
        Toast.makeText(this, "Google Play Services error.", Toast.LENGTH_SHORT).show();
    }



    //***********************************************
    //Facebook
    //***********************************************
    private void FacebookAccountFirebaseInit() {
        // Assign fields
        findViewById(R.id.linear_Login_facebook).setOnClickListener(this);

        // Holds the same FirebaseAuth.getInstance() value as mAuthGoogle, so both listeners see
        // every sign-in, whatever its provider.
        mAuth = FirebaseAuth.getInstance();

        // Mirrors the Google listener: logs the state, then calls updateUIFacebook, which only
        // hides the progress dialog.
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    // User is signed in
                    android.util.Log.d(TAG, "onAuthStateChanged:signed_in:" + user.getUid());
                } else {
                    // User is signed out
                    android.util.Log.d(TAG, "onAuthStateChanged:signed_out");
                }
                updateUIFacebook(user);
            }
        };

        // Initialize Facebook Login button
        mCallbackManager = CallbackManager.Factory.create();

        loginButtonFB = findViewById(R.id.fbbtn_login_facebook);
        // Blanks the SDK button's own label and icon; taps on the custom Facebook row reach it
        // through performClick.
        loginButtonFB.setText("");
        loginButtonFB.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        // Requests email and public profile access so the resulting Firebase user can carry an
        // email and display name.
        loginButtonFB.setReadPermissions("email", "public_profile");
        // The callback fires only after onActivityResult hands the result to mCallbackManager.
        loginButtonFB.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Stores "1" for Facebook under the key that Google sets to "2".
                Prefs.setValue(SelectLoginMethod.this, "Pref_Login_FB_Google", "1");
                android.util.Log.d(TAG, "facebook:onSuccess:" + loginResult);
                handleFacebookAccessToken(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                android.util.Log.d(TAG, "facebook:onCancel");
                // Cancel and error both just hide the progress dialog; nothing is registered.
                updateUIFacebook(null);
            }

            @Override
            public void onError(FacebookException error) {
                android.util.Log.d(TAG, "facebook:onError", error);
                updateUIFacebook(null);
            }
        });
    }

    /**
     * Turns the Facebook access token into a Firebase credential and signs in with it; on success
     * it registers the user on the server through RegisterSocialProcess, and on failure it shows a
     * toast with the exception text. The progress dialog shown here is hidden at the end on every
     * path.
     */
    private void handleFacebookAccessToken(AccessToken token) {
        android.util.Log.d(TAG, "handleFacebookAccessToken:" + token);
        showProgressDialog();

        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(SelectLoginMethod.this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {

                            if (WebInterface.isOnline(SelectLoginMethod.this)) {
                                try {
                                    // Unlike the Google path, the type is set only once Firebase
                                    // succeeded and the device is online.
                                    registerType="Facebook";
                                    android.util.Log.d(TAG, "signInWithCredential:onComplete:" + task.isSuccessful());

                                    android.util.Log.e(TAG_GOOGLE, "onComplete: "+task.getResult().getUser().toString());
                                    FirebaseUser firebaseUser=FirebaseAuth.getInstance().getCurrentUser();

                                    android.util.Log.e(TAG_GOOGLE, "onComplete: displayName: "+firebaseUser.getDisplayName());
                                    android.util.Log.e(TAG_GOOGLE, "onComplete: email: "+firebaseUser.getEmail());
                                    android.util.Log.e(TAG_GOOGLE, "onComplete: photoUrl: "+firebaseUser.getPhotoUrl());
                                    android.util.Log.e(TAG_GOOGLE, "onComplete: provider: "+firebaseUser.getProviderData());

                                    // Same name split as the Google path: the first two
                                    // whitespace-separated words become first and last name, and a
                                    // one-word name leaves lastName empty.
                                    String[] parts = (firebaseUser.getDisplayName() == null ? "" : firebaseUser.getDisplayName()).split("\\s+");
                                    String firstName=parts[0];
                                    // a single-word display name has no last name
                                    String lastName=parts.length > 1 ? parts[1] : "";
                                    String fb_uID=firebaseUser.getUid();
                                    // An email or photo URL that is null or only whitespace
                                    // becomes an empty string; otherwise the untrimmed value is
                                    // kept, and the email is trimmed when it is passed on.
                                    String fb_email=(firebaseUser.getEmail()==null || firebaseUser.getEmail().toString().trim().equals(""))? "":firebaseUser.getEmail().toString();
                                    String fb_PicURL=(firebaseUser.getPhotoUrl()==null || firebaseUser.getPhotoUrl().toString().trim().equals(""))? "":firebaseUser.getPhotoUrl().toString();
                                    //***************************** Register Social Process **************************************
                                    RegisterSocialProcess objRegisterSocialProcess = new RegisterSocialProcess(
                                            SelectLoginMethod.this,
                                            firstName,
                                            lastName,
                                            fb_email.toString().trim(),
                                            "",
                                            registerType,
                                            FirebaseInstanceId.getInstance().getToken(),
                                            fb_uID,
                                            fb_PicURL,
                                            handler
                                    );
                                    objRegisterSocialProcess.execute();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }else{
                                Utils.showAlert(SelectLoginMethod.this,"Network","Network not available.","OK");
                            }
                        } else {
                            if (!task.isSuccessful()) {
                                android.util.Log.w(TAG, "signInWithCredential", task.getException());
                                Toast.makeText(SelectLoginMethod.this, "Authentication failed : " + task.getException(),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                        hideProgressDialog();
                    }
                });
    }

    /**
     * Signs out of both Firebase and the Facebook SDK, then hides the progress dialog.
     */
    public void signOutFacebook() {
        mAuth.signOut();
        LoginManager.getInstance().logOut();

        updateUIFacebook(null);
    }

    private void updateUIFacebook(FirebaseUser user) {
        hideProgressDialog();
    }




    /**
     * Stores the dialog in mProgressPOPUP so hideProgressDialog can find and dismiss it later.
     */
    private void showProgressDialog() {

        mProgressPOPUP=ProgressLoadingDialog.show(this, "Changes Saved!", true, false);
    }

    private void hideProgressDialog() {

        // Waits 200 ms on a new thread and then dismisses the dialog; any exception is swallowed,
        // including the null case when no dialog has been shown yet.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //Short delay before dismissing the dialog
                    Thread.sleep(200);
                    mProgressPOPUP.dismiss();
                } catch (Exception e) {
                }
            }
        });

        thread.start();
    }


    //***********************************************
    //Facebook End
    //***********************************************


    //Handler
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.arg1 == 1) {
                    if (msg.what == 1) {
                        Intent i = new Intent(SelectLoginMethod.this, Dashboard.class);
                        startActivity(i);
                        finish();
                    }

                } else if(msg.arg1==105){
                    // For code 105, msg.obj holds the server response as text, which is passed to
                    // the deregistration screen under the extra key "responce"; this screen stays
                    // open underneath.
                    String device=msg.obj.toString();
                    Intent i = new Intent(SelectLoginMethod.this, All_Devices_Deregister_Activity.class);
                    i.putExtra("responce",device);
                    startActivity(i);
                } else {
                    Utils.showAlert(SelectLoginMethod.this,"",msg.obj.toString(),"Ok");
                }
            }catch (Exception e){

            }
        }
    };
}
