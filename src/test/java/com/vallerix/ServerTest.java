/*
 * Base class for tests that run the app's screens against a server started on a free port for each
 * test and stopped after it. Before each test, the server's address goes into a system property,
 * and fixed device values and the sync flag go into static fields the app reads. The helpers
 * register and sign in through the real screens, find and lay out list rows, and download a track
 * through the download service. Server replies arrive off the main thread, so waitFor alternates
 * running the main looper with real sleeps until a condition holds. Robolectric's queues of
 * started activities and services are consumed as they are read, so helpers must be called in the
 * order the app starts things.
 */
package com.vallerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.firebase.provider.FirebaseInitProvider;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallerix.bean.TrackBean;
import com.vallerix.bll.TrackAllBll;
import com.vallerix.services.DownloadService;
import android.widget.EditText;

import com.vallerix.ui.Dashboard;
import com.vallerix.ui.Login;
import com.vallerix.ui.Register;
import com.vallerix.ui.SelectLoginMethod;
import com.vallerix.ui.fragments.BhajansFragment;
import com.vallerix.utils.Const;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import server.ApiServer;

// Runs the app against the server stand-in in stubs/server, started for each test
public abstract class ServerTest {

    /**
     * Set anew in startServer and stopped in stopServer, so each test gets its own server.
     */
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, and url() gives the address with the chosen
        // port.
        server = ApiServer.start(0, new File("target/stub-server/keystore.jks"), "changeit");
        // Set before any screen is built and cleared in stopServer, so a later test never sees an
        // old port.
        System.setProperty("vallerix.server", server.url());
        // the host's part: a device starts the manifest's content providers
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.vallerix.firebaseinitprovider");
        // no advertising-id service here: Facebook's SDK is refused at once instead of waiting for it
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // Fixed device values, so each test registers and signs in from the same device.
        Const.UNIQUE_DEVICE_ID = "device-1";
        Const.DEVICE_NAME = "Phone 1";
        // a new process: the first Bhajans tab syncs
        BhajansFragment.TrackDataLoadFlag = true;
    }

    @After
    public void stopServer() {
        // Cleared before stopping, so nothing left in this JVM can reach the stopped server's
        // address.
        System.clearProperty("vallerix.server");
        server.stop();
    }

    protected static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    // The sign-in choice; Google Play services' "not supported" dialog, which a device with them doesn't show, is passed over
    protected static SelectLoginMethod selectLoginMethod() {
        // setup() runs create, start and resume; idling lets the unsupported dialog appear so that
        // reset can drop it.
        SelectLoginMethod select = Robolectric.buildActivity(SelectLoginMethod.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowAlertDialog.reset();
        return select;
    }

    /**
     * Clicks submit but does not wait for the reply; the separate confirm value lets a caller try
     * mismatched passwords.
     */
    protected Register registerScreen(String first, String email, String password, String confirm) {
        SelectLoginMethod select = selectLoginMethod();
        select.findViewById(R.id.txt_login_register).performClick();
        // The click only queues the intent; the Register screen is built from it.
        Register register = Robolectric.buildActivity(Register.class, waitForStarted(select, Register.class)).setup().get();
        type(register, R.id.edt_reg_firstName, first);
        type(register, R.id.edt_reg_LastName, "Shah");
        type(register, R.id.edt_reg_email, email);
        type(register, R.id.edt_reg_password, password);
        type(register, R.id.edt_reg_conPassword, confirm);
        // the field typed in last has the focus
        shadowOf(register).setCurrentFocus(register.findViewById(R.id.edt_reg_conPassword));
        register.findViewById(R.id.btn_reg_submit).performClick();
        return register;
    }

    /**
     * Waits for the reply dialog, acknowledges it with the neutral button, then waits for the
     * Login screen to be started.
     */
    protected void register(String email, String password) {
        Register register = registerScreen("Mira", email, password, password);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitForStarted(register, Login.class);
        // Clears that dialog, so the next getLatestAlertDialog sees only later ones.
        ShadowAlertDialog.reset();
    }

    /**
     * Returns the Login screen right after submitting; the caller waits for what it starts.
     */
    protected Login signIn(String email, String password) {
        SelectLoginMethod select = selectLoginMethod();
        select.findViewById(R.id.img_login_loginwithEmail).performClick();
        Login login = Robolectric.buildActivity(Login.class, waitForStarted(select, Login.class)).setup().get();
        type(login, R.id.edt_login_email, email);
        type(login, R.id.edt_login_password, password);
        login.findViewById(R.id.btn_login_submit).performClick();
        return login;
    }

    // A user registered and signed in through the app's screens, on the Dashboard
    protected Dashboard signedInDashboard() {
        register("mira@example.org", "secret1");
        // Signing in starts the Dashboard; that intent is built into the activity the tests use.
        Intent dashboard = waitForStarted(signIn("mira@example.org", "secret1"), Dashboard.class);
        return Robolectric.buildActivity(Dashboard.class, dashboard).setup().get();
    }

    protected ArrayList<TrackBean> storedTracks() {
        // Tracks as stored on the device, read back through the Bll.
        return new TrackAllBll(RuntimeEnvironment.getApplication()).selectAllTracks();
    }

    /**
     * Reads every adapter item, not just the visible ones, because row() scrolls to each position;
     * callers also use it to get every row bound.
     */
    protected static String[] titles(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        String[] titles = new String[list.getAdapter().getItemCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = ((TextView) row(list, i).findViewById(R.id.txt_track_row_title)).getText().toString();
        }
        return titles;
    }

    protected static View row(RecyclerView list, int position) {
        // Scrolling only requests a layout; the idle and the forced measure and layout below make
        // the holder for this position exist.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        if (list.isLayoutRequested()) {
            // the next frame's layout pass
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        }
        // Holds only once the position is laid out; otherwise the lookup returns null.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static RecyclerView allTracks(Dashboard dashboard) {
        // The albums header shows the list of all tracks.
        dashboard.findViewById(R.id.linearAlbums_header).performClick();
        return dashboard.findViewById(R.id.recyclerView_tracks);
    }

    /**
     * Returns the first row whose title matches exactly, and fails if no row matches.
     */
    protected static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (((TextView) row.findViewById(R.id.txt_track_row_title)).getText().toString().equals(title)) return row;
        }
        throw new AssertionError("no row " + title);
    }

    protected Intent confirmDownload(Dashboard dashboard, String title) {
        // Cleared so that the latest dialog after the click is the download confirmation.
        ShadowAlertDialog.reset();
        RecyclerView list = allTracks(dashboard);
        titles(list);
        row(list, title).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The row shows its download progress once the download is confirmed.
        assertEquals(View.VISIBLE, row(list, title).findViewById(R.id.progress_track_row_downloadStart).getVisibility());
        // Robolectric only records the service start, so the intent is returned for download() to
        // run.
        return startedService(DownloadService.class);
    }

    // The next start of this service that the app asked for, passing over other services' starts
    protected static Intent startedService(Class<?> service) {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Skips starts with no component and starts of other classes, consuming them from the
        // queue.
        while (started.getComponent() == null || !started.getComponent().getClassName().equals(service.getName())) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        return started;
    }

    protected int downloaded(String title) {
        // isDownloaded is an int; download() waits for it to be 1.
        for (TrackBean track : storedTracks()) if (track.title.equals(title)) return track.isDownloaded;
        throw new AssertionError("no track " + title);
    }

    // A track downloaded through the app; the host starts the download service, which stops when it is done
    protected void download(Dashboard dashboard, String title) {
        // Runs onStartCommand with flags 0 and start id 1, as the system would after the start
        // request.
        DownloadService service = Robolectric.buildService(DownloadService.class, confirmDownload(dashboard, title)).create().startCommand(0, 1).get();
        waitFor(() -> downloaded(title) == 1 && shadowOf(service).isStoppedBySelf());
    }

    protected static void idle() {
        // Runs tasks posted on the main looper, including delayed ones due within 50 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    // A list laid out as on a tall screen, every row in place
    protected static RecyclerView laidOut(RecyclerView list) {
        // At 320 by 2000 pixels the short lists in these tests fit whole, so getChildAt(i) is the
        // row at position i.
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 2000);
        return list;
    }

    // A finger drawn leftwards across a row
    protected static void swipeLeft(View row) {
        // From x 300 to 20, a 280-pixel drag.
        swipe(row, 300, 20);
    }

    protected static void swipe(View row, float from, float to) {
        long t = SystemClock.uptimeMillis();
        // One gesture sharing a single down time: down at from, a move to the midpoint 30 ms
        // later, and up at to after 60 ms, all at y 10; for 300 to 20 the move lands at 160.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, (from + to) / 2, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, to, 10, 0));
    }

    // Runs the main looper until the app's requests have come back and the condition holds
    protected static void waitFor(BooleanSupplier condition) {
        // A 15-second real-time limit; each round runs 20 ms of looper time, then sleeps 20 ms so
        // that server replies on other threads can arrive.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    protected static String waitForAlert() {
        // Waits for a dialog that is showing, not just created, and dismisses it so the screen
        // underneath can be used again.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.dismiss();
        return shadowOf(dialog).getMessage().toString();
    }

    protected static Intent waitForStarted(Activity activity, Class<? extends Activity> screen) {
        // A one-element array because the lambda can only capture effectively final locals.
        Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Other screens' intents are consumed and dropped, so a later call cannot see them.
            while (next != null && !next.getComponent().getClassName().equals(screen.getName())) {
                next = shadowOf(activity).getNextStartedActivity();
            }
            started[0] = next;
            return next != null;
        });
        return started[0];
    }
}
