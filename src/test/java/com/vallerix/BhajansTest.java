/*
 * Checks the track catalogue sync and the Bhajans screens built on it: the album picker and grid,
 * the list of all tracks, the broadcast popup, downloads and the update alert. Most tests start
 * from synced(), which waits until the static BhajansFragment.TrackDataLoadFlag turns false after
 * the first load. Downloads are checked through the bytes written to the cache folder, the rows'
 * download markers and the downloaded count. A nested shadow makes a ResultReceiver built with a
 * handler deliver through that handler, as on a device.
 */
package com.vallerix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.vallerix.services.DownloadService;
import com.vallerix.ui.Dashboard;
import com.vallerix.ui.SelectLoginMethod;
import com.vallerix.ui.TracksPlayerInfoActivity;
import com.vallerix.ui.fragments.BhajansFragment;
import com.vallerix.utils.Prefs;
import com.wefika.horizontalpicker.HorizontalPicker;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BhajansTest extends ServerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns a signed-in Dashboard once its first catalogue load has ended, which the static load
     * flag turning false marks.
     */
    private Dashboard synced() {
        Dashboard dashboard = signedInDashboard();
        waitFor(() -> !BhajansFragment.TrackDataLoadFlag);
        return dashboard;
    }

    @Test
    public void syncStoresTheCatalogueAndASecondSyncGetsOnlyWhatChanged() throws Exception {
        Dashboard dashboard = synced();
        // The first sync stores all three tracks and records the sync date "2" that the server
        // returned.
        assertEquals(3, storedTracks().size());
        assertEquals("2", Prefs.getValue(app, "Pref_New_TrackSyncDate", "0"));

        // The flag is set by hand before the header tap, so the wait below lasts until the new
        // load ends. Left false, the wait would return at once on the old value.
        BhajansFragment.TrackDataLoadFlag = true;
        dashboard.findViewById(R.id.RL_Home_header_bhajan).performClick();
        waitFor(() -> !BhajansFragment.TrackDataLoadFlag);
        // The raw JSON of the second sync is kept in prefs. Its empty trackData shows nothing
        // changed, and the three stored tracks remain.
        assertEquals(0, new JSONObject(Prefs.getValue(app, "Pref_TRACK_ALL_json", "")).getJSONArray("trackData").length());
        assertEquals(3, storedTracks().size());
    }

    @Test
    public void aStaleSessionLogsOut() {
        register("mira@example.org", "secret1");
        waitForStarted(signIn("mira@example.org", "secret1"), Dashboard.class);
        // A session the server does not know. The new Dashboard built with it goes back to the
        // login choice and resets the stored user id to "0".
        Prefs.setValue(app, "Pref_Session", "stale");
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        waitForStarted(dashboard, SelectLoginMethod.class);
        assertEquals("0", Prefs.getValue(app, "Pref_UserId", ""));
    }

    @Test
    public void theYearPickerListsTheAlbumsAndASwipeShowsTheNext() {
        Dashboard dashboard = synced();
        HorizontalPicker picker = dashboard.findViewById(R.id.picker);
        // The picker lists the two album groups from the catalogue. The first, selected at start,
        // has one album in the grid.
        assertArrayEquals(new CharSequence[]{"Kirtan Mala", "Prabhatiya"}, picker.getValues());
        RecyclerView grid = dashboard.findViewById(R.id.gridAlbums);
        assertEquals(1, grid.getAdapter().getItemCount());
        // a fling leftwards over the album grid
        swipeLeft(grid);
        // The swipe over the grid selects the picker's next entry and refills the grid with that
        // entry's two albums.
        assertEquals(1, picker.getSelectedItem());
        assertEquals(2, grid.getAdapter().getItemCount());
    }

    @Test
    public void allTracksListsEveryTrackLatestOrAToZ() {
        RecyclerView list = allTracks(synced());
        // All tracks appear newest first. The filter on the list's parent switches the same list
        // to A to Z.
        assertArrayEquals(new String[]{"Mangal Aarti", "Jay Jagdish Hare", "Bhaj Govindam"}, titles(list));
        ((View) list.getParent()).findViewById(R.id.linearFilter).performClick();
        assertArrayEquals(new String[]{"Bhaj Govindam", "Jay Jagdish Hare", "Mangal Aarti"}, titles(list));
    }

    @Test
    public void aBroadcastShowsThePopupUntilClosed() {
        synced();
        // The last dialog the app showed after the sync is the broadcast popup. Its close button
        // dismisses it.
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        popup.findViewById(R.id.btn_Close).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void aFreeTrackDownloadsOverHttpsIntoTheCache() throws Exception {
        Dashboard dashboard = synced();
        download(dashboard, "Mangal Aarti");
        // The cached copy must match the served file byte for byte, under the cache's "akshar"
        // folder.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/track1.mp3").toPath()),
                Files.readAllBytes(new File(app.getCacheDir(), "akshar/track1.mp3").toPath()));
        RecyclerView list = dashboard.findViewById(R.id.recyclerView_tracks);
        titles(list);
        // The row's done marker is visible once the track is stored as downloaded.
        assertEquals(View.VISIBLE, row(list, "Mangal Aarti").findViewById(R.id.img_track_row_download_done).getVisibility());
    }

    // The device's part: a result receiver with a handler hands each result on through it, on the main thread
    @Implements(ResultReceiver.class)
    public static class ShadowHandlerResultReceiver {
        /**
         * The receiver being shadowed. Its private handler and its onReceiveResult are reached
         * through it by reflection.
         */
        @RealObject
        private ResultReceiver real;

        @Implementation
        protected void send(int resultCode, Bundle resultData) {
            // mHandler is the handler the receiver was made with, or null if it was made without
            // one.
            Handler handler = ReflectionHelpers.getField(real, "mHandler");
            Runnable deliver = () -> ReflectionHelpers.callInstanceMethod(real, "onReceiveResult",
                    ClassParameter.from(int.class, resultCode), ClassParameter.from(Bundle.class, resultData));
            // Without a handler the result is delivered at once on the calling thread. With one it
            // is posted, so it runs when the test idles that handler's looper.
            if (handler == null) deliver.run();
            else handler.post(deliver);
        }
    }

    /**
     * The shadow is installed only for this test, so results sent by the download service reach a
     * receiver with a handler through that handler.
     */
    @Test
    @Config(shadows = ShadowHandlerResultReceiver.class)
    public void aTrackDownloadedFromTheAlbumGridLeavesTheListOfAllTracksAsItWas() {
        Dashboard dashboard = synced();
        RecyclerView grid = dashboard.findViewById(R.id.gridAlbums);
        // Prabhatiya: Mangal Aarti, Bhaj Govindam
        swipeLeft(grid);
        // Reset so the next getLatestAlertDialog returns the confirmation this tap shows, not the
        // broadcast popup or an earlier dialog.
        ShadowAlertDialog.reset();
        // Row 1 of this album is Bhaj Govindam, as the comment above lists.
        row(grid, 1).findViewById(R.id.Rl_track_row).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the confirmation start the service. Robolectric does not run started
        // services itself, so the test builds and starts it with the intent that was sent.
        idle();
        DownloadService service = Robolectric.buildService(DownloadService.class, startedService(DownloadService.class)).create().startCommand(0, 1).get();
        // The wait ends only when the track is stored as downloaded and the service has stopped
        // itself, so no result is still on its way when the list is read.
        waitFor(() -> downloaded("Bhaj Govindam") == 1 && shadowOf(service).isStoppedBySelf());
        // The all-tracks list keeps its three entries in their order after a download made from
        // the album grid.
        assertArrayEquals(new String[]{"Mangal Aarti", "Jay Jagdish Hare", "Bhaj Govindam"}, titles(allTracks(dashboard)));
    }

    @Test
    public void aFailedDownloadLeavesTheTrackDownloadable() {
        // The download intent is taken without starting the service, so the server can be stopped
        // first and the download made to fail.
        Intent download = confirmDownload(synced(), "Mangal Aarti");
        server.stop();
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        // After the failure the track must report a downloaded count of 0.
        waitFor(() -> downloaded("Mangal Aarti") == 0);
    }

    @Test
    public void aPaidUnboughtTrackOpensTrackInfo() {
        Dashboard dashboard = synced();
        RecyclerView list = allTracks(dashboard);
        titles(list);
        // A paid track not yet bought opens its info screen on a tap, not the player.
        row(list, "Jay Jagdish Hare").performClick();
        assertEquals(TracksPlayerInfoActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anotherAppVersionOnTheServerShowsTheUpdateAlert() {
        // The catalogue is changed before the sync, so the app version the server reports differs
        // from the app's own.
        server.catalogue().addProperty("appVersion", "4.0");
        RecyclerView list = allTracks(synced());
        titles(list);
        // Reset so waitForAlert reads the alert from this tap only.
        ShadowAlertDialog.reset();
        row(list, "Mangal Aarti").performClick();
        // With the versions differing, tapping a free track shows the update alert instead of
        // downloading it.
        assertEquals("Your app needs to be updated to continue listening to new bhajans", waitForAlert());
    }
}
