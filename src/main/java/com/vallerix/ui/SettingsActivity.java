/*
 * Shows the signed-in user's stored profile (names, email, two notification flags, photo)
 * read-only, lets the user unlock it, and sends the edited values to the server. onCreate binds
 * the views, locks them with setDissable and fills them from the first row ProfileBll returns; the
 * edit button unlocks them, and the done button locks them again, checks the names and starts
 * UpdateProfilesProcess with handler as its callback. A new photo comes from the gallery or the
 * camera, going through the permission request, onRequestPermissionsResult and onActivityResult,
 * which leaves its file path in bitmapUserImage for the next save. pushNotification and
 * emailNotification track the two switches as "1"/"0" strings and are sent as they are.
 */
package com.vallerix.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.vallerix.BuildConfig;
import com.vallerix.R;
import com.vallerix.bean.ProfileBean;
import com.vallerix.bll.ProfileBll;
import com.vallerix.player.services.SongService;
import com.vallerix.player.utils.UtilFunctions;
import com.vallerix.process.UpdateProfilesProcess;
import com.vallerix.uc.CircularImageView;
import com.vallerix.uc.PermissionUtils;
import com.vallerix.utils.Const;
import com.vallerix.utils.Prefs;
import com.vallerix.utils.Utils;
import com.vallerix.utils.WebInterface;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Handles the clicks of the back, edit, done and photo views itself in onClick, choosing the
 * action by view id.
 */
public class SettingsActivity extends Activity implements View.OnClickListener {

    private FirebaseAnalytics mFirebaseAnalytics;
    private RelativeLayout Rl_back, Rl_photo;
    private TextView txt_edit, txt_email;
    private LinearLayout ll_img_done;
    private Switch switch_mobileNotifications, switch_emailNotifications;
    private CircularImageView img_photo;
    private EditText edt_firstName, edt_lastName;
    private Bitmap bitmapUser = null;
    private InputMethodManager objInputMethodManager;
    /**
     * File path of a newly picked or captured photo; while it stays empty the save sends "" as the
     * image, so the server keeps the old one.
     */
    private String bitmapUserImage = "";

    /**
     * "1" means on and "0" off; both start as "1" and are overwritten by setProfile from the
     * stored row and afterwards by the switch listeners.
     */
    private String pushNotification = "1", emailNotification = "1";

    /**
     * Kept apart from the camera code 3 and the permission codes 0 and 2, so onActivityResult and
     * onRequestPermissionsResult can tell which request answered.
     */
    private static final int GALLERY_IMAGE_REQUEST = 1;
    /**
     * Holds a file: URI; for the camera it is chosen before the capture starts and read back when
     * the result arrives.
     */
    private Uri fileUri; // file url to store image

