/*
 * Shows the signed-in user's settings and lets the user edit them: name, email, profile photo, the
 * push-notification switch and the lyrics language, along with the app version, logout, registered
 * devices and a contact link. The screen starts read-only. While the fragment is resumed, the
 * ACTION_EDIT and ACTION_DONE broadcasts make it editable and lock it again, and ACTION_DONE also
 * sends the edited name, photo path and notification flag to UpdateProfilesProcess. The profile
 * comes from ProfileBll for the user id stored under Pref_UserId. A new photo comes from the
 * gallery or from a camera capture into a timestamped file, and that file's Uri is kept in the
 * saved state. Two Handlers receive the logout and update results, and either one can reset
 * Pref_UserId to "0" and restart at SelectLoginMethod.
 */
package com.vallerix.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.FileProvider;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.vallerix.BuildConfig;
import com.vallerix.R;
import com.vallerix.adapter.NotificationAdapter;
import com.vallerix.bean.NotificationBean;
import com.vallerix.bean.ProfileBean;
import com.vallerix.bll.NotificationBll;
import com.vallerix.bll.ProfileBll;
import com.vallerix.player.services.SongService;
import com.vallerix.player.utils.UtilFunctions;
import com.vallerix.process.LogoutProcess;
import com.vallerix.process.UpdateProfilesProcess;
import com.vallerix.uc.PermissionUtils;
import com.vallerix.ui.SelectLoginMethod;
import com.vallerix.utils.Const;
import com.vallerix.utils.Prefs;
import com.vallerix.utils.Utils;
import com.vallerix.utils.WebInterface;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Implements View.OnClickListener, so the single onClick below handles the photo, language,
 * registered-devices and contact views.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {

    private Switch switch_mobileNotifications;
    private TextView txtLogout,txtVersionValue;
    private TextView txtEdit,txtContactUS;
    private LinearLayout linearRegisteredDevices,linearChangeLanguage;
    private ImageView img_settings_Photo;
    private EditText edt_setting_firstName;
    private TextView txt_setting_email,languageText,txtLyrics_language;
    /**
     * Broadcast actions for the receiver registered in onResume. ACTION_EDIT unlocks the fields,
     * and ACTION_DONE locks them and saves the profile.
     */
    public static String ACTION_EDIT = "ACTION_EDIT";
    public static String ACTION_DONE = "ACTION_DONE";
    private RelativeLayout Rl_photo;
    private FirebaseAnalytics mFirebaseAnalytics;

    NotificationBll notificationBll = new NotificationBll(getActivity());
    private RecyclerView recycler_list;
    NotificationAdapter adapter;
    private LinearLayoutManager layoutManager;
    private SettingsBroadcastReceiver settingsBroadcastReceiver;
    /**
     * Static, so it outlives a single fragment instance. The logout handler replaces it with the
     * stored notifications of the user who is logging out.
     */
    private static ArrayList<NotificationBean> arrayNotification = new ArrayList<>();

    private ArrayList<ProfileBean> arrayProfile = new ArrayList<>();

    /**
     * Permission request codes go to PermissionUtils. The image request codes go to
     * startActivityForResult and are matched again in onActivityResult.
     */
    private static final int GALLERY_PERMISSIONS_REQUEST = 0;
    private static final int GALLERY_IMAGE_REQUEST = 1;
    public static final int CAMERA_PERMISSIONS_REQUEST = 2;
    public static final int CAMERA_IMAGE_REQUEST = 3;

    public static final String FILE_NAME1 = "temp";
    public static final String FILE_NAME = "temp.jpg";


    View rootView;
    /**
     * Holds "1" or "0" to mirror the switch. It is sent as is to UpdateProfilesProcess when
     * editing finishes.
     */
    private String pushNotification = "1";
    private Bitmap bitmapUser = null;
    /**
     * File path of a newly picked or captured photo. It stays empty when no new photo was chosen,
     * and then the update sends an empty image argument.
     */
    private String bitmapUserImage = "";

    /**
     * These values equal the positions in ITEMS, so index 0 is Gujarati, 1 is English and 2 is
     * Hindi.
     */
    public static final int LANG_GUJARATI = 0;
    public static final int LANG_ENGLISH = 1;
    public static final int LANG_HINDI = 2;

    public static final CharSequence[] ITEMS= { "Gujarati", "English", "Hindi"};

    /**
     * Index into ITEMS. It is stored as a string under Pref_Lyrics_Language.
     */
    private int selectedLyricsLang = 0;
    private String versionName = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A view can have only one parent, so any earlier root view is detached from its parent
        // before a new one is inflated below.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        try {
            settingsBroadcastReceiver = new SettingsBroadcastReceiver();
            rootView = inflater.inflate(R.layout.fragment_settings, container, false);
            txtLyrics_language = rootView.findViewById(R.id.txtLyrics_language);
            edt_setting_firstName = rootView.findViewById(R.id.edt_setting_firstName);
            txt_setting_email = rootView.findViewById(R.id.txt_setting_email);
            languageText = rootView.findViewById(R.id.languageText);
            txtVersionValue = rootView.findViewById(R.id.txtVersionValue);
            txtLogout = rootView.findViewById(R.id.txtLogout);
            linearChangeLanguage = rootView.findViewById(R.id.linearChangeLanguage);
            img_settings_Photo = rootView.findViewById(R.id.img_settings_Photo);
            Rl_photo = rootView.findViewById(R.id.RL_settings_photo);

            linearRegisteredDevices =rootView.findViewById(R.id.linearRegisteredDevices);
            switch_mobileNotifications = rootView.findViewById(R.id.switch_settings_mobile);

            txtEdit =rootView.findViewById(R.id.txtEdit);
            txtContactUS =rootView.findViewById(R.id.txtContactUS);
            // Only updates the local flag. Nothing reaches the server until ACTION_DONE triggers a
            // profile update.
            switch_mobileNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked) {
                        pushNotification ="1";
                    } else {
                        pushNotification ="0";
                    }
                }
            });

            txtContactUS.setOnClickListener(this);
            img_settings_Photo.setOnClickListener(this);
            linearRegisteredDevices.setOnClickListener(this);
            linearChangeLanguage.setOnClickListener(this);
            Rl_photo.setOnClickListener(this);

        } catch (InflateException e) {
        }
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "Settings_Screen", "SettingsFragment.java");

        // The stored value is used directly as an index into ITEMS, so it must be "0" to "2". With
        // no stored value it defaults to "0", which shows Gujarati.
        selectedLyricsLang = Integer.parseInt(Prefs.getValue(getActivity(), "Pref_Lyrics_Language", "0"));
        languageText.setText(ITEMS[selectedLyricsLang]);

        // The fields start locked. Only an ACTION_EDIT broadcast unlocks them.
        setDissable();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the camera file Uri so a capture result that arrives after the fragment is
        // recreated can still find the photo path.
        if (savedInstanceState != null) fileUri = savedInstanceState.getParcelable("fileUri");
        GenerateUI();
        // Runs after the views exist, because setProfile writes straight into them.
        getProfile();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        getUserVisibleHint();
    }

    // Wires up the logout button
    private void GenerateUI()
    {



        txtLogout = rootView.findViewById(R.id.txtLogout);

        txtLogout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Logout runs only when online. LogoutProcess gets the device id and reports back
                // through handler, which decides what happens next.
                if (WebInterface.isOnline(getActivity()) == true) {

                    try {
                        (new LogoutProcess(getActivity(),handler,Const.UNIQUE_DEVICE_ID)).execute();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else {

                    Utils.showAlert(getActivity(),"Network","Network not available.","OK");
                }
            }
        });
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()){

            // The photo container and the image open the same chooser. Both are clickable only
            // after setEnable has run.
            case R.id.RL_settings_photo:
            case R.id.img_settings_Photo:

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setMessage("Choose Photo")
                        .setPositiveButton("Gallery", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                startGalleryChooser();
                            }
                        })
                        .setNegativeButton("Take Photo", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                startCamera();
                            }
                        });
                

                AlertDialog dialog = builder.create();
                dialog.show();
                // Dialog buttons exist only once the dialog is shown, so they are recolored after
                // show().
                Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                negativeButton.setTextColor(Color.BLACK);
                Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                positiveButton.setTextColor(Color.BLACK);

                break;

            case R.id.linearChangeLanguage:

                AlertDialog.Builder builderLang = new AlertDialog.Builder(getActivity());

                builderLang
                        .setTitle(Html.fromHtml("<font color='#000000'>Lyrics Language</font>"))
                        .setItems(ITEMS, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            // Tapping a language saves it at once and closes the dialog. Cancel
                            // therefore does not undo a choice made this way.
                            selectedLyricsLang = which;

                                languageText.setText(ITEMS[selectedLyricsLang]);
                                Prefs.setValue(getActivity(),"Pref_Lyrics_Language",""+selectedLyricsLang);
                            dialog.dismiss();
                            }
                        })
                        .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                            // Stores the index already held, so pressing Done without choosing
                            // writes back the language loaded at startup.
                            public void onClick(DialogInterface dialog, int id) {
                                languageText.setText(ITEMS[selectedLyricsLang]);
                                Prefs.setValue(getActivity(),"Pref_Lyrics_Language",""+selectedLyricsLang);
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // User cancelled the dialog
                            }
                        });


                AlertDialog alertDialog = builderLang.create();

                alertDialog.show();

                Button negativeButtonLang = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                negativeButtonLang.setTextColor(getResources().getColor(R.color.color_text_blue));
                Button positiveButtonLang = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                positiveButtonLang.setTextColor(getResources().getColor(R.color.color_text_blue));

                break;

            case R.id.linearRegisteredDevices:

                // Opens the devices screen through HomeFragment and locks editing, so edit mode
                // does not stay active behind the new screen.
                HomeFragment.addInnerFragment(new RegisteredDevicesFragment(), "RegisteredDevicesFragment");
                setDissable();

                break;

            case R.id.txtContactUS:
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                // Each part is passed through Uri.encode so that spaces, line breaks and the "&"
                // inside the body do not break the mailto query. versionName stays empty until
                // setProfile has run.
                String uriText = "mailto:" + Uri.encode("contact@support.example") +
                        "?subject=" + Uri.encode("Feedback") +
                        "&body=" + Uri.encode("Dasnadas & Jai Swaminarayan\n\n\n"
                        + "App Name: valleRix\n\n"+"App Version: "+versionName+"\n"
                        + "OS Version: "+ Build.VERSION.SDK_INT+"\nDevice Model: "+Build.MODEL+"\n"
                        + "Country: "+Const.country);
                Uri uri = Uri.parse(uriText);
                emailIntent.setData(uri);
                // ACTION_SENDTO with mailto data limits the chooser to apps that handle email
                // addresses.
                startActivity(Intent.createChooser(emailIntent, "Send mail..."));

                break;
        }
    }


    /**
     * Handles the logout result. arg1 1 with what 1 means success, arg1 104 also goes back to
     * login, and any other arg1 shows msg.obj in an alert. Any exception here is caught and
     * ignored.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.arg1 == 1) {
                    if (msg.what == 1) {

                        notificationBll = new NotificationBll(getActivity());
                        // Runs before the next line clears the user id, because this query uses
                        // the stored Pref_UserId.
                        arrayNotification = notificationBll.selectAllNotification(Prefs.getValue(getActivity(), "Pref_UserId", "0"));

                        Prefs.setValue(getActivity(),"Pref_UserId", "0");
                        Intent i= new Intent(getActivity(), SelectLoginMethod.class);
                        // NEW_TASK together with CLEAR_TASK removes the existing task, so Back
                        // cannot return to this screen after logout.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);

                    }
                } else {

                    if (msg.arg1 == 104){
                        Prefs.setValue(getActivity(),"Pref_UserId", "0");
                        Intent i= new Intent(getActivity(), SelectLoginMethod.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                    }else {
                        Utils.showAlert(getActivity(),"","" + msg.obj.toString(),"Ok");
                    }

                }
            }catch (Exception e){

            }
        }
    };
    /**
     * Handles the profile-update result. Success does nothing further. arg1 104 stops a running
     * SongService, runs the logout task and returns to the login screen, and any other arg1 shows
     * msg.obj in an alert.
     */
    private Handler updateProfileHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.arg1 == 1) {
                    if (msg.what == 1) {
                    }
                } else {

                    if (msg.arg1 == 104){
                        try{
                            Log.e("msg.arg1",""+msg.arg1);

                            // The playback service is stopped before the logout task clears the
                            // user data.
                            if (UtilFunctions.isServiceRunning(SongService.class.getName(), getActivity())){

                                Intent intentService = new Intent(getActivity(), SongService.class);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    getActivity().stopService(intentService);
                                } else {
                                    getActivity().stopService(intentService);
                                }

                            }
                            UtilFunctions.doLogoutTask(getActivity());

                            Prefs.setValue(getActivity(),"Pref_UserId", "0");
                            Intent i= new Intent(getActivity(), SelectLoginMethod.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                        }catch (Exception e){
                            Log.e("Handler message:",e.toString());
                        }
                    }else {
                        Utils.showAlert(getActivity(),"","" + msg.obj.toString(),"Ok");
                    }

                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    private void getProfile (){

        // Reads the profile for the stored user id, using "0" when none is stored.
        arrayProfile = new ProfileBll(getActivity()).selectAllProfile(Prefs.getValue(getActivity(), "Pref_UserId", "0"));

        // When the result is null or empty, the views keep their layout defaults and setProfile is
        // skipped.
        if(arrayProfile!=null && arrayProfile.size() > 0){

            setProfile();
        }
    }

    private void setProfile (){
        // First and last name are joined into one field, and ACTION_DONE splits them again at the
        // first space.
        String Name = arrayProfile.get(0).firstName + " "+arrayProfile.get(0).lastName;
        edt_setting_firstName.setText(Name);
        txt_setting_email.setText(arrayProfile.get(0).email);
        // Copied from the profile so that saving without touching the switch sends the stored
        // value. The setChecked below fires the listener, which writes the same value.
        pushNotification = arrayProfile.get(0).pushNotification;

        if(arrayProfile.get(0).pushNotification.equals("1")){
            switch_mobileNotifications.setChecked(true);
        }else {
            switch_mobileNotifications.setChecked(false);
        }
        // Also read by the contact email, which is why it is set here and not on demand.
        versionName = Const.getCurrentAppVersion(getActivity());
        txtVersionValue.setText(versionName);


        // An empty image URL falls back to loading the bundled avatar resource.
        if(!arrayProfile.get(0).profileImage.equals("")){
            Picasso.with(getActivity())
                    .load(arrayProfile.get(0).profileImage)
                    .placeholder(R.mipmap.icon_avatar)
                    .into(img_settings_Photo);
        }else {
            Picasso.with(getActivity())
                    .load(R.mipmap.icon_avatar)
                    .placeholder(R.mipmap.icon_avatar)
                    .into(img_settings_Photo);
        }
    }


    public void startGalleryChooser() {
        // The picker starts only when requestPermission returns true. The chosen image comes back
        // in onActivityResult under GALLERY_IMAGE_REQUEST.
        if (PermissionUtils.requestPermission(getActivity(), GALLERY_PERMISSIONS_REQUEST, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, GALLERY_IMAGE_REQUEST);
        }
    }
    /**
     * File Uri of the chosen or captured photo. For the camera it is set before launch, because
     * the result intent does not carry the path.
     */
    private Uri fileUri;

    // the camera's photo file, for the result that comes after the screen is made again
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onActivityCreated, so the capture path survives the fragment being
        // recreated while the camera app is open.
        outState.putParcelable("fileUri", fileUri);
    }

    public void startCamera() {
        if (PermissionUtils.requestPermission(
                getActivity(),
                CAMERA_PERMISSIONS_REQUEST,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA)) {
            try {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                fileUri = getOutputMediaFileUri();
                // the camera, another app, gets a content URI and the right to write the photo there
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(getActivity(), BuildConfig.APPLICATION_ID + ".fileprovider", new File(fileUri.getPath())));
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(intent, CAMERA_IMAGE_REQUEST);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    public Uri getOutputMediaFileUri() {
        return Uri.fromFile(getOutputMediaFile());
    }

    /**
     * Returns a timestamped file for a new image, or null if the directory can't be created
     */
    private static File getOutputMediaFile() {

        // Photos go into a subfolder of Const.APP_PICTURE_HOME, which is created on first use.
        File mediaStorageDir = new File(Const.APP_PICTURE_HOME, "Akshar");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {

                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        File mediaFile;
        mediaFile = new File(mediaStorageDir.getPath() + File.separator
                + "IMG_" + timeStamp + ".jpg");

        return mediaFile;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        com.vallerix.utils.Log.print("Dev", "onActivityResult: requestCode :: " + requestCode);
        com.vallerix.utils.Log.print("Dev", "onActivityResult: GALLERY_IMAGE_REQUEST :: " + GALLERY_IMAGE_REQUEST);
        com.vallerix.utils.Log.print("Dev", "onActivityResult: CAMERA_IMAGE_REQUEST :: " + CAMERA_IMAGE_REQUEST);
        try {
            com.vallerix.utils.Log.print("Dev", "onActivityResult: RESULT_OK :: " + Activity.RESULT_OK);
            com.vallerix.utils.Log.print("Dev", "onActivityResult: resultCode :: " + resultCode);
            // Gallery branch: the returned content Uri is resolved to a file path, a compressed
            // bitmap is shown as a preview, and the path is kept for upload.
            if (requestCode == GALLERY_IMAGE_REQUEST && resultCode == Activity.RESULT_OK) {
                if (data != null) {

                    Uri selectedImageUri = data.getData();
                    String selectedImagePath = Utils.pickedImagePath(getActivity(), selectedImageUri);

                    com.vallerix.utils.Log.print("filePath : "+selectedImagePath);
                    fileUri = Uri.fromFile(new File(selectedImagePath));
                    img_settings_Photo.setImageBitmap(Utils.compressImage(fileUri.getPath().toString(),getActivity()));
                    bitmapUserImage = fileUri.getPath();
                }


            } else if (requestCode == CAMERA_IMAGE_REQUEST && resultCode == Activity.RESULT_OK) {
                // Camera branch: data is not used, because the photo was written to the file named
                // in EXTRA_OUTPUT and fileUri points at it.
                bitmapUserImage = fileUri.getPath();
                img_settings_Photo.setImageBitmap(Utils.compressImage(fileUri.getPath().toString(),getActivity()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Read-only mode: the photo cannot be clicked, the name cannot take focus, the switch cannot
     * be toggled, and txtEdit is hidden.
     */
    private void setDissable() {
        Rl_photo.setClickable(false);
        img_settings_Photo.setClickable(false);
        edt_setting_firstName.setFocusable(false);
        switch_mobileNotifications.setClickable(false);
        txtEdit.setVisibility(View.GONE);
    }

    private void setEnable() {
        Rl_photo.setClickable(true);
        img_settings_Photo.setClickable(true);
        edt_setting_firstName.setFocusable(true);
        // setFocusable(false) in setDissable also clears touch focus, so it must be re-enabled
        // here or tapping the name would not place the cursor.
        edt_setting_firstName.setFocusableInTouchMode(true);
        switch_mobileNotifications.setClickable(true);
        txtEdit.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        // Registered only while resumed and unregistered in onPause, so ACTION_EDIT or ACTION_DONE
        // sent while paused is not received.
        if(settingsBroadcastReceiver != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_EDIT);
            intentFilter.addAction(ACTION_DONE);
            getActivity().registerReceiver(settingsBroadcastReceiver, intentFilter);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(settingsBroadcastReceiver);
    }

    /**
     * A non-static inner class, so it can call the fragment's setEnable, setDissable and its views
     * directly.
     */
    public class SettingsBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action != null) {
                if (action.equals(ACTION_EDIT)) {
                    setEnable();
                }else if (action.equals(ACTION_DONE)){
                    // Fields are locked first, so they stay read-only even if validation fails or
                    // the device is offline.
                    setDissable();

                    String firstName ="",lastName = "",msg="";
                    // The trimmed check rejects a name of only spaces. The message is then shown
                    // and no update is sent.
                    if(edt_setting_firstName.getText().toString().trim().equals("")){
                        msg = "First Name can't be blank!";
                    }else {
                        String Name = edt_setting_firstName.getText().toString();
                        // Splits at the first space, so "Ann Marie Lee" gives first name "Ann" and
                        // last name "Marie Lee". A single word gives an empty last name.
                        if(Name.contains(" ")){
                            firstName = Name.substring(0, Name.indexOf(" "));
                            lastName = Name.substring(Name.indexOf(" ") + 1);
                        }else {
                            firstName = Name;
                            lastName = "";
                        }
                    }

                    if(msg.equals("")){

                        if (WebInterface.isOnline(getActivity()) == true) {

                            try {

                            String imagePath = "";
                                // The path is used only when a new photo was picked. Otherwise
                                // both calls below differ only in passing "" as the image.
                                if ((bitmapUserImage != null) && (!bitmapUserImage.toString().equals("")))  {

                                    imagePath = bitmapUserImage.toString();
                                }
                                if (imagePath == null || imagePath.toString().equals("")) {
                                    (new UpdateProfilesProcess(getActivity(),arrayProfile.get(0).id, arrayProfile.get(0).email, firstName, lastName, "", pushNotification,"1",updateProfileHandler)).execute();
                                } else {
                                    (new UpdateProfilesProcess(getActivity(),arrayProfile.get(0).id, arrayProfile.get(0).email, firstName, lastName, imagePath, pushNotification,"1",updateProfileHandler)).execute();
                                }

                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }else {

                            // When offline, the fields are already locked and the edits stay only
                            // on screen.
                            Utils.showAlert(getActivity(),"Network","Network not available.","OK");
                        }

                    } else {
                        Utils.showAlert(getActivity(), "", msg, "Ok");
                    }

                }
            }
        }
    }

}
