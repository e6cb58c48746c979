/*
 * Shows the signed-in user's stored notifications in a vertical list, then starts a background
 * refresh. After the activity is created, GenerateUI reads the rows for the user id saved in Prefs
 * through NotificationBll and binds them with NotificationAdapter. If the device is online, it
 * also starts NotificationProcess with the handler. When a message arrives with arg1 and what both
 * equal to 1, the handler reads the same rows again and sets a new adapter. The list is kept in a
 * static field, so every instance of the fragment shares it. When offline, the stored rows stay
 * and a network alert is shown.
 */
package com.vallerix.ui.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.vallerix.R;
import com.vallerix.adapter.NotificationAdapter;
import com.vallerix.bean.NotificationBean;
import com.vallerix.bll.NotificationBll;
import com.vallerix.process.NotificationProcess;
import com.vallerix.utils.Prefs;
import com.vallerix.utils.Utils;
import com.vallerix.utils.WebInterface;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class NotificationListFragment extends Fragment implements View.OnClickListener {

    //For AnalyticsScreen
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Static, so the list outlives a single fragment instance; GenerateUI clears and drops it
     * before each load.
     */
    private static ArrayList<NotificationBean> arrayNotification = new ArrayList<NotificationBean>();
    private LinearLayoutManager layoutManager;
    private RecyclerView recycler_list;
    NotificationAdapter adapter;
    View rootView;
    NotificationBll notificationBll = new NotificationBll(getActivity());

    // Reloads the list once NotificationProcess reports success
    private Handler handler = new Handler() {

        // A reload happens only when arg1 is 1 and what is 1; any other message is ignored. The
        // rows are read again from NotificationBll instead of being taken from the message, and
        // any exception thrown during the reload is caught and dropped.
        @Override
        public void handleMessage(Message msg) {

            try {
                if (msg.arg1 == 1) {
                    switch (msg.what) {
                        case 1:
                            notificationBll = new NotificationBll(getActivity());
                            // "0" is the user id used when Pref_UserId has not been stored.
                            arrayNotification = notificationBll.selectAllNotification(Prefs.getValue(getActivity(), "Pref_UserId", "0"));
                            adapter = new NotificationAdapter(getActivity(), arrayNotification);
                            recycler_list.setAdapter(adapter);
                            break;

                        default:
                            break;
                    }
                }
            } catch (Exception e) {
            }
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A view kept from an earlier onCreateView is detached from its old parent before the
        // layout is inflated again.
        if (rootView != null)
        {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
            {
                parent.removeView(rootView);
            }
        }
        try {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            rootView = inflater.inflate(R.layout.fragment_notification, container, false);

        } catch (InflateException e) {
        }

        //---------------------------------------------------
        //For AnalyticsScreen
        //---------------------------------------------------
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "Notification_Screen", "NotificationListFragment.java");
        return rootView;
    }

    private void SetTheme() {

        RelativeLayout Rl_notifications = rootView.findViewById(R.id.Rl_notifications);
        try {
            if (Prefs.getValue(getActivity(), "Pref_Main_BG_Theme", "").toString().equals("")) {
                Rl_notifications.setBackgroundResource(R.mipmap.splash_screen);

            } else {
                URL url = new URL(Prefs.getValue(getActivity(), "Pref_Main_BG_Theme", "").toString());
                Bitmap bitmap = BitmapFactory.decodeStream((InputStream) url.getContent());
                Rl_notifications.setBackgroundDrawable(new BitmapDrawable(bitmap));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView has returned, so rootView is already set when GenerateUI looks
        // up the RecyclerView.
        GenerateUI();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
        }
    }

    private void GenerateUI() {
        recycler_list = rootView.findViewById(R.id.recyclerView_notification);
        layoutManager = new LinearLayoutManager(getActivity());
        recycler_list.setLayoutManager(layoutManager);

        // Because the field is static, clear() also empties the list that an earlier adapter still
        // holds before the field is set to null.
        if (arrayNotification != null) {
            if (!arrayNotification.isEmpty()) {
                arrayNotification.clear();
                arrayNotification = null;
            } else {
                arrayNotification = null;
            }
        }
        notificationBll = new NotificationBll(getActivity());
        arrayNotification = notificationBll.selectAllNotification(Prefs.getValue(getActivity(), "Pref_UserId", "0"));
        // An adapter is set only when the query returns at least one row; with zero rows the
        // RecyclerView has no adapter until the handler reloads.
        if (arrayNotification != null && arrayNotification.size() > 0) {

            adapter = new NotificationAdapter(getActivity(), arrayNotification);
            recycler_list.setAdapter(adapter);
        }

        if (WebInterface.isOnline(getActivity())) {
            try {
                // The handler is passed in so the task can report back on the main thread, where
                // handleMessage rebuilds the adapter.
                new NotificationProcess(getActivity(), handler).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Utils.showAlert(getActivity(), "Network", "Network not available.", "OK");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }

}