    // the camera's photo file, for the result that comes after the screen is made again
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read back in onCreate.
        outState.putParcelable("fileUri", fileUri);
    }

    /**
     * Request code for gallery permissions.
     */
    private static final int GALLERY_PERMISSIONS_REQUEST = 0;

    /**
     * Request code for camera permissions.
     */
    public static final int CAMERA_PERMISSIONS_REQUEST = 2;

    /**
     * Request code for camera image previews.
     */
    public static final int CAMERA_IMAGE_REQUEST = 3;

    /**
     * Filename of photo taken with camera.
     */
    public static final String FILE_NAME = "temp.jpg";

    /**
     * Filename of photo taken with camera.
     */
    public static final String FILE_NAME1 = "temp";

    /**
     * Profile rows loaded from the database
     */
    private ArrayList<ProfileBean> arrayProfile = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        // Restores the camera target before any result can arrive, because the camera branch of
        // onActivityResult reads fileUri directly.
        if (savedInstanceState != null) fileUri = savedInstanceState.getParcelable("fileUri");

        objInputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setCurrentScreen(SettingsActivity.this, "Settings_Screen", "SettingsActivity.java");

        Rl_back = findViewById(R.id.Rl_setting_header_back);
        ll_img_done = findViewById(R.id.ll_setting_header_editDone);
        txt_edit = findViewById(R.id.txt_setting_header_edit);
        Rl_photo = findViewById(R.id.RL_settings_photo);
        img_photo = findViewById(R.id.img_settings_Photo);
        txt_email = findViewById(R.id.txt_setting_email);
        switch_mobileNotifications = findViewById(R.id.switch_settings_mobile);
        switch_emailNotifications = findViewById(R.id.switch_settings_email);
        edt_firstName = findViewById(R.id.edt_setting_firstName);
        edt_lastName = findViewById(R.id.edt_setting_lastName);

        Rl_back.setOnClickListener(this);
        txt_edit.setOnClickListener(this);
        ll_img_done.setOnClickListener(this);
        Rl_photo.setOnClickListener(this);
        img_photo.setOnClickListener(this);

        // Also fires when setProfile calls setChecked, so the string flag follows the switch
        // whether the user or the stored row changed it.
        switch_mobileNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    pushNotification = "1";
                } else {
                    pushNotification = "0";
                }
            }
        });

        switch_emailNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    emailNotification = "1";
                } else {
                    emailNotification = "0";
                }
            }
        });

        // Locking comes before loading so the screen always opens in read-only mode.
        setDissable();
        getProfile();
    }

    /**
     * GET PROFILE DATA WHICH SAVE IN DATABASE
     */
    private void getProfile() {
        // Looks up rows for the user id stored under "Pref_UserId" (default "0"); with a null or
        // empty result the fields keep their layout defaults and both flags stay "1".
        arrayProfile = new ProfileBll(this).selectAllProfile(Prefs.getValue(this, "Pref_UserId", "0"));
        if (arrayProfile != null && arrayProfile.size() > 0) {
            setProfile();
        }
    }

    /**
     * SET PROFILE DATA WHICH SAVE IN DATABASE
     */
    private void setProfile() {
        // Only the first row is used; its flags and image are compared with equals, so they are
        // expected to be non-null strings.
        edt_firstName.setText(arrayProfile.get(0).firstName);
        edt_lastName.setText(arrayProfile.get(0).lastName);
        txt_email.setText(arrayProfile.get(0).email);
        pushNotification = arrayProfile.get(0).pushNotification;
        emailNotification = arrayProfile.get(0).emailNotification;
        if (arrayProfile.get(0).pushNotification.equals("1")) {
            switch_mobileNotifications.setChecked(true);
        } else {
            switch_mobileNotifications.setChecked(false);
        }
        if (arrayProfile.get(0).emailNotification.equals("1")) {
            switch_emailNotifications.setChecked(true);
        } else {
            switch_emailNotifications.setChecked(false);
        }
        // An empty image URL shows the avatar drawable; a non-empty one shows the same drawable as
        // a placeholder until the download finishes.
        if (!arrayProfile.get(0).profileImage.equals("")) {
            Picasso.with(this).load(arrayProfile.get(0).profileImage).placeholder(R.mipmap.icon_avatar).into(img_photo);
        } else {
            Picasso.with(this).load(R.mipmap.icon_avatar).placeholder(R.mipmap.icon_avatar).into(img_photo);
        }
    }

    /**
     * PROFILE SET DISSABLE
     */
    private void setDissable() {
        // Turning off clicks blocks the photo and switch taps, and turning off focus keeps the
        // keyboard off the name fields, which is the read-only state.
        Rl_photo.setClickable(false);
        img_photo.setClickable(false);
        txt_email.setClickable(false);
        switch_mobileNotifications.setClickable(false);
        switch_emailNotifications.setClickable(false);
        edt_firstName.setFocusable(false);
        edt_lastName.setFocusable(false);
    }

    /**
     * PROFILE SET ENABLE
     */
    private void setEnable() {
        Rl_photo.setClickable(true);
        img_photo.setClickable(true);
        // The email stays non-clickable in both modes; it is only sent back unchanged from the
        // stored row.
        txt_email.setClickable(false);
        switch_mobileNotifications.setClickable(true);
        switch_emailNotifications.setClickable(true);
        edt_firstName.setFocusable(true);
        // Touch-mode focus is needed as well as plain focus, or a tap on the field would not focus
        // it and no keyboard would open.
        edt_firstName.setFocusableInTouchMode(true);
        edt_lastName.setFocusable(true);
        edt_lastName.setFocusableInTouchMode(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            /**
             * PROFILE CLICK BACK
             */
            case R.id.Rl_setting_header_back:
                finish();
                break;

            /**
             * PROFILE ENABLE CLICK FOR UPDATE
             */
            case R.id.txt_setting_header_edit:
                setEnable();
                // Swaps the edit button for the done button; the done case swaps them back.
                txt_edit.setVisibility(View.GONE);
                ll_img_done.setVisibility(View.VISIBLE);
                break;

            /**
             * PROFILE SAVE CHANGES
             */
            case R.id.ll_setting_header_editDone:

                // The screen goes back to read-only before validation, so after a blank-name alert
                // the user has to tap edit again to correct it.
                txt_edit.setVisibility(View.VISIBLE);
                ll_img_done.setVisibility(View.GONE);

                setDissable();

                String strFirstName = "";
                String strLastName = "";
                String strErrorMessage = "";

                strFirstName = edt_firstName.getText().toString().trim();
                strLastName = edt_lastName.getText().toString().trim();

                // Only one message is shown and the first name is checked first: with both names
                // blank the alert says "First Name can't be blank!".
                if (strFirstName.equals("")) {
                    strErrorMessage = "First Name can't be blank!";
                } else {

                    if (strLastName.equals("")) {
                        strErrorMessage = "Last Name can't be blank!";
                    }
                }

                if (strErrorMessage.equals("")) {

                    if (WebInterface.isOnline(SettingsActivity.this)) {
                        try {

                            String bitmapUserImagePath = "";

                            // bitmapUserImage is already a String, so toString returns the same
                            // text; the null and empty checks decide between the two calls below.
                            if (bitmapUserImage != null && !bitmapUserImage.toString().equals("")) {
                                bitmapUserImagePath = bitmapUserImage.toString();
                            }

                            if (bitmapUserImagePath != null && !bitmapUserImagePath.toString().equals("")) {
                                // Sends the stored id and email with the trimmed names, the
                                // current flags and the photo path; it needs at least one stored
                                // row, otherwise get(0) throws and the catch below only prints the
                                // trace.
                                new UpdateProfilesProcess(this, arrayProfile.get(0).id, arrayProfile.get(0).email, edt_firstName.getText().toString().trim(), edt_lastName.getText().toString().trim(), bitmapUserImagePath, pushNotification, emailNotification, handler).execute();
                            } else {
                                new UpdateProfilesProcess(this, arrayProfile.get(0).id, arrayProfile.get(0).email, edt_firstName.getText().toString().trim(), edt_lastName.getText().toString().trim(), "", pushNotification, emailNotification, handler).execute();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Offline, nothing is sent, and the edits stay in the fields but are
                        // locked.
                        Utils.showAlert(this, "Network", "Network not available.", "OK");
                    }

                } else {
                    Utils.showAlert(this, "", strErrorMessage, "Ok");
                }
                break;

            /**
             * PROFILE CLICK IMAGE
             */
            case R.id.RL_settings_photo:
            case R.id.img_settings_Photo:
                // Reached only in edit mode, because the photo views are clickable only after
                // setEnable; the positive button opens the gallery and the negative one the
                // camera.
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                builder.setMessage("Choose Photo").setPositiveButton("Gallery", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startGalleryChooser(); // Select image from gallery
                    }
                }).setNegativeButton("Take Photo", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        startCamera(); // Capturing photos from camera
                    }
                });
                builder.create().show();
                break;

            default:
                break;
        }
    }

    /**
     * Select image from gallery
     */
    public void startGalleryChooser() {
        // Continues only when requestPermission returns true; otherwise onRequestPermissionsResult
        // calls this method again once the permission is granted.
        if (PermissionUtils.requestPermission(this, GALLERY_PERMISSIONS_REQUEST, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, GALLERY_IMAGE_REQUEST);
        }
    }

    /**
     * Capturing photos from camera
     */
    public void startCamera() {
        // Storage read, storage write and camera are asked for together under a single request
        // code, and the camera starts only when that call returns true.
        if (PermissionUtils.requestPermission(
                this,
                CAMERA_PERMISSIONS_REQUEST,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA)) {
            try {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // The target file is fixed before the camera opens, so the same path can be used
                // in onActivityResult; if the folder cannot be created the resulting exception
                // lands in the catch and the camera is not started.
                fileUri = getOutputMediaFileUri();

                // the camera, another app, gets a content URI and the right to write the photo there
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(this, BuildConfig.APPLICATION_ID + ".fileprovider", new File(fileUri.getPath())));
                // Lets the camera app write into the content URI it was given for this one
                // request.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(intent, CAMERA_IMAGE_REQUEST);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Uri getOutputMediaFileUri() {
        // Wraps the new file in a file: URI; the camera itself gets a FileProvider URI built from
        // this path.
        return Uri.fromFile(getOutputMediaFile());
    }

    /**
     * to get the file
     */
    private static File getOutputMediaFile() {
        // The folder under Const.APP_PICTURE_HOME is created on demand; null is returned when it
        // cannot be made.
        File mediaStorageDir = new File(Const.APP_PICTURE_HOME, "Akshar");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        // Names are unique to the second, so two captures in the same second get the same file
        // name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File mediaFile;
        mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        return mediaFile;
    }

    /**
     * Get a file handle for a photo taken with the camera.
     *
     * @return the file for the photo
     */
    public File getCameraFile() {
        // Always the same fixed name in the app cache folder, so each call returns the same file.
        return new File(getCacheDir(), FILE_NAME);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request other than the two handled here, and any cancelled result, leaves
        // bitmapUserImage unchanged, so an earlier pick stays pending.
        super.onActivityResult(requestCode, resultCode, data);

        com.vallerix.utils.Log.print("Jorvik", "onActivityResult: requestCode :: " + requestCode);
        com.vallerix.utils.Log.print("Jorvik", "onActivityResult: GALLERY_IMAGE_REQUEST :: " + GALLERY_IMAGE_REQUEST);
        com.vallerix.utils.Log.print("Jorvik", "onActivityResult: CAMERA_IMAGE_REQUEST :: " + CAMERA_IMAGE_REQUEST);

        try {
            com.vallerix.utils.Log.print("Jorvik", "onActivityResult: RESULT_OK :: " + RESULT_OK);
            com.vallerix.utils.Log.print("Jorvik", "onActivityResult: resultCode :: " + resultCode);
            // Only a successful gallery result with data is used; its URI is turned into a file
            // path, and fileUri is replaced so the preview and the upload both read a plain file.
            if (requestCode == GALLERY_IMAGE_REQUEST && resultCode == RESULT_OK && data != null) {
                Uri uri = data.getData();
                String imagePath = Utils.pickedImagePath(this, uri);
                com.vallerix.utils.Log.print("filePath : " + imagePath);
                fileUri = Uri.fromFile(new File(imagePath));
                // The preview shows the compressed bitmap from Utils.compressImage, while the
                // upload gets the path of the original file.
                img_photo.setImageBitmap(Utils.compressImage(fileUri.getPath().toString(), this));
                bitmapUserImage = fileUri.getPath();
            } else if (requestCode == CAMERA_IMAGE_REQUEST && resultCode == RESULT_OK) {
                bitmapUserImage = fileUri.getPath();
                img_photo.setImageBitmap(Utils.compressImage(fileUri.getPath().toString(), this));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Show a scaled-down copy of the picked image
     */
    public void uploadImage(Uri uri) {

        // Loads the full image through the content resolver and shows a copy whose longer side is
        // 1200 pixels; a null URI only logs and shows a toast.
        com.vallerix.utils.Log.print("Jorvik", "uploadImage: :: " + (uri != null ? uri.getPath() : null));

        if (uri != null) {
            try {
                // scale the image down
                Bitmap bitmap =
                        scaleBitmapDown(
                                MediaStore.Images.Media.getBitmap(getContentResolver(), uri),
                                1200);

                img_photo.setImageBitmap(bitmap);

            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            com.vallerix.utils.Log.print("Jorvik", "Image picker gave us a null image.");
            Toast.makeText(this, "Something is wrong with that image. Pick a different one please.",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Scales so the longer side equals maxDimension and keeps the aspect ratio: 3000x2000 with
     * 1200 gives 1200x800, and 1000x3000 gives 400x1200; a square image becomes maxDimension on
     * both sides, and smaller images are scaled up the same way.
     */
    public Bitmap scaleBitmapDown(Bitmap bitmap, int maxDimension) {

        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();
        int resizedWidth = maxDimension;
        int resizedHeight = maxDimension;

        if (originalHeight > originalWidth) {
            resizedHeight = maxDimension;
            resizedWidth = (int) (resizedHeight * (float) originalWidth / (float) originalHeight);
        } else if (originalWidth > originalHeight) {
            resizedWidth = maxDimension;
            resizedHeight = (int) (resizedWidth * (float) originalHeight / (float) originalWidth);
        }

        // With filtering off the pixels are sampled without smoothing.
        return Bitmap.createScaledBitmap(bitmap, resizedWidth, resizedHeight, false);
    }


    /**
     * Callback for the result from requesting permissions; restarts the
     * gallery chooser or the camera once its permissions are granted.
     *
     * @param requestCode  The request code passed when requesting permissions.
     * @param permissions  The requested permissions.
     * @param grantResults The grant results for the corresponding permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            // Gallery selection
            case GALLERY_PERMISSIONS_REQUEST:
                // After a grant the same action starts again, so the user does not have to tap the
                // photo a second time; a denial does nothing.
                if (PermissionUtils.permissionGranted(requestCode, GALLERY_PERMISSIONS_REQUEST, grantResults)) {
                    startGalleryChooser();
                }
                break;

            // Camera capture
            case CAMERA_PERMISSIONS_REQUEST:
                if (PermissionUtils.permissionGranted(requestCode, CAMERA_PERMISSIONS_REQUEST, grantResults)) {
                    startCamera();
                }
                break;
        }
    }

    /**
     * UPDATE PROFILE DATA
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // arg1 carries the outcome: 1 does nothing, 104 signs the user out, and any other
                // value shows msg.obj as an alert, so those messages need a non-null obj.
                if (msg.arg1 == 1) {
                    switch (msg.what) {
                        default:
                            break;
                    }
                } else if (msg.arg1 == 104) {
                    try {
                        Log.e("msg.arg1", "" + msg.arg1);

                        // Stops the music service if it is running before the sign-out task, so
                        // playback does not continue for a signed-out user.
                        if (UtilFunctions.isServiceRunning(SongService.class.getName(), SettingsActivity.this)) {
                            Intent songServiceIntent = new Intent(SettingsActivity.this, SongService.class);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                stopService(songServiceIntent);
                            } else {
                                stopService(songServiceIntent);
                            }
                        }

                        UtilFunctions.doLogoutTask(SettingsActivity.this);

                        // Setting "0" is what SplashScreen reads as no user, and the clear-task
                        // flags drop every earlier screen so back cannot return to this one.
                        Prefs.setValue(SettingsActivity.this, "Pref_UserId", "0");
                        Intent intentSelectLoginMethod = new Intent(SettingsActivity.this, SelectLoginMethod.class);
                        intentSelectLoginMethod.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intentSelectLoginMethod);
                    } catch (Exception e) {
                        try {
                            Log.e("Handler message:", e.toString());
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                } else {
                    // Shows the server's message text, for example a failed update, in a plain
                    // alert.
                    Utils.showAlert(SettingsActivity.this, "", msg.obj.toString(), "Ok");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
