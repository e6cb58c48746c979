/*
 * Runs the account settings screen, which shows the signed-in user's stored profile and lets them
 * edit it and save it to the server. onCreate wires the views, locks them read-only, fills them
 * from the local profile store and asks for the user's device list. Tapping Edit unlocks the
 * fields, and Done checks the names before UpdateProfilesProcess sends them with the two
 * notification flags and any new photo path. The photo comes from the gallery or the camera
 * through onActivityResult, which stores its file path in bitmapUserImage for the next save.
 * Replies from the background processes come back through two Handlers, where an arg1 of 104 signs
 * the user out and returns to the login chooser.
 */
package com.vallerix.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import com.vallerix.process.GetUserDeviceProcess;
import com.vallerix.process.UpdateProfilesProcess;
import com.vallerix.uc.CircularImageView;
import com.vallerix.uc.PermissionUtils;
import com.vallerix.ui.SelectLoginMethod;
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

public class SettingsActivity extends Activity implements View.OnClickListener {

  private RelativeLayout Rl_back, Rl_photo;
  private CircularImageView img_photo;
  private TextView txt_edit, txt_email;
  private LinearLayout ll_img_done;
  private Switch switch_mobileNotifications, switch_emailNotifications;
  /**
   * A file path rather than an image: empty means no new photo was picked, so Done sends an empty
   * path.
   */
  private Bitmap bitmapUser = null;
  private String bitmapUserImage = "";
  /**
   * Filled from the local store for the user id in Prefs; only the first entry is read, and its id
   * and email go into the update request.
   */
  private ArrayList<ProfileBean> arrayProfile = new ArrayList<ProfileBean>();
  private InputMethodManager objInputMethodManager;
  private EditText edt_firstName, edt_lastName;
  /**
   * Kept as "1"/"0" strings because that is the form setProfile reads from the store and
   * UpdateProfilesProcess receives.
   */
  private String pushNotification = "1", emailNotification = "1";
  private FirebaseAnalytics mFirebaseAnalytics;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_settings);
    // The camera branch of onActivityResult reads fileUri, so it must be restored here if the
    // activity was recreated while the camera app was open.
    if (savedInstanceState != null) fileUri = savedInstanceState.getParcelable("fileUri");
    objInputMethodManager =
        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

    mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    mFirebaseAnalytics.setCurrentScreen(this, "Settings_Screen",
        "SettingsActivity.java");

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

    // setProfile's setChecked calls also fire this listener when the state changes, so the string
    // follows both loaded values and user taps.
    switch_mobileNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // isChecked is true if the switch is in the On position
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

        // isChecked is true if the switch is in the On position
        if (isChecked) {
          emailNotification = "1";
        } else {
          emailNotification = "0";
        }

      }
    });

    // The screen opens read-only; only the Edit button unlocks the fields.
    setDissable();

    // Runs before getUserDevices, so the fields are already filled when the network request
    // starts.
    getProfile();

    getUserDevices();

  }

  private void getProfile() {
    // "0" is the user id used when none is saved, the same value the sign-out path writes back.
    arrayProfile =
        new ProfileBll(SettingsActivity.this).selectAllProfile(Prefs
            .getValue(SettingsActivity.this, "Pref_UserId", "0"));
    // With no stored profile the fields stay empty and arrayProfile stays empty.
    if (arrayProfile != null && arrayProfile.size() > 0) {
      setProfile();
    }
  }

  private void setProfile() {
    edt_firstName.setText(arrayProfile.get(0).firstName);
    edt_lastName.setText(arrayProfile.get(0).lastName);
    txt_email.setText(arrayProfile.get(0).email);

    // The strings are copied as well as shown, so a save without any switch tap sends the stored
    // values back unchanged.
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

    // An empty image URL falls back to the bundled avatar, so an old photo is not left in the
    // view.
    if (!arrayProfile.get(0).profileImage.equals("")) {
      Picasso.with(SettingsActivity.this).load(arrayProfile.get(0).profileImage)
          .placeholder(R.mipmap.icon_avatar).into(img_photo);
    } else {
      Picasso.with(SettingsActivity.this).load(R.mipmap.icon_avatar).placeholder(R.mipmap.icon_avatar).into(img_photo);
    }

  }

  /**
   * Focusable false keeps the keyboard from opening on the name fields while the screen is locked.
   */
  private void setDissable() {
    Rl_photo.setClickable(false);
    img_photo.setClickable(false);
    txt_email.setClickable(false);
    switch_mobileNotifications.setClickable(false);
    switch_emailNotifications.setClickable(false);
    edt_firstName.setFocusable(false);
    edt_lastName.setFocusable(false);
  }

  private void setEnable() {
    Rl_photo.setClickable(true);
    img_photo.setClickable(true);
    // Email stays unclickable even in edit mode; it is sent back as stored, never edited here.
    txt_email.setClickable(false);
    switch_mobileNotifications.setClickable(true);
    switch_emailNotifications.setClickable(true);
    edt_firstName.setFocusable(true);
    // setFocusable(true) alone does not let a tap give focus, so touch-mode focus has to be
    // enabled as well.
    edt_firstName.setFocusableInTouchMode(true);
    edt_lastName.setFocusable(true);
    edt_lastName.setFocusableInTouchMode(true);

  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.Rl_setting_header_back:
        finish();
        break;
      // The fields are locked again before validation, so a blank name shows the alert and the
      // user must tap Edit again to fix it.
      case R.id.ll_setting_header_editDone:
        txt_edit.setVisibility(View.VISIBLE);
        ll_img_done.setVisibility(View.GONE);
        setDissable();
        String getErrMsg = "";
        // Trimming first means a name of only spaces, such as "   ", counts as blank and gives the
        // first-name message.
        if (edt_firstName.getText().toString().trim().equals("")) {
          getErrMsg = "First Name can't be blank!";
        } else if (edt_lastName.getText().toString().trim().equals("")) {
          getErrMsg = "Last Name can't be blank!";
        }
        if (getErrMsg.equals("")) {
          if (WebInterface.isOnline(this)) {
            try {
              String strImagePath = "";
              // Both branches build the same request; the first passes the picked photo's path and
              // the second passes "" when no photo was chosen this session.
              if (bitmapUserImage != null
                  && !bitmapUserImage.toString().equals("")) {
                strImagePath = bitmapUserImage.toString();
              }
              if (strImagePath != null
                  && !strImagePath.toString().equals("")) {
                // The reply arrives in handler, not here, so this method returns before the server
                // answers.
                UpdateProfilesProcess updateProfilesProcess =
                    new UpdateProfilesProcess(SettingsActivity.this,
                        arrayProfile.get(0).id, arrayProfile.get(0).email,
                        edt_firstName.getText().toString().trim(),
                        edt_lastName.getText().toString().trim(),
                        strImagePath, pushNotification, emailNotification,
                        handler);
                updateProfilesProcess.execute();
              } else {
                UpdateProfilesProcess updateProfilesProcess =
                    new UpdateProfilesProcess(SettingsActivity.this,
                        arrayProfile.get(0).id, arrayProfile.get(0).email,
                        edt_firstName.getText().toString().trim(),
                        edt_lastName.getText().toString().trim(), "",
                        pushNotification, emailNotification, handler);
                updateProfilesProcess.execute();
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          } else {
            Utils.showAlert(SettingsActivity.this, "Network",
                "Network not available.", "OK");
          }
        } else {
          Utils.showAlert(SettingsActivity.this, "", getErrMsg, "Ok");
        }
        break;
      case R.id.txt_setting_header_edit:
        setEnable();
        txt_edit.setVisibility(View.GONE);
        ll_img_done.setVisibility(View.VISIBLE);
        break;
      case R.id.RL_settings_photo:
      case R.id.img_settings_Photo:
        // Gallery and camera each check permissions before launching, so either choice may first
        // show a permission prompt.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Choose Photo")
            .setPositiveButton("Gallery", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                SettingsActivity.this.startGalleryChooser();
              }
            }).setNegativeButton("Take Photo", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          SettingsActivity.this.startCamera();
        }
      });
        // Create the AlertDialog object and show it
        builder.create().show();
      // The photo case has no break of its own and runs into this one, which only leaves the
      // switch.
      default:
        break;
    }
  }

  /**
   * The two permission codes go back through onRequestPermissionsResult and the two image codes
   * through onActivityResult, so each callback tells its requests apart by these values.
   */
  private static final int GALLERY_IMAGE_REQUEST = 1;
  private static final int GALLERY_PERMISSIONS_REQUEST = 0;
  public static final int CAMERA_PERMISSIONS_REQUEST = 2;
  public static final int CAMERA_IMAGE_REQUEST = 3;
  private Uri fileUri;
  public static final String FILE_NAME = "temp.jpg";

  // the camera's photo file, for the result that comes after the screen is made again
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelable("fileUri", fileUri);
  }
  public static final String FILE_NAME1 = "temp";

  /**
   * Gallery
   */
  public void startGalleryChooser() {
    // Only when requestPermission returns true is the picker opened here; otherwise
    // onRequestPermissionsResult calls this method again once access is granted.
    if (PermissionUtils.requestPermission(this, GALLERY_PERMISSIONS_REQUEST,
        Manifest.permission.READ_EXTERNAL_STORAGE)) {
      Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
      startActivityForResult(intent, GALLERY_IMAGE_REQUEST);
    }

  }

  /**
   * Camera
   */
  public void startCamera() {
    // The camera needs storage access too because the photo is written to a file under
    // Const.APP_PICTURE_HOME rather than returned in the result intent.
    if (PermissionUtils.requestPermission(this, CAMERA_PERMISSIONS_REQUEST,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA)) {
      try {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If getOutputMediaFile returns null, these calls throw, and the catch below ends the
        // attempt without starting the camera.
        fileUri = getOutputMediaFileUri();
        // the camera, another app, gets a content URI and the right to write the photo there
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
            FileProvider.getUriForFile(this, BuildConfig.APPLICATION_ID + ".fileprovider", new File(fileUri.getPath())));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, CAMERA_IMAGE_REQUEST);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  // Get Uri of the Image file...
  public Uri getOutputMediaFileUri() {
    return Uri.fromFile(getOutputMediaFile());
  }

  // Return File Objects...
  private static File getOutputMediaFile() {

    // The folder is created on first use; if that fails the method returns null and no file name
    // is made.
    File mediaStorageDir =
        new File(Const.APP_PICTURE_HOME, "Akshar");

    if (!mediaStorageDir.exists()) {
      if (!mediaStorageDir.mkdirs()) {
        return null;
      }
    }

    // The pattern gives 15 characters, so names look like IMG_ plus those 15 plus .jpg; two photos
    // taken within the same second get the same name and the second replaces the first.
    String timeStamp =
        new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
            .format(new Date());
    File mediaFile;

    mediaFile =
        new File(mediaStorageDir.getPath() + File.separator
            + "IMG_" + timeStamp
            + ".jpg");

    return mediaFile;

  }

  /**
   * Returns temp.jpg in the app's cache directory; the camera flow above writes to the timestamped
   * file instead.
   */
  public File getCameraFile() {
    return new File(getCacheDir(), FILE_NAME);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    com.vallerix.utils.Log.print("Kavish",
        "onActivityResult: requestCode :: " + requestCode);
    com.vallerix.utils.Log.print("Kavish",
        "onActivityResult: GALLERY_IMAGE_REQUEST :: " + GALLERY_IMAGE_REQUEST);
    com.vallerix.utils.Log.print("Kavish",
        "onActivityResult: CAMERA_IMAGE_REQUEST :: " + CAMERA_IMAGE_REQUEST);
    try {
      com.vallerix.utils.Log.print("Kavish",
          "onActivityResult: RESULT_OK :: " + RESULT_OK);
      com.vallerix.utils.Log.print("Kavish",
          "onActivityResult: resultCode :: " + resultCode);
      // Cancelled or failed picks skip both branches, so bitmapUserImage keeps whatever photo was
      // chosen before.
      if (requestCode == GALLERY_IMAGE_REQUEST
          && resultCode == RESULT_OK
          && data != null) {

        Uri uri = data.getData();
        // The gallery hands back a content URI, so it is turned into a file path here, because
        // compressImage and the upload work with paths.
        String imgDecodableString = Utils.pickedImagePath(this, uri);

        com.vallerix.utils.Log.print("filePath : " + imgDecodableString);
        File file = new File(imgDecodableString);
        fileUri = Uri.fromFile(file);

        Bitmap bitmap =
            Utils.compressImage(fileUri.getPath().toString(), SettingsActivity.this);
        img_photo.setImageBitmap(bitmap);
        // Saving the path is what makes the next Done send this photo.
        bitmapUserImage = fileUri.getPath();
      } else if (requestCode == CAMERA_IMAGE_REQUEST
          && resultCode == RESULT_OK) {
        bitmapUserImage = fileUri.getPath();
        Bitmap bitmap =
            Utils.compressImage(fileUri.getPath().toString(), SettingsActivity.this);
        img_photo.setImageBitmap(bitmap);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Decodes the image from the content resolver, scales it so its longer side is 1200, and shows
   * it; bitmapUserImage is not changed, so a later Done does not send this image.
   */
  public void uploadImage(Uri uri) {
    com.vallerix.utils.Log.print("Kavish", "uploadImage: :: " + (uri != null ? uri.getPath() : null));
    if (uri != null) {

      try {
        Bitmap bitmap =
            MediaStore.Images.Media.getBitmap(this.getContentResolver(),
                uri);
        bitmap = scaleBitmapDown(bitmap, 1200);
        img_photo.setImageBitmap(bitmap);

      } catch (IOException e) {
        e.printStackTrace();
      }
    } else {
      com.vallerix.utils.Log.print("Kavish", "Image picker gave us a null image.");
      Toast.makeText(this,
          "Something is wrong with that image. " + "Pick a different one please.",
          Toast.LENGTH_LONG).show();
    }
  }

  /**
   * The longer side becomes maxDimension and the other keeps the aspect ratio, truncated by the
   * int cast. With maxDimension 1200, 4000x3000 gives 1200x900, 3000x4000 gives 900x1200 and a
   * square gives 1200x1200; smaller images are enlarged too, so 600x400 gives 1200x800.
   */
  public Bitmap scaleBitmapDown(Bitmap bitmap, int maxDimension) {

    int originalWidth = bitmap.getWidth();
    int originalHeight = bitmap.getHeight();
    int resizedWidth = maxDimension;
    int resizedHeight = maxDimension;

    if (originalHeight > originalWidth) {
      resizedHeight = maxDimension;
      resizedWidth =
          (int) (resizedHeight * (float) originalWidth / (float) originalHeight);
    } else if (originalWidth > originalHeight) {
      resizedWidth = maxDimension;
      resizedHeight =
          (int) (resizedWidth * (float) originalHeight / (float) originalWidth);
    } else if (originalHeight == originalWidth) {
      resizedHeight = maxDimension;
      resizedWidth = maxDimension;
    }
    return Bitmap.createScaledBitmap(bitmap, resizedWidth, resizedHeight,
        false);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                         @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // After a grant the same starter method runs again, and it checks permission once more before
    // launching its intent.
    switch (requestCode) {

      case GALLERY_PERMISSIONS_REQUEST:
        if (PermissionUtils.permissionGranted(requestCode,
            GALLERY_PERMISSIONS_REQUEST, grantResults)) {
          startGalleryChooser();
        }
        break;
      case CAMERA_PERMISSIONS_REQUEST:
        if (PermissionUtils.permissionGranted(requestCode,
            CAMERA_PERMISSIONS_REQUEST, grantResults)) {
          startCamera();
        }
        break;
    }
  }

  /**
   * Receives the result of UpdateProfilesProcess. arg1 of 1 is handled with no visible action,
   * arg1 of 104 signs the user out, and any other value shows msg.obj as an alert.
   */
  private Handler handler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      try {
        if (msg.arg1 == 1) {

          switch (msg.what) {
            case 1:
              break;
          }
        } else {
          try {
            if (msg.arg1 == 104) {
              try {
                Log.e("msg.arg1", "" + msg.arg1);
                // Music playback is stopped before the local sign-out, so the service does not
                // keep running for a user who is no longer signed in.
                if (UtilFunctions.isServiceRunning(SongService.class.getName(),
                    SettingsActivity.this)) {
                  Intent songServiceIntent =
                      new Intent(SettingsActivity.this, SongService.class);
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    stopService(songServiceIntent);
                  } else {
                    stopService(songServiceIntent);
                  }
                }
                UtilFunctions.doLogoutTask(SettingsActivity.this);
                // Resetting the saved id to "0" means a later getProfile reads the profile store
                // with that id instead of the old user's.
                Prefs.setValue(SettingsActivity.this, "Pref_UserId",
                    "0");
                Intent intent =
                    new Intent(SettingsActivity.this,
                        SelectLoginMethod.class);
                // NEW_TASK with CLEAR_TASK removes this screen and every other activity in the
                // task, so Back cannot return to the signed-in screens.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
              } catch (Exception e) {
                Log.e("Handler message:", e.toString());
              }
            } else {
              Utils.showAlert(SettingsActivity.this, "", msg.obj.toString(), "Ok");
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  };

  /**
   * Receives GetUserDeviceProcess results and follows the same arg1 rules as handler, except that
   * a success only logs the device list. Errors here are dropped silently by the empty catch.
   */
  private Handler devicesHandler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      try {
        if (msg.arg1 == 1) {

          switch (msg.what) {
            case 1:
              Log.e("device List", "" + msg.obj);

              break;
          }
        } else {
          if (msg.arg1 == 104) {
            try {
              Log.e("msg.arg1", "" + msg.arg1);
              if (UtilFunctions.isServiceRunning(SongService.class.getName(),
                  SettingsActivity.this)) {
                Intent songServiceIntent =
                    new Intent(SettingsActivity.this, SongService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                  stopService(songServiceIntent);
                } else {
                  stopService(songServiceIntent);
                }
              }
              UtilFunctions.doLogoutTask(SettingsActivity.this);
              Prefs.setValue(SettingsActivity.this, "Pref_UserId",
                  "0");
              Intent intent =
                  new Intent(SettingsActivity.this,
                      SelectLoginMethod.class);
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                  | Intent.FLAG_ACTIVITY_CLEAR_TASK);
              startActivity(intent);
            } catch (Exception e) {
              Log.e("Handler message:", e.toString());
            }
          } else {
            Utils.showAlert(SettingsActivity.this, "", msg.obj.toString(), "Ok");
          }
        }
      } catch (Exception e) {
      }
    }
  };

  /**
   * Called once from onCreate; when offline it shows the same network alert as the save path and
   * sends no request.
   */
  private void getUserDevices() {
    if (WebInterface.isOnline(this)) {
      try {
        GetUserDeviceProcess getUserDeviceProcess =
            new GetUserDeviceProcess(SettingsActivity.this, devicesHandler);
        getUserDeviceProcess.execute();
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      Utils.showAlert(SettingsActivity.this, "Network",
          "Network not available.", "OK");
    }
  }
}
