/*
 * Tests parts of the app beside the main Bhajans screens: push messages, the notification list,
 * the paged news feed, the theme download, the move of the old track folder into the cache, and
 * TracksAdapter's taps. Each test builds the part it needs, drives it through Robolectric's
 * shadows and reads the result back from prefs, the database, the cache folder or the views. Tests
 * that open a fragment on the Dashboard first wait for the static
 * BhajansFragment.TrackDataLoadFlag to turn false, so the catalogue is stored before they start.
 */
package com.vallerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.vallerix.FirebaseUtils.MyFirebaseMessagingService;
import com.vallerix.adapter.TracksAdapter;
import com.vallerix.bean.NotificationBean;
import com.vallerix.bean.TrackBean;
import com.vallerix.bll.NotificationBll;
import com.vallerix.bll.TrackAllBll;
import com.vallerix.player.utils.PlayerConstants;
import com.vallerix.process.TEMPTrackMoveAsynTask;
import com.vallerix.process.ThemeProcess;
import com.vallerix.services.DownloadService;
import com.vallerix.uc.SwipeLayout.SwipeRevealLayout;
import com.vallerix.ui.Dashboard;
import com.vallerix.ui.Login;
import com.vallerix.ui.TracksPlayerActivity;
import com.vallerix.ui.TracksPlayerInfoActivity;
import com.vallerix.ui.fragments.BhajansFragment;
import com.vallerix.ui.fragments.NewsFeedFragment;
import com.vallerix.ui.fragments.NotificationListFragment;
import com.vallerix.utils.Const;
import com.vallerix.utils.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import android.Manifest;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

