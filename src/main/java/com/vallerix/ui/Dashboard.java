package com.vallerix.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.vallerix.R;
import com.vallerix.ui.fragments.HomeFragment;
import com.vallerix.utils.Log;

// The signed-in user's main screen: HomeFragment with its tabs and mini player
public class Dashboard extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        Log.debug("*************** Dashboard Start");

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.activity_main_content_fragment, new HomeFragment(Dashboard.this), "HomeFragment")
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        // the first tab's fragment stays: back from there leaves the app
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            super.onBackPressed();
        } else {
            finish();
        }
    }
}
