/*
 * Lists the user's registered devices, fetched by GetUserDeviceProcess, and logs one out when its
 * row is tapped. onActivityCreated starts the fetch. The reply reaches devicesHandler, which drops
 * devices with duplicate names and inflates one row per device into ll_deregister_devices. A tap
 * stores that device's unique id and runs LogoutProcess, whose reply reaches handler. In both
 * handlers, arg1 of 1 with what 1 means success, and 104 clears Pref_UserId and opens
 * SelectLoginMethod. Any other arg1 shows msg.obj as an alert.
 */
package com.vallerix.ui.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.vallerix.R;
import com.vallerix.bean.DeviceListBean;
import com.vallerix.player.services.SongService;
import com.vallerix.player.utils.UtilFunctions;
import com.vallerix.process.GetUserDeviceProcess;
import com.vallerix.process.LogoutProcess;
import com.vallerix.ui.SelectLoginMethod;
import com.vallerix.utils.Const;
import com.vallerix.utils.Prefs;
import com.vallerix.utils.Utils;
import com.vallerix.utils.WebInterface;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class RegisteredDevicesFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private InputMethodManager objInputMethodManager;
    private LinearLayout linearDevice1, linearDevice2;
    private TextView txtDeviceName1, txtDeviceName2;
    private String TAG = "RegisteredDevicesFragment";
    private ArrayList<DeviceListBean> deviceListBeanArrayList;
    private LinearLayout ll_deregister_devices;
    private View divider1, divider2;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Unique id of the device whose row was tapped last. handler compares it with
     * Const.UNIQUE_DEVICE_ID to tell whether this device is the one being logged out.
     */
    private String selectedUniqueID = "";
    /**
     * Handles the device-list reply; the outer catch swallows any exception, including one from
     * the alert branch.
     */
    private Handler devicesHandler = new Handler() {
        @Override
        @TargetApi(24)
        public void handleMessage(Message msg) {

            try {
                if(msg.arg1 == 1) {
                    if (msg.what == 1) {
                        deviceListBeanArrayList = (ArrayList<DeviceListBean>) msg.obj;
                        try {
                            if (deviceListBeanArrayList != null && deviceListBeanArrayList.size() > 0) {
                                // Deduplication happens before the loop, so set_devices(i) indexes
                                // the deduplicated list, and its row listeners read that same
                                // field later.
                                deviceListBeanArrayList = removeDuplicates(deviceListBeanArrayList);
                                if (deviceListBeanArrayList.size() > 0) {
                                    try {
                                        // Rows are appended in list order, which after
                                        // removeDuplicates is name order ignoring case.
                                        // set_devices catches its own errors, so a bad entry skips
                                        // only its own row.
                                        for (int i = 0; i < deviceListBeanArrayList.size(); i++) {
                                            set_devices(i);
                                        }
                                    } catch (Exception e) {
                                        android.util.Log.e("Exception", "" + e.toString());
                                    }
                                }
                                android.util.Log.e("device_List", "" + deviceListBeanArrayList.size());
                            } else {
                                linearDevice1.setVisibility(View.GONE);
                                linearDevice2.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            android.util.Log.e("Exception", "" + e.toString());
                        }
                    }
                }else if(msg.arg1 == 104){
                    try {
                        Log.e("msg.arg1",""+msg.arg1);
                        if(UtilFunctions.isServiceRunning(SongService.class.getName(), getActivity())) {
                            Intent songServiceIntent = new Intent(getActivity(), SongService.class);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                getActivity().stopService(songServiceIntent);
                            } else {
                                getActivity().stopService(songServiceIntent);
                            }
                        }
                        UtilFunctions.doLogoutTask(getActivity());

                        Prefs.setValue(getActivity(), "Pref_UserId", "0");
                        Intent i = new Intent(getActivity(), SelectLoginMethod.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                    }catch (Exception e){
                        Log.e("Handler message:",e.toString());
                    }
                }else{
                    Utils.showAlert(getActivity(), "", msg.obj.toString(),
                            "Ok");
                }

            }catch (Exception e){

            }
        }
    };
    /**
     * Handles the LogoutProcess reply for the tapped device.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            try {
                if(msg.arg1 == 1) {
                    if (msg.what == 1) {
                        // Logging out this device, matched ignoring case, ends the local session
                        // the same way as code 104. Logging out any other device only closes this
                        // screen through popInnerFragment.
                        if(selectedUniqueID.equalsIgnoreCase(Const.UNIQUE_DEVICE_ID)){
                            Prefs.setValue(getActivity(), "Pref_UserId", "0");
                            Intent i = new Intent(getActivity(), SelectLoginMethod.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                        }else {
                            HomeFragment.popInnerFragment();
                        }
                    }
                }else if(msg.arg1 == 104){

                    Prefs.setValue(getActivity(), "Pref_UserId", "0");
                    Intent i = new Intent(getActivity(), SelectLoginMethod.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);

                }else{
                    Utils.showAlert(getActivity(), "", msg.obj.toString(),
                            "Ok");
                }

            }catch (Exception e){

            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        // The row container and divider are looked up here, so set_devices depends on this
        // inflation having succeeded. An InflateException is dropped without any log.
        try {
            rootView = inflater.inflate(R.layout.fragment_registered_devices, container, false);
            ll_deregister_devices = rootView.findViewById(R.id.ll_deregister_devices);
            divider1 = rootView.findViewById(R.id.divider1);
        } catch (InflateException e) {
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "Settings_Screen", "SettingsFragment.java");

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fetch starts after the view exists, so devicesHandler can append rows to
        // ll_deregister_devices as soon as the reply arrives.
        getUserDevices();
    }

    /**
     * Starts the fetch only when WebInterface reports a connection. Otherwise it shows a Network
     * alert and no rows are added.
     */
    private void getUserDevices() {
        if (WebInterface.isOnline(getActivity())) {
            try {
                GetUserDeviceProcess getUserDeviceProcess = new GetUserDeviceProcess(getActivity(), devicesHandler);
                getUserDeviceProcess.execute();
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            Utils.showAlert(getActivity(), "Network", "Network not available.", "OK");
        }
    }

    /**
     * TreeSet.add leaves an already-equal element in place, so the first device seen for each name
     * is kept, and the result comes back sorted by name ignoring case. For example, names Pixel,
     * Alpha, pixel give Alpha then Pixel, and the later pixel entry is dropped.
     */
    public ArrayList<DeviceListBean> removeDuplicates(List<DeviceListBean> deviceList) {

        // Create a new TreeSet with the specified list.
        Set<DeviceListBean> set = new TreeSet<>(new Comparator<DeviceListBean>() {

            public int compare(DeviceListBean o1, DeviceListBean o2) {
                // one order by name, whatever the pair: devices of the same name are one
                return o1.device_name.compareToIgnoreCase(o2.device_name);
            }
        });

        // Add the list to the set.
        set.addAll(deviceList);
        // Return a new ArrayList.
        return new ArrayList<>(set);
    }


    /**
     * Inflates one row for the device at position and appends it to ll_deregister_devices, so each
     * call adds a row. A deviceType of "1" is shown as Android and any other value as iphone; for
     * example, type "1" named Pixel gives Android(Pixel).
     */
    private void set_devices(final int position) {
        try {

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);


            // With a null parent, layout attributes on the row's root element are not applied;
            // addView below gives the row the container's default parameters.
            View deviceRow = inflater.inflate(R.layout.row_all_devices, null);
            TextView txtDeviceName = deviceRow.findViewById(R.id.txtDeviceName);
            LinearLayout linearDevice = deviceRow.findViewById(R.id.linearDevice);


            String deviceType = "Android";
            if (deviceListBeanArrayList.get(position).deviceType.equalsIgnoreCase("1")) {
                deviceType = "Android";
            } else {
                deviceType = "iphone";
            }
            txtDeviceName.setText(deviceType + "(" + deviceListBeanArrayList.get(position).device_name + ")");

            linearDevice.setTag(position);
            linearDevice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id is read from the list at tap time, using the position captured when
                    // the row was built.
                    selectedUniqueID = deviceListBeanArrayList.get(position).device_unique_id;
                    LogoutProcess logoutUserProcess = new LogoutProcess(getActivity(), handler,selectedUniqueID);
                    logoutUserProcess.execute();
                }
            });
            ll_deregister_devices.addView(deviceRow);

        } catch (Exception e) {
            android.util.Log.e("error Position " + position, e.toString());
        }
    }

    private void SetTheme() {
    }

    @Override
    public void onClick(View view) {

    }
}