@RunWith(RobolectricTestRunner.class)
public class PartsTest extends ServerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Wraps a JSON string as the "data" field of a RemoteMessage, the shape the messaging service
     * is handed below.
     */
    private static RemoteMessage push(String data) {
        return new RemoteMessage(Collections.singletonMap("data", data));
    }

    /**
     * Notifications stored for the user id in prefs. A null result from the database becomes an
     * empty list, so size() can be asserted at zero as well.
     */
    private ArrayList<NotificationBean> stored() {
        ArrayList<NotificationBean> stored = new NotificationBll(app).selectAllNotification(Prefs.getValue(app, "Pref_UserId", "0"));
        return stored == null ? new ArrayList<>() : stored;
    }

    @Test
    public void aPushMessageIsStoredOnceAndShownAsANotificationThatOpensDashboard() throws Exception {
        // No sign-in happens here, so a user id is set by hand. Stored notifications are selected
        // by user id.
        Prefs.setValue(app, "Pref_UserId", "1");
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        String message = "{\"timestamp\":\"1733950000\",\"extra\":{\"title\":\"Guru's Satsang\",\"body\":\"Tonight at 8\"}}";
        service.onMessageReceived(push(message));
        // The same message is received twice, then a third message that has a timestamp but no
        // extra.
        service.onMessageReceived(push(message));
        service.onMessageReceived(push("{\"timestamp\":\"1\"}"));

        // Three messages give one stored row but two notifications shown.
        assertEquals(1, stored().size());
        assertEquals("Guru's Satsang", stored().get(0).title);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Guru's Satsang", shadowOf(shown).getContentTitle().toString());
        // getSavedIntent returns the Intent the PendingIntent wraps. Its component is the screen a
        // tap opens.
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(Dashboard.class.getName(), opens.getComponent().getClassName());
        // each notification opens Dashboard, one tapped after another
        shown.contentIntent.send();
        shadowOf(manager).getAllNotifications().get(1).contentIntent.send();
        // The PendingIntent was created immutable.
        assertTrue(shadowOf(shown.contentIntent).isImmutable());
    }

    /**
     * Finds the bound row titled Satsang. Its position among the rows from the server is not
     * relied on.
     */
    private static SwipeRevealLayout satsang(RecyclerView rows) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i).findViewById(R.id.txt_noti_row_title)).getText().toString().equals("Satsang")) {
                return (SwipeRevealLayout) rows.getChildAt(i);
            }
        }
        // The test fails when no bound row carries that title.
        throw new AssertionError("no row Satsang");
    }

    @Test
    public void theNotificationListShowsStoredAndServerNotificationsAndASwipeDeletesOne() {
        Dashboard dashboard = signedInDashboard();
        waitFor(() -> !BhajansFragment.TrackDataLoadFlag);
        // One push is stored before the list opens.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(
                push("{\"timestamp\":\"1733950000\",\"extra\":{\"title\":\"Satsang\",\"body\":\"Tonight at 8\"}}"));
        NotificationListFragment list = new NotificationListFragment();
        dashboard.getSupportFragmentManager().beginTransaction().replace(R.id.fl_home_container, list).commitNow();
        // The database reaches three rows: the pushed one and two more that the list's server
        // request stores.
        waitFor(() -> stored().size() == 3);
        // laidOut makes the RecyclerView bind its rows, so getChildCount and the row lookups below
        // see them.
        RecyclerView rows = laidOut(list.getView().findViewById(R.id.recyclerView_notification));
        assertEquals(3, rows.getChildCount());
        SwipeRevealLayout row = satsang(rows);

        String date = ((TextView) row.findViewById(R.id.txt_noti_row_date)).getText().toString();
        // The day depends on the time zone the test runs in, so the pattern allows either of two.
        // It also pins the format: day and year joined by a comma with no space, then a 12-hour
        // time.
        assertTrue(date, date.matches("Dec 1[12],2024 - \\d\\d:\\d\\d [AP]M"));

        // A left swipe opens the row and reveals its delete layout.
        swipeLeft(row);
        assertTrue(row.isOpened());
        // swiped back, the row stays closed when it is bound again
        swipe(row, 20, 300);
        // Every row is bound again. The Satsang row is looked up again, since rebinding may give
        // it another view.
        rows.getAdapter().notifyDataSetChanged();
        row = satsang(laidOut(rows));
        assertFalse(row.isOpened());
        swipeLeft(row);
        // Tapping the revealed delete removes Satsang from the database and leaves the other two.
        row.findViewById(R.id.delete_notification_layout).performClick();
        assertEquals(2, stored().size());
        for (NotificationBean left : stored()) assertTrue(!left.title.equals("Satsang"));
    }

    @Test
    public void theNewsFeedLoadsEachPageAsTheListIsScrolledToItsEndAndOpensAPost() throws Exception {
        Dashboard dashboard = signedInDashboard();
        waitFor(() -> !BhajansFragment.TrackDataLoadFlag);
        // what SplashScreen stores
        Prefs.setValue(app, "NEWS_FEED_URL_NEW", "https://api.instagram.com/v1/users/YOUR_USER_ID/media/recent/?access_token=YOUR_ACCESS_TOKEN");
        // arrayNewsFeed is static and keeps posts from earlier tests, so it is emptied before the
        // fragment loads the first page.
        NewsFeedFragment.arrayNewsFeed.clear();
        NewsFeedFragment feed = new NewsFeedFragment();
        dashboard.getSupportFragmentManager().beginTransaction().replace(R.id.fl_home_container, feed).commitNow();
        RecyclerView posts = feed.getView().findViewById(R.id.recyclerView_newsFeed);
        // The adapter is set only once the first page has arrived.
        waitFor(() -> posts.getAdapter() != null);
        laidOut(posts);
        assertEquals("Satsang 1", ((TextView) posts.getChildAt(0).findViewById(R.id.txt_newsFeed_row_comment)).getText().toString());

        // scrolled to the end while offline: the next scroll online asks again
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The network the shadow reported is kept and then replaced with none, so the device is
        // offline for the scroll below.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        for (int i = 0; i < 10; i++) {
            // a page already on its way comes in
            idle();
            // The sleep gives a page already requested time to arrive before the offline scroll.
            Thread.sleep(30);
        }
        // Up one pixel, then far down, makes the list report a scroll that reaches the end even
        // when it already sits there.
        posts.scrollBy(0, -1);
        posts.scrollBy(0, 100000);
        idle();
        // The saved network is put back. Later scrolls that reach the end request the next page.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // the reader scrolls to the end of the list, and again as each page arrives, up to the last
        waitFor(() -> {
            posts.scrollBy(0, -1);
            posts.scrollBy(0, 100000);
            // Five posts over all pages. Each round scrolls again, because a page is asked for
            // only when a scroll reaches the end.
            return NewsFeedFragment.arrayNewsFeed.size() == 5;
        });
        for (int i = 0; i < 5; i++) {
            // Pages are appended in order with no post repeated, so ids run from post1 to post5.
            assertEquals("post" + (i + 1), NewsFeedFragment.arrayNewsFeed.get(i).id);
        }

        // Tapping a post's image starts an ACTION_VIEW whose URI names the app package checked
        // below.
        posts.getChildAt(0).findViewById(R.id.imgcir_newsFeed_row_img).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getDataString().contains("com.instagram.android"));
    }

    @Test
    public void themeProcessStoresTheThreeBackgroundsAndItsSyncDate() {
        Dashboard dashboard = signedInDashboard();
        Message[] answer = new Message[1];
        // The callback copies the message, since the Handler recycles the original after dispatch.
        // The expression is always true, which marks the message handled.
        new ThemeProcess(dashboard, new Handler(msg -> (answer[0] = Message.obtain(msg)) != null)).execute();
        waitFor(() -> answer[0] != null);
        // The server's theme sync date "3" is stored along with three background URLs. The login
        // and main backgrounds are the same image.
        assertEquals("3", Prefs.getValue(app, "Pref_ThemeSyncDate", "0"));
        assertTrue(Prefs.getValue(app, "Pref_Login_BG_Theme", "").endsWith("/files/album1.png"));
        assertTrue(Prefs.getValue(app, "Pref_Register_BG_Theme", "").endsWith("/files/album2.png"));
        assertTrue(Prefs.getValue(app, "Pref_Main_BG_Theme", "").endsWith("/files/album1.png"));
    }

    @Test
    public void theOldTrackFolderIsMovedToTheCacheFolder() throws Exception {
        // Const.APP_HOME is the folder the task moves tracks out of. A three-byte file is put in
        // it so the move can be checked by size.
        File old = new File(Const.APP_HOME);
        old.mkdirs();
        Files.write(new File(old, "track9.mp3").toPath(), new byte[]{1, 2, 3});
        File moved = new File(app.getCacheDir(), "akshar/track9.mp3");
        TEMPTrackMoveAsynTask task = new TEMPTrackMoveAsynTask(Robolectric.buildActivity(Login.class).setup().get());
        task.execute();
        // The task runs off the main thread, so the test polls its status until FINISHED.
        waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(3, moved.length());
        // The old folder itself is left in place, but empty.
        assertEquals(0, old.list().length);
    }

    /**
     * Builds a standalone list with TracksAdapter over the given tracks and lays it out, so its
     * rows can be clicked at once.
     */
    private static RecyclerView tracksList(Dashboard dashboard, ArrayList<TrackBean> tracks) {
        RecyclerView list = new RecyclerView(dashboard);
        LinearLayoutManager layout = new LinearLayoutManager(dashboard);
        list.setLayoutManager(layout);
        list.setAdapter(new TracksAdapter(dashboard, tracks, layout, list));
        return laidOut(list);
    }

    @Test
    public void tracksAdapterDownloadsIntoItsOwnListShowsTheDownloadedTracksAndPlaysTheTappedOne() {
        Dashboard dashboard = signedInDashboard();
        waitFor(() -> !BhajansFragment.TrackDataLoadFlag);
        download(dashboard, "Mangal Aarti");
        // Bhaj Govindam, last of all tracks, downloaded from that list while a list made after it stands beside it
        RecyclerView all = tracksList(dashboard, new TrackAllBll(app).selectAllTracks());
        // This second list is never used. It only has to exist beside the first when the download
        // is tapped.
        tracksList(dashboard, new TrackAllBll(app).selectAllTracksAtoZ());
        // Child 2 of the newest-first list is Bhaj Govindam.
        all.getChildAt(2).findViewById(R.id.Rl_track_row_download).performClick();
        // The intent the tap sent is handed to a service built and started by hand. The wait ends
        // when the service stops itself.
        DownloadService service = Robolectric.buildService(DownloadService.class, startedService(DownloadService.class)).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        // Only the tapped track, from the first list, is now stored as downloaded.
        assertEquals(1, downloaded("Bhaj Govindam"));
        // a track not downloaded opens its own info screen
        all.getChildAt(1).performClick();
        // The info screen is built from the intent the tap started, so its title shows the tapped
        // track.
        TracksPlayerInfoActivity info = Robolectric.buildActivity(TracksPlayerInfoActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("Jay Jagdish Hare", ((TextView) info.findViewById(R.id.txt_player_Title)).getText().toString());

        // The permission is granted before the tap that plays a downloaded track.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // the third track of a longer list played before
        PlayerConstants.SONG_NUMBER = 2;
        // Only the two downloaded tracks are listed. The old SONG_NUMBER of 2 lies past this
        // list's last index, 1.
        RecyclerView list = tracksList(dashboard, new TrackAllBll(app).selectTracksDownloaded());
        assertEquals(2, list.getChildCount());
        String second = ((TextView) list.getChildAt(1).findViewById(R.id.txt_track_row_title)).getText().toString();

        list.getChildAt(1).performClick();
        // The tapped row becomes the current track, whatever SONG_NUMBER held, and the player
        // screen is started.
        assertEquals(second, PlayerConstants.currentTrackBean.title);
        assertEquals(TracksPlayerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // with the downloads folder cleared, a tapped track opens its info screen
        for (File file : new File(app.getCacheDir(), "akshar").listFiles()) file.delete();
        // Files and folder are removed, while the database still marks both tracks downloaded.
        new File(app.getCacheDir(), "akshar").delete();
        list.getChildAt(0).performClick();
        // With no file on disk, the tap opens the info screen instead of the player.
        assertEquals(TracksPlayerInfoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
