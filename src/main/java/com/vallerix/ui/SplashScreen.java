/*
 * Launcher screen that does the startup work and, after 3 seconds, opens SelectLoginMethod or
 * Dashboard depending on the stored user id. onCreate updates the security provider, saves the
 * device id, the device name and the screen size into Const's static fields, records the download
 * state and sends an app-open analytics event, then posts the delayed jump on handler. onDestroy
 * removes that post, so a screen left early starts nothing.
 */
package com.vallerix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.vallerix.R;
import com.vallerix.bll.TrackAllBll;
import com.vallerix.utils.Const;
import com.vallerix.utils.Log;
import com.vallerix.utils.Prefs;
import com.vallerix.utils.Utils;
import com.vallerix.utils.WebInterface;

public class SplashScreen extends Activity {

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Kept in a field so onDestroy can cancel the delayed jump.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        Log.debug("*************** SplashScreen Start");
        handler = new Handler();

        Utils.systemUpgrade(this); // System upgrade

        Log.DO_STOP = false;
        updateAndroidSecurityProvider(SplashScreen.this); // Check Security Provider updated or not

        // Overwrites the value under "NEWS_FEED_URL_NEW" with this fixed string on every launch.
        Prefs.setValue(SplashScreen.this, "NEWS_FEED_URL_NEW", "https://api.instagram.com/v1/users/YOUR_USER_ID/media/recent/?access_token=YOUR_ACCESS_TOKEN");

        Bundle b = getIntent().getExtras();
        if(b!=null){
            android.util.Log.e("notification bundle : ",""+b);
        }

        // The result is not used here, so startup goes on whether or not there is a network.
        WebInterface.isOnline(SplashScreen.this); // Check Network is Connect or not

        try {
            Const.UNIQUE_DEVICE_ID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            // The "bluetooth_name" setting can be null, so it falls back to an empty string; any
            // failure here is logged and does not stop startup.
            Const.DEVICE_NAME = Settings.Secure.getString(getContentResolver(), "bluetooth_name");

            if (Const.DEVICE_NAME == null) {
                Const.DEVICE_NAME = "";
            }
            android.util.Log.e("UNIQUE_DEVICE_ID", "" + Const.UNIQUE_DEVICE_ID);
            android.util.Log.e("bluetooth_name", "" + Const.DEVICE_NAME);
        } catch (Exception e) {
            Log.debug("*************** Error :" + e.toString());
        }

        // Update App Download Status
        try {
            new TrackAllBll(SplashScreen.this).UpdateDownloadingSplash();
        } catch (Exception e) {
            Log.debug("*************** UpdateDownloadingSplash error :" + e.toString());
        }

        // GET APP OPENED TIME
        String current_time = Utils.millisToDate(System.currentTimeMillis(), "MMM dd,yyyy - hh:mm aa");
        Context context = getApplicationContext();
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        // The country name comes from the configuration locale, shown in that locale's language.
        String cur_Country = config.locale.getDisplayCountry();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "App open time:" + current_time);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Current Country:" + cur_Country);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Android - App open Event");
        // The open time and country are sent as the item id and name of a select-content event.
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

        screensize(SplashScreen.this); // get the device Height and width

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.print("USERID :: " + Prefs.getValue(SplashScreen.this, "Pref_UserId", "0"));
                // "0" is both the default and the value that sign-out writes, so both mean no
                // signed-in user.
                if (Prefs.getValue(SplashScreen.this, "Pref_UserId", "0").equals("0")) {
                    Intent intent = new Intent(SplashScreen.this, SelectLoginMethod.class);
                    startActivity(intent);
                    // Finishing the splash keeps back from returning to it, and the fade replaces
                    // the default transition.
                    finish();
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } else {
                    Intent intent = new Intent(SplashScreen.this, Dashboard.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }

            }
        }, 3000);
    }

    // a screen left before its time starts no next screen
    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message, including the 3-second jump.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void screensize(Context context) {
        WindowManager wm = (WindowManager) context
                .getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Width and height, in pixels, of the default display are stored for other code to read
        // from Const.
        Const.width = display.getWidth();
        Const.height = display.getHeight();
    }

    private void updateAndroidSecurityProvider(Activity mainActivity) {

        Log.debug("*************** updateAndroidSecurityProvider Start");
        try {
            // Any other failure is logged only, and startup continues either way.
            ProviderInstaller.installIfNeeded(SplashScreen.this);
        } catch (GooglePlayServicesRepairableException e) {
            // Thrown when Google Play Services is not installed, up-to-date, or enabled
            // Build the dialog that lets users install, update, or otherwise enable Google Play services.
            GooglePlayServicesUtil.getErrorDialog(e.getConnectionStatusCode(), mainActivity, 0).show();
        } catch (GooglePlayServicesNotAvailableException e) {
            // Not repairable, so it is only logged and no dialog is shown.
            android.util.Log.e("SecurityException", "Google Play Services not available.");
        } catch (Exception e) {
            Log.debug("*************** updateAndroidSecurityProvider error:\n Message :" + e.toString());
        }
        Log.debug("*************** updateAndroidSecurityProvider End");

    }
}
