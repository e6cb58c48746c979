/*
 * Robolectric tests that drive the playlist feature through the app's own screens, signed in
 * against the test server and starting on the playlist tab. The helpers create a playlist through
 * the create form, download a track, and add it to the newest playlist from the track's info
 * screen. The tests then check the rows shown and the stored data through the Bll classes. JUnit
 * runs the base class's @Before before signIn, so the server and app settings are in place before
 * any screen is built.
 */
package com.vallerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.vallerix.adapter.PlaylistExpandAdapter;
import com.vallerix.bean.CreatePlayListBean;
import com.vallerix.bll.CreatePlayListBll;
import com.vallerix.bll.PlaylistTracksBll;
import com.vallerix.player.services.SongService;
import com.vallerix.player.utils.PlayerConstants;
import com.vallerix.uc.SwipeLayout.SwipeRevealLayout;
import com.vallerix.ui.Dashboard;
import com.vallerix.ui.TracksPlayerActivity;
import com.vallerix.ui.TracksPlayerInfoActivity;
import com.vallerix.ui.fragments.BhajansFragment;
import com.vallerix.ui.fragments.PlaylistCreateFragment;
import com.vallerix.ui.fragments.PlaylistDetailFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest extends ServerTest {

    /**
     * Used for string resources, for reading started intents through its shadow, and as the
     * context of the Bll classes.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private Dashboard dashboard;

    @Before
    public void signIn() {
        dashboard = signedInDashboard();
        // startServer sets this flag to true, so waiting for false waits out the Bhajans tab's
        // first sync.
        waitFor(() -> !BhajansFragment.TrackDataLoadFlag);
        // Drops dialogs left from signing in, so waitForAlert only sees dialogs the playlist
        // screens open.
        ShadowAlertDialog.reset();
        dashboard.findViewById(R.id.RL_Home_header_playlist).performClick();
        idle();
    }

    /**
     * The fragment in the home container; tests compare its class to see which screen is showing.
     */
    private Fragment shown() {
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.fl_home_container);
    }

    /**
     * The playlist list and the detail screen share this id, so this returns track rows while
     * PlaylistDetailFragment is shown; laying it out makes getChildAt(0) the first row.
     */
    private RecyclerView playlists() {
        idle();
        return laidOut(shown().getView().findViewById(R.id.recyclerView_playlist));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    // The create (or rename) screen: types the name and confirms
    private void name(String name) {
        View form = shown().getView();
        ((EditText) form.findViewById(R.id.edt_createPlaylistName)).setText(name);
        form.findViewById(R.id.txtBtn_createPlaylist).performClick();
        // Lets the fragment transaction or alert that the click posts take effect.
        idle();
    }

    private void create(String name) {
        shown().getView().findViewById(R.id.linearAddToPlaylist).performClick();
        idle();
        // Fails here if the add button did not open the form, rather than later on a missing
        // field.
        assertEquals(PlaylistCreateFragment.class, shown().getClass());
        name(name);
    }

    @Test
    public void createAPlaylistWithTheAlertsForABlankOrUsedName() {
        create("");
        assertEquals(app.getString(R.string.txt_alert_playlist_blank_name), waitForAlert());
        // After the blank-name alert the form is still shown, so the name is typed again into it.
        name("Mira's Morning");
        View row = playlists().getChildAt(0);
        assertEquals("Mira's Morning", text(row, R.id.txtPlaylistName));
        assertEquals("0 Bhajans", text(row, R.id.txtTracks));

        // A second playlist with a name already used brings up a different alert.
        create("Mira's Morning");
        assertEquals(app.getString(R.string.txt_alert_playlist_already_name), waitForAlert());
    }

    @Test
    public void renameAndDeleteAPlaylist() {
        playlistWithADownloadedTrack();
        // Edit mode exposes the rename and delete controls on each row.
        shown().getView().findViewById(R.id.linearEdit).performClick();
        playlists().getChildAt(0).findViewById(R.id.txtRename).performClick();
        idle();
        name("Evening");
        assertEquals("Evening", text(playlists().getChildAt(0), R.id.txtPlaylistName));
        // renamed, it keeps its track
        assertEquals("1 Bhajans", text(playlists().getChildAt(0), R.id.txtTracks));

        playlists().getChildAt(0).findViewById(R.id.imgDelete).performClick();
        // The delete asks for confirmation; the positive button carries it out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(0, playlists().getAdapter().getItemCount());
        // With no playlists left, the Bll returns null rather than an empty list.
        assertNull(new CreatePlayListBll(app).selectCreatePlayListAll());
    }

    /**
     * Leaves the playlist tab showing, with a playlist named Morning that holds one downloaded
     * track, and returns that playlist's id.
     */
    private String playlistWithADownloadedTrack() {
        create("Morning");
        dashboard.findViewById(R.id.RL_Home_header_bhajan).performClick();
        idle();
        download(dashboard, "Mangal Aarti");
        return addTheTrackToTheNewestPlaylist();
    }

    // Mangal Aarti, from its info screen, into the playlist listed first
    private String addTheTrackToTheNewestPlaylist() {
        dashboard.findViewById(R.id.RL_Home_header_bhajan).performClick();
        idle();
        RecyclerView list = allTracks(dashboard);
        // Walks every row so that each one is bound before searching by title.
        titles(list);
        row(list, "Mangal Aarti").findViewById(R.id.img_track_row_download_done).performClick();
        TracksPlayerInfoActivity info = Robolectric.buildActivity(TracksPlayerInfoActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        info.findViewById(R.id.linearAddToPlaylist).performClick();
        // Picks the first playlist in the choice dialog, expected to be the newest one.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        dashboard.findViewById(R.id.RL_Home_header_playlist).performClick();
        idle();
        // The first stored playlist is taken as the newest, matching the dialog's first item.
        return new CreatePlayListBll(app).selectCreatePlayListAll().get(0).playList_Id;
    }

    @Test
    public void playlistDetailShowsItsTracksPlaysThemAndASwipeRemovesOneFromThatPlaylistOnly() {
        // The Morning id is kept to check that removing the track from Evening leaves Morning's
        // copy.
        String morning = playlistWithADownloadedTrack();
        create("Evening");
        String playlistId = addTheTrackToTheNewestPlaylist();
        // Evening is the newest playlist, so it is listed first.
        View row = playlists().getChildAt(0);
        assertEquals("1 Bhajans", text(row, R.id.txtTracks));
        row.findViewById(R.id.linearPlaylistRow).performClick();
        idle();
        assertEquals(PlaylistDetailFragment.class, shown().getClass());
        assertEquals("1 Bhajans", text(shown().getView(), R.id.txtPlaylistTracks));
        View track = playlists().getChildAt(0);
        assertEquals("Mangal Aarti", text(track, R.id.txt_playlist_tracks_row_name));

        // Playing a track sets the current track, then starts the song service and the player
        // screen, which are read from the queues in that order.
        track.findViewById(R.id.Ll_playlist_tracks_row).performClick();
        assertEquals("Mangal Aarti", PlayerConstants.currentTrackBean.title);
        assertEquals(SongService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(TracksPlayerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        shown().getView().findViewById(R.id.linearEdit).performClick();
        SwipeRevealLayout swipe = (SwipeRevealLayout) playlists().getChildAt(0);
        // Drags from x 300 to 20, far enough to open the row and reveal its delete icon.
        swipeLeft(swipe);
        assertTrue(swipe.isOpened());
        swipe.findViewById(R.id.imgDelete).performClick();
        assertEquals(0, playlists().getAdapter().getItemCount());
        assertNull(new PlaylistTracksBll(app).selectPlaylistTracks(playlistId));
        // The same track in Morning is still linked, so only the link for Evening was removed.
        assertEquals(1, new PlaylistTracksBll(app).selectPlaylistTracks(morning).size());
    }

    @Test
    public void theExpandingPlaylistListShowsEachPlaylistsTracksAndItsMenuDeletes() {
        // Evening is created before Morning, so Morning, as the newer playlist, takes the first
        // row.
        create("Evening");
        playlistWithADownloadedTrack();
        // The adapter is tried on its own in a list that is never attached to a window; laidOut
        // gives it rows.
        RecyclerView list = new RecyclerView(dashboard);
        list.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(dashboard));
        ArrayList<CreatePlayListBean> all = new CreatePlayListBll(app).selectCreatePlayListAll();
        list.setAdapter(new PlaylistExpandAdapter(dashboard, list, all));
        laidOut(list);
        View row = list.getChildAt(0);
        assertEquals("Morning", text(row, R.id.txt_playlist_row_name));

        row.findViewById(R.id.Rl_playlist_expand_row).performClick();
        idle();
        assertEquals(View.VISIBLE, row.findViewById(R.id.expandable_layout).getVisibility());
        // The expanded row's inner list holds Morning's one track.
        assertEquals(1, ((RecyclerView) row.findViewById(R.id.recyclerView_playlist_tracks)).getAdapter().getItemCount());

        row.findViewById(R.id.Ll_playlist_row_dotMenu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The shadow does not click menu items, so the item listener is called directly with the
        // delete item.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.delete));
        // One playlist remains, in both the adapter and the database.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, new CreatePlayListBll(app).selectCreatePlayListAll().size());

        // the empty playlist that takes the row shows none of the deleted one's tracks
        row = laidOut(list).getChildAt(0);
        assertEquals("Evening", text(row, R.id.txt_playlist_row_name));
        row.findViewById(R.id.Rl_playlist_expand_row).performClick();
        // An adapter count of zero shows the reused row kept none of Morning's tracks.
        assertEquals(0, ((RecyclerView) row.findViewById(R.id.recyclerView_playlist_tracks)).getAdapter().getItemCount());
    }
}
