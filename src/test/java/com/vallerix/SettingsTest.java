/*
 * Robolectric tests for the settings part of the dashboard and for the two standalone settings
 * screens, each run against the server the base class provides. A helper opens settings from the
 * dashboard header, and the tests then drive the real views: editing and saving the profile,
 * changing the photo by camera or gallery, choosing the lyrics language, contacting support by
 * mail, and logging out registered devices. takePhoto plays the camera by writing a JPEG through
 * the URI the app hands out, and the nested Gallery provider plays the device gallery. The test
 * sets Gallery's static fields before delivering a gallery result. sharedStorage runs before every
 * test, so pictures always land in one known folder.
 */
package com.vallerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.vallerix.bean.ProfileBean;
import com.vallerix.bll.ProfileBll;
import com.vallerix.ui.Dashboard;
import com.vallerix.ui.SelectLoginMethod;
import com.vallerix.ui.fragments.BhajansFragment;
import com.vallerix.utils.Const;
import com.vallerix.utils.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends ServerTest {

    /**
     * The Robolectric application; its content resolver, preferences and granted permissions are
     * what the app under test sees.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by settings() and by the devices test. editAndSave and choosePhoto read it, so they
     * need one of those to have run first.
     */
    private Dashboard dashboard;

    // A device's shared storage: one folder, the same while the app runs, with the pictures folder in it
    @Before
    public void sharedStorage() {
        // An absolute path under the build folder, so it does not depend on the working directory
        // of a single test method.
        Path storage = new File("target/shared-storage").getAbsoluteFile().toPath();
        // The storage root and the public-directory root both point at the same folder, so the
        // pictures folder resolves inside it.
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        // Const.APP_PICTURE_HOME is a static field, so it is set again before every test. It is
        // read only after the two shadow calls above, so it points into the shared folder.
        Const.APP_PICTURE_HOME = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
    }

    /**
     * Opens settings for the signed-in user. The header is clicked only once BhajansFragment
     * reports that its track load is done. The alert dialogs recorded so far are cleared first, so
     * later lookups of the latest dialog, and waitForAlert, see only what settings shows.
     */
    private Dashboard settings() {
        dashboard = signedInDashboard();
        waitFor(() -> !BhajansFragment.TrackDataLoadFlag);
        ShadowAlertDialog.reset();
        dashboard.findViewById(R.id.RL_Home_header_settings).performClick();
        idle();
        return dashboard;
    }

    private ProfileBean profile() {
        // A new ProfileBll on each call, so each poll in waitFor reads the current stored row.
        // get(0) throws if no profile is stored for the user id.
        return new ProfileBll(app).selectAllProfile(Prefs.getValue(app, "Pref_UserId", "0")).get(0);
    }

    /**
     * EditText and Switch are both TextViews, so the same cast reads edit fields as well as
     * labels.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    // HomeFragment's Edit, then Done
    private void editAndSave(Runnable changes) {
        // The first click on txtEdit switches the profile to editing. The second click, after the
        // changes, is Done and starts the save. idle() after each click runs the work the click
        // posted.
        dashboard.findViewById(R.id.txtEdit).performClick();
        idle();
        changes.run();
        dashboard.findViewById(R.id.txtEdit).performClick();
        idle();
    }

    /**
     * Creates the missing folders first, then writes an 8 by 8 JPEG. It returns the file so the
     * caller can pass its path on.
     */
    private static File photo(File file) throws Exception {
        file.getParentFile().mkdirs();
        photo(new FileOutputStream(file), 8);
        return file;
    }

    /**
     * size is both the width and the height of the bitmap, so shownPhotoWidth can tell pictures
     * apart by size: 8 for the camera and the first gallery pick, 6 for a pick read without a
     * path. The try block closes the stream even when compress fails.
     */
    private static void photo(OutputStream out, int size) throws Exception {
        try (OutputStream photo = out) {
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        }
    }

    // The camera, another app, writes the picture through the URI it is handed; a device routes that to the app's FileProvider
    private void takePhoto(Intent camera, int size) throws Exception {

        // The app must hand the camera a content URI. A file URI would fail the assertion here.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // FileProvider refuses a provider info that does not grant URI permissions, so
        // grantUriPermissions is set before the provider is created under the app's authority.
        ProviderInfo info = new ProviderInfo();
        info.authority = BuildConfig.APPLICATION_ID + ".fileprovider";
        info.grantUriPermissions = true;
        Robolectric.buildContentProvider(FileProvider.class).create(info);
        // Writes the JPEG through the content resolver into the file behind the URI, as the camera
        // app would.
        photo(app.getContentResolver().openOutputStream(output), size);
    }

    /**
     * Reads the width of the bitmap in the photo view. It throws if the view holds no drawable or
     * a drawable that is not a BitmapDrawable.
     */
    private static int shownPhotoWidth(Activity screen) {
        android.graphics.drawable.Drawable shown = ((android.widget.ImageView) screen.findViewById(R.id.img_settings_Photo)).getDrawable();
        return ((android.graphics.drawable.BitmapDrawable) shown).getBitmap().getWidth();
    }

    @Test
    public void theProfileIsShownEditedAndSavedWithTheServer() {
        // The expected name, email, mobile switch state and version come from the profile and the
        // data the server holds for the signed-in user.
        settings();
        assertEquals("Mira Shah", text(dashboard, R.id.edt_setting_firstName));
        assertEquals("mira@example.org", text(dashboard, R.id.txt_setting_email));
        assertTrue(((Switch) dashboard.findViewById(R.id.switch_settings_mobile)).isChecked());
        assertEquals("3.9", text(dashboard, R.id.txtVersionValue));

        // Types a two-word name and toggles the mobile-notification switch, which starts out
        // checked, then saves.
        editAndSave(() -> {
            ((EditText) dashboard.findViewById(R.id.edt_setting_firstName)).setText("Mira Patel");
            dashboard.findViewById(R.id.switch_settings_mobile).performClick();
        });
        // Saving runs in the background, so the test waits for the stored last name. The two-word
        // name has been split into a first name and a last name.
        waitFor(() -> "Patel".equals(profile().lastName));
        assertEquals("Mira", profile().firstName);
        // One click on the checked switch turns push notification to "0".
        assertEquals("0", profile().pushNotification);

        // A name of a single space counts as blank, so the check trims the text rather than
        // testing for an empty string.
        editAndSave(() -> ((EditText) dashboard.findViewById(R.id.edt_setting_firstName)).setText(" "));
        assertEquals("First Name can't be blank!", waitForAlert());
    }

    // The photo's "Choose Photo" dialog: Gallery (positive) or Take Photo (negative)
    private void choosePhoto(int button) {
        // Tapping the photo opens the choice dialog. The latest alert dialog is that dialog.
        // idle() afterwards lets the permission request or the activity start be recorded.
        dashboard.findViewById(R.id.RL_settings_photo).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void aPhotoFromTheCameraOrTheGalleryAsksForPermissionAndIsSaved() throws Exception {
        settings();
        // Enters edit mode before the photo is changed. The click further down is Done, which
        // saves the new photo.
        dashboard.findViewById(R.id.txtEdit).performClick();
        idle();
        choosePhoto(AlertDialog.BUTTON_NEGATIVE);
        // no camera yet: the permissions are asked for
        assertEquals(3, shadowOf(dashboard).getLastRequestedPermission().requestedPermissions.length);
        // Robolectric records a permission request as an activity start with this action, so it is
        // taken off the queue before the camera intent is looked for.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(dashboard).getNextStartedActivity().getAction());

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        // With all three permissions granted, the same choice now starts the camera instead of
        // asking again.
        choosePhoto(AlertDialog.BUTTON_NEGATIVE);
        Intent camera = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        takePhoto(camera, 8);
        // The camera result carries no data, so the app has to read the picture from the URI it
        // handed out.
        shadowOf(dashboard).receiveResult(camera, Activity.RESULT_OK, null);
        dashboard.findViewById(R.id.txtEdit).performClick();
        // The server stores the uploaded photo under the user's id. The first user registered gets
        // id 1, hence /profile/1.jpg.
        waitFor(() -> profile().profileImage.endsWith("/profile/1.jpg"));

        choosePhoto(AlertDialog.BUTTON_POSITIVE);
        Intent gallery = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        Robolectric.setupContentProvider(Gallery.class, "media");
        // With a file path set, the query returns that path in the DATA column.
        Gallery.picked = photo(new File(app.getCacheDir(), "picked.jpg")).getPath();
        shadowOf(dashboard).receiveResult(gallery, Activity.RESULT_OK, Gallery.PICKED);
        // the picked image is shown
        assertEquals(8, shownPhotoWidth(dashboard));

        // a gallery that gives no file path: the image itself is read
        choosePhoto(AlertDialog.BUTTON_POSITIVE);
        // The second pick gives a 6-pixel image with no path, so a width of 6 shows that the app
        // read the stream itself and did not reuse the earlier file.
        pickWithNoPath(dashboard, shadowOf(dashboard).getNextStartedActivity(), 6);
        assertEquals(6, shownPhotoWidth(dashboard));
    }

    /**
     * Clearing picked makes the gallery's query return a row whose DATA is null. image then
     * becomes the only source, served through openFile.
     */
    private void pickWithNoPath(Activity screen, Intent gallery, int size) throws Exception {
        Gallery.picked = null;
        Gallery.image = new File(app.getCacheDir(), "cloud.jpg");
        photo(new FileOutputStream(Gallery.image), size);
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, Gallery.PICKED);
    }

    @Test
    public void bothProfileScreensRefuseABlankNameAndTakeOrPickAPhoto() throws Exception {
        settings();
        // Granted before the loop, so on both screens Take Photo starts the camera straight away.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        Robolectric.setupContentProvider(Gallery.class, "media");
        // Two activities with the same simple name in different packages, driven through the same
        // view ids.
        for (Class<? extends Activity> screen : new Class[]{com.vallerix.ui.SettingsActivity.class,
                com.vallerix.ui.fragments.SettingsActivity.class}) {
            // The controller is kept so the screen can be recreated while the camera is open.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            Activity settings = controller.get();
            settings.findViewById(R.id.txt_setting_header_edit).performClick();
            ((EditText) settings.findViewById(R.id.edt_setting_firstName)).setText(" ");
            settings.findViewById(R.id.ll_setting_header_editDone).performClick();
            assertEquals("First Name can't be blank!", waitForAlert());

            // Take Photo, and the screen is made again while the camera is open
            settings.findViewById(R.id.RL_settings_photo).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            idle();
            // The request code is taken from the intent started for a result, because the result
            // must be delivered with that code to the recreated screen.
            ShadowActivity.IntentForResult camera = shadowOf(settings).getNextStartedActivityForResult();
            takePhoto(camera.intent, 8);
            // Recreating the activity replaces the instance. The photo only appears if the screen
            // kept the camera's target across recreation.
            settings = controller.recreate().get();
            // The result goes to the new instance with the original request code.
            shadowOf(settings).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
            assertEquals(8, shownPhotoWidth(settings));

            settings.findViewById(R.id.RL_settings_photo).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            pickWithNoPath(settings, shadowOf(settings).getNextStartedActivity(), 6);
            assertEquals(6, shownPhotoWidth(settings));
        }
    }

    // The device's photo gallery: one picked image, with its file's path or, as some galleries do, without it
    public static class Gallery extends ContentProvider {
        /**
         * One fixed content URI under the "media" authority. Every query and openFile ignores
         * which URI was asked for.
         */
        static final Intent PICKED = new Intent().setData(Uri.parse("content://media/external/images/media/1"));
        /**
         * Static so that the test can set it while Robolectric creates the provider instance. null
         * makes the DATA column empty.
         */
        static String picked;
        /**
         * The file that openFile serves read-only. It must be set before a pick without a path is
         * delivered.
         */
        static File image;

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Ignores the URI and the mode and always opens image read-only.
            return ParcelFileDescriptor.open(image, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // A single-row cursor with only the DATA column, whatever projection or selection was
            // asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{picked});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void theLyricsLanguageIsStoredAndShownAndContactUsOpensTheMail() {
        settings();
        // clickOnItem(2) picks the third entry of the language list.
        dashboard.findViewById(R.id.linearChangeLanguage).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // The chosen index is stored as text, "2", and the label shows that language's name.
        assertEquals("2", Prefs.getValue(app, "Pref_Lyrics_Language", "0"));
        assertEquals("Hindi", text(dashboard, R.id.languageText));

        dashboard.findViewById(R.id.txtContactUS).performClick();
        // Contact us starts a chooser. The mail intent is wrapped in its EXTRA_INTENT.
        Intent chooser = shadowOf(dashboard).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // In the encoded mailto URI the @ of the address appears as %40, so the prefix is compared
        // in encoded form.
        assertTrue(mail.getData().toString().startsWith("mailto:contact%40support.example"));
        // The body is checked after decoding, because the version text sits encoded inside the
        // URI.
        assertTrue(Uri.decode(mail.getData().toString()).contains("App Version: 3.9"));
    }

    @Test
    public void registeredDevicesListsThemAndLogsOneOut() {
        // The first sign-in uses the default device id and name in Const.
        register("mira@example.org", "secret1");
        waitForStarted(signIn("mira@example.org", "secret1"), Dashboard.class);
        // Const holds the device id and name that the app sends at sign-in. Changing them makes
        // the second sign-in count as a second device for the same user.
        Const.UNIQUE_DEVICE_ID = "device-2";
        Const.DEVICE_NAME = "Phone 2";
        dashboard = Robolectric.buildActivity(Dashboard.class,
                waitForStarted(signIn("mira@example.org", "secret1"), Dashboard.class)).setup().get();
        waitFor(() -> !BhajansFragment.TrackDataLoadFlag);
        dashboard.findViewById(R.id.RL_Home_header_settings).performClick();
        idle();
        dashboard.findViewById(R.id.linearRegisteredDevices).performClick();
        // A one-element array, because a lambda cannot assign a local variable but can store into
        // an array slot.
        LinearLayout[] devices = new LinearLayout[1];
        // Waits until the list view exists and holds both signed-in devices, since the list
        // arrives from the server asynchronously.
        waitFor(() -> (devices[0] = dashboard.findViewById(R.id.ll_deregister_devices)) != null && devices[0].getChildCount() == 2);
        // The first row is the first device signed in. The server lists devices in sign-in order.
        assertEquals("Android(Phone 1)", ((TextView) devices[0].getChildAt(0).findViewById(R.id.txtDeviceName)).getText().toString());

        // the other phone: it is logged out and the list closes
        devices[0].getChildAt(0).findViewById(R.id.linearDevice).performClick();
        // Logging the other device out closes the list, so its view disappears.
        waitFor(() -> dashboard.findViewById(R.id.ll_deregister_devices) == null);
        dashboard.findViewById(R.id.linearRegisteredDevices).performClick();
        // After reopening, only this phone is left in the list.
        waitFor(() -> (devices[0] = dashboard.findViewById(R.id.ll_deregister_devices)) != null && devices[0].getChildCount() == 1);

        // this phone: the user is signed out
        devices[0].getChildAt(0).findViewById(R.id.linearDevice).performClick();
        // Logging out its own device sends the app back to the sign-in choice and resets the
        // stored user id to "0".
        waitForStarted(dashboard, SelectLoginMethod.class);
        assertEquals("0", Prefs.getValue(app, "Pref_UserId", ""));
    }

    @Test
    public void bothProfileScreensShowAndSaveTheProfile() {
        settings();
        for (Class<? extends Activity> screen : new Class[]{com.vallerix.ui.SettingsActivity.class,
                com.vallerix.ui.fragments.SettingsActivity.class}) {
            Activity settings = Robolectric.buildActivity(screen).setup().get();
            assertEquals("mira@example.org", text(settings, R.id.txt_setting_email));
            settings.findViewById(R.id.txt_setting_header_edit).performClick();
            ((EditText) settings.findViewById(R.id.edt_setting_firstName)).setText("Ravi");
            ((EditText) settings.findViewById(R.id.edt_setting_lastName)).setText(screen.getSimpleName() + screen.getPackage().getName().length());
            settings.findViewById(R.id.ll_setting_header_editDone).performClick();
            // Built again as a separate effectively final local so that the lambda can use it.
            String lastName = screen.getSimpleName() + screen.getPackage().getName().length();
            waitFor(() -> lastName.equals(profile().lastName));
            assertEquals("Ravi", profile().firstName);
        }
    }
}
