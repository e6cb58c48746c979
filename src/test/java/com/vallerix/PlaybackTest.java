/*
 * Plays downloaded tracks through SongService and checks the mini player, the player screen,
 * repeat modes, the queue editor, playlists, logout, lyrics and the more-info screen. Before each
 * test, two free tracks are downloaded and registered with ShadowMediaPlayer with a one-minute
 * length. Playback state lives in PlayerConstants' static fields, which the tests read for the
 * current track, the queue and the paused flag. Time moves on only when the main looper is idled,
 * which runs the updates the service and the screens post.
 */
package com.vallerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallerix.adapter.DragDropViews.QueueItemAdapter;
import com.vallerix.bean.CreatePlayListBean;
import com.vallerix.bean.TrackBean;
import com.vallerix.bll.CreatePlayListBll;
import com.vallerix.bll.PlaylistTracksBll;
import com.vallerix.bll.TrackAllBll;
import com.vallerix.player.services.SongService;
import com.vallerix.player.utils.PlayerConstants;
import com.vallerix.services.DownloadService;
import com.vallerix.ui.Dashboard;
import com.vallerix.ui.LyricsActivity;
import com.vallerix.ui.MoreInfoActivity;
import com.vallerix.ui.SelectLoginMethod;
import com.vallerix.ui.TracksPlayerActivity;
import com.vallerix.ui.TracksPlayerInfoActivity;
import com.vallerix.utils.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest extends ServerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The signed-in Dashboard from the setup. play() taps rows in its track list.
     */
    private Dashboard dashboard;

    // Two free tracks downloaded; the device knows each file's length (a minute)
    @Before
    public void downloadTwoTracks() {
        dashboard = signedInDashboard();
        // The catalogue load must end before the downloads, so both tracks exist in the list.
        waitFor(() -> !com.vallerix.ui.fragments.BhajansFragment.TrackDataLoadFlag);
        download(dashboard, "Mangal Aarti");
        download(dashboard, "Bhaj Govindam");
        for (String name : new String[]{"track1.mp3", "track2.mp3"}) {
            // Registers each cached file with ShadowMediaPlayer: a length of 60000 ms and a
            // preparation delay of 0 ms. Every time and end-of-track check below rests on this
            // length.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(app.getCacheDir(), "akshar/" + name).getPath()),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
    }

    // Taps a downloaded track in the list; the host starts the song service
    private void play(String title) {
        row(dashboard.findViewById(R.id.recyclerView_tracks), title).performClick();
        // The tap only sends the service intent. The test builds and starts the service with it,
        // then idles the main looper so the service's posted updates reach the screens.
        Robolectric.buildService(SongService.class, startedService(SongService.class)).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The titles queued in SONGS_LIST, in order. The playing track is not among them.
     */
    private static String[] queue() {
        String[] titles = new String[PlayerConstants.SONGS_LIST.size()];
        for (int i = 0; i < titles.length; i++) titles[i] = PlayerConstants.SONGS_LIST.get(i).title;
        return titles;
    }

    /**
     * Runs the main looper's tasks due within the span, so playback time moves on by that many
     * seconds.
     */
    private static void elapse(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Inserts a playlist straight into the database. nanoTime gives an id unlike any made earlier
     * in the test.
     */
    private String newPlaylist(String name) {
        CreatePlayListBean playlist = new CreatePlayListBean();
        playlist.playlistName = name;
        playlist.playList_Id = "" + System.nanoTime();
        new CreatePlayListBll(app).Insert(playlist);
        return playlist.playList_Id;
    }

    // Chooses the first playlist in the "add to playlist" dialog
    private static void chooseFirstPlaylist() {
        // The list dialog shown last. clickOnItem picks by index, and the dialog's items follow
        // the playlist list's order.
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(choice).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void menuItem(int id) {
        // The popup menu shown last. Its item is clicked through the listener the screen set on
        // it.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aDownloadedTrackPlaysWithTheOthersQueuedAndTheMiniPlayerControlsIt() {
        play("Mangal Aarti");
        assertEquals("Mangal Aarti", PlayerConstants.currentTrackBean.title);
        // The tapped track plays, and the other downloaded track is queued after it.
        assertEquals(new ArrayList<>(java.util.Arrays.asList("Bhaj Govindam")), new ArrayList<>(java.util.Arrays.asList(queue())));
        // The mini player on the Dashboard shows the playing track's title and artist.
        assertEquals("Mangal Aarti", ((TextView) dashboard.findViewById(R.id.txt_Home_title)).getText().toString());
        assertEquals("Hemant Chauhan", ((TextView) dashboard.findViewById(R.id.txt_Home_artist)).getText().toString());

        dashboard.findViewById(R.id.ll_Home_pause_music).performClick();
        // Pausing sets the static flag and swaps the pause control for the play control. Playing
        // swaps them back.
        assertTrue(PlayerConstants.SONG_PAUSED);
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.ll_Home_play_music).getVisibility());
        dashboard.findViewById(R.id.ll_Home_play_music).performClick();
        assertFalse(PlayerConstants.SONG_PAUSED);
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.ll_Home_pause_music).getVisibility());
    }

    @Test
    public void thePlayerScreenPlaysPausesSeeksAndGoesToTheNextTrack() {
        play("Mangal Aarti");
        TracksPlayerActivity player = Robolectric.buildActivity(TracksPlayerActivity.class).setup().get();
        TextView position = player.findViewById(R.id.txt_player_current_progress);
        // Two seconds of looper time move the position text to 00:02. The total of 01:00 comes
        // from the 60000 ms length.
        elapse(2);
        assertEquals("00:02", position.getText().toString());
        assertEquals("01:00", ((TextView) player.findViewById(R.id.txt_player_final_progress)).getText().toString());

        player.findViewById(R.id.pause_music).performClick();
        // While paused, three more seconds leave the position at 00:02.
        elapse(3);
        assertEquals("00:02", position.getText().toString());
        player.findViewById(R.id.play_music).performClick();

        // the user drags the seek bar to the middle
        player.onProgressChanged((SeekBar) player.findViewById(R.id.Seekbar_player_audioTrack), 50, true);
        elapse(1);
        assertTrue(position.getText().toString().startsWith("00:3"));

        // Next plays the queued track, and the title follows it.
        player.findViewById(R.id.next_music).performClick();
        assertEquals("Bhaj Govindam", ((TextView) player.findViewById(R.id.txt_player_Title)).getText().toString());
    }

    @Test
    public void repeatOneReplaysTheTrackAndRepeatAllMovesOnAndKeepsIt() {
        play("Mangal Aarti");
        TracksPlayerActivity player = Robolectric.buildActivity(TracksPlayerActivity.class).setup().get();
        // Repeat one is stored as "2". At 61 s the track has passed its 60 s end, and the same
        // track plays again.
        player.findViewById(R.id.imgPlaying_Repeat_single).performClick();
        assertEquals("2", Prefs.getValue(app, "Pref_Repeat_mode", "0"));
        elapse(61);
        assertEquals("Mangal Aarti", PlayerConstants.currentTrackBean.title);

        // Repeat all is stored as "1". At the end the queued track plays, and the finished one
        // goes to the back of the queue.
        player.findViewById(R.id.imgPlaying_Repeat).performClick();
        assertEquals("1", Prefs.getValue(app, "Pref_Repeat_mode", "0"));
        elapse(61);
        assertEquals("Bhaj Govindam", PlayerConstants.currentTrackBean.title);
        assertEquals("Mangal Aarti", queue()[0]);

        // repeat all with a single track: it starts again
        PlayerConstants.SONGS_LIST.clear();
        // With the queue emptied, the track's end starts it again from near zero, and playback is
        // not paused.
        elapse(61);
        assertEquals("Bhaj Govindam", PlayerConstants.currentTrackBean.title);
        assertFalse(PlayerConstants.SONG_PAUSED);
        assertTrue(((TextView) player.findViewById(R.id.txt_player_current_progress)).getText().toString().startsWith("00:0"));
    }

    @Test
    public void theQueueCanBeReorderedAndTracksDeletedFromIt() {
        // A fresh list, so no track queued by an earlier test is left in the static queue.
        PlayerConstants.SONGS_LIST = new ArrayList<>();
        play("Mangal Aarti");
        TrackBean extra = new TrackBean();
        extra.title = "Extra";
        // A track with only a title, added straight to the static queue. The queue now holds Bhaj
        // Govindam, then Extra.
        PlayerConstants.SONGS_LIST.add(extra);
        TracksPlayerActivity player = Robolectric.buildActivity(TracksPlayerActivity.class).setup().get();
        RecyclerView queue = player.findViewById(R.id.queueRecyclerView);

        // the first row selected, then dragged below the second: the selection goes with it
        laidOut(queue).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.container).performClick();
        ((QueueItemAdapter) queue.getAdapter()).onItemMove(0, 1);
        // The move changes the queue itself, so Extra is first and the selected Bhaj Govindam
        // second.
        assertEquals("Extra", queue()[0]);

        // Done removes the selected track, Bhaj Govindam, which kept its selection through the
        // move. Only Extra is left.
        player.findViewById(R.id.txtEditDone).performClick();
        assertEquals(1, queue().length);
        assertEquals("Extra", queue()[0]);
        // the button is Reorder again: its next tap deletes nothing
        player.findViewById(R.id.txtEditDone).performClick();
        // After Done the same button reads Reorder, so this tap removes nothing.
        assertEquals(1, queue().length);
    }

    @Test
    public void thePlayerMenuAddsThePlayingTrackToAPlaylistOnceAndPlaysNext() {
        // The new playlist is item 0 in the dialog that chooseFirstPlaylist clicks.
        String playlistId = newPlaylist("Morning");
        play("Mangal Aarti");
        TracksPlayerActivity player = Robolectric.buildActivity(TracksPlayerActivity.class).setup().get();
        player.findViewById(R.id.ll_player_dotMenu).performClick();
        menuItem(R.id.AddtoPlaylist);
        chooseFirstPlaylist();
        // The playing track is stored once in the playlist.
        assertEquals(1, new PlaylistTracksBll(app).selectPlaylistTracksSongs(playlistId).size());

        // Reset so waitForAlert reads the alert from the second add.
        ShadowAlertDialog.reset();
        player.findViewById(R.id.ll_player_dotMenu).performClick();
        menuItem(R.id.AddtoPlaylist);
        chooseFirstPlaylist();
        // Adding the same track again shows the already-in-playlist alert.
        assertEquals(app.getString(R.string.txt_alert_track_already_name), waitForAlert());

        player.findViewById(R.id.ll_player_dotMenu).performClick();
        // Play Next at once plays the first queued track.
        menuItem(R.id.PlayNext);
        assertEquals("Bhaj Govindam", PlayerConstants.currentTrackBean.title);
    }

    @Test
    public void loggingOutStopsPlaybackClearsTheDatabaseAndDownloadsAndReturnsToSignIn() {
        play("Mangal Aarti");
        // The settings header opens the panel. Idling lets it show before its logout entry is
        // tapped.
        dashboard.findViewById(R.id.RL_Home_header_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dashboard.findViewById(R.id.txtLogout).performClick();
        waitForStarted(dashboard, SelectLoginMethod.class);
        // Logout pauses playback and stops SongService. It leaves no stored tracks, for which
        // selectAllTracks returns null, no downloads and a user id of "0".
        assertTrue(PlayerConstants.SONG_PAUSED);
        assertEquals(SongService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(new TrackAllBll(app).selectAllTracks());
        assertEquals(0, new File(app.getCacheDir(), "akshar").list().length);
        assertEquals("0", Prefs.getValue(app, "Pref_UserId", ""));
    }

    @Test
    public void trackInfoShowsTheTrackAddsItToAPlaylistAndOpensLyricsAndMoreInfo() {
        // Another track plays, so the checks below show that info describes the tapped track.
        play("Bhaj Govindam");
        String playlistId = newPlaylist("Evening");
        RecyclerView list = dashboard.findViewById(R.id.recyclerView_tracks);
        // Tapping a downloaded row's done marker opens track info for that row.
        row(list, "Mangal Aarti").findViewById(R.id.img_track_row_download_done).performClick();
        TracksPlayerInfoActivity info = Robolectric.buildActivity(TracksPlayerInfoActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("Mangal Aarti", ((TextView) info.findViewById(R.id.txt_player_Title)).getText().toString());
        assertEquals("Prabhatiya", ((TextView) info.findViewById(R.id.txt_player_Album)).getText().toString());

        info.findViewById(R.id.linearAddToPlaylist).performClick();
        chooseFirstPlaylist();
        // The first playlist gets the track on screen.
        assertEquals("Mangal Aarti", new PlaylistTracksBll(app).selectPlaylistTracksSongs(playlistId).get(0).title);

        info.findViewById(R.id.linearViewLyrics).performClick();
        assertEquals(LyricsActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        info.findViewById(R.id.linearMoreInfo).performClick();
        Intent moreInfo = shadowOf(info).getNextStartedActivity();
        // The more-info intent is kept so that screen can be built with the same extras.
        assertEquals(MoreInfoActivity.class.getName(), moreInfo.getComponent().getClassName());

        // more info's menu adds the track on screen, not the one playing
        String night = newPlaylist("Night");
        // The more-info screen built from that intent. Its menu adds to the newest playlist, which
        // the dialog lists first here.
        Robolectric.buildActivity(MoreInfoActivity.class, moreInfo).setup().get().findViewById(R.id.ll_player_dotMenu).performClick();
        menuItem(R.id.AddtoPlaylist);
        chooseFirstPlaylist();
        assertEquals("Mangal Aarti", new PlaylistTracksBll(app).selectPlaylistTracksSongs(night).get(0).title);
    }

    @Test
    public void lyricsInTheChosenLanguageAreDownloadedOnceAndShown() {
        play("Mangal Aarti");
        LyricsActivity lyrics = Robolectric.buildActivity(LyricsActivity.class).setup().get();
        // Gujarati first: the file is fetched through the download service, then shown
        Intent download = shadowOf(app).getNextStartedService();
        // The service is asked for the Gujarati lyrics file, language "0".
        assertTrue(download.getStringExtra("url").endsWith("/files/lyrics1_gu.html"));
        // Started by hand, as Robolectric does not run started services itself.
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        File gujarati = new File(app.getCacheDir(), "akshar/lyrics1_gu.html");
        // The wait ends when the WebView's last loaded URL is the cached file.
        waitFor(() -> ("file:///" + gujarati).equals(shadowOf((android.webkit.WebView) lyrics.findViewById(R.id.webView)).getLastLoadedUrl()));

        lyrics.findViewById(R.id.linearChangeLanguage).performClick();
        // Item 1 of the language dialog stores "1" and starts a download of the English file.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("1", Prefs.getValue(app, "Pref_Lyrics_Language", "0"));
        assertTrue(shadowOf(app).getNextStartedService().getStringExtra("url").endsWith("/files/lyrics1_en.html"));

        // the Gujarati lyrics are on the device now: no second download
        LyricsActivity again = Robolectric.buildActivity(LyricsActivity.class).setup().get();
        // A new screen reads the language from prefs and shows English.
        assertEquals("English", ((TextView) again.findViewById(R.id.languageText)).getText().toString());
        Prefs.setValue(app, "Pref_Lyrics_Language", "0");
        // Back on Gujarati, the cached file loads at once, with no service run and no wait.
        again = Robolectric.buildActivity(LyricsActivity.class).setup().get();
        assertEquals("file:///" + gujarati, shadowOf((android.webkit.WebView) again.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void moreInfoShowsTheCreditsAndItsMenuAddsToAPlaylist() {
        String playlistId = newPlaylist("Night");
        play("Mangal Aarti");
        MoreInfoActivity more = Robolectric.buildActivity(MoreInfoActivity.class).setup().get();
        // The credits come from the playing track, since this screen is built with no extras.
        assertEquals("Hemant Chauhan", ((TextView) more.findViewById(R.id.txt_tracks_player_singer)).getText().toString());
        assertEquals("Traditional", ((TextView) more.findViewById(R.id.txt_tracks_player_musicComposer)).getText().toString());
        // The details text includes the mastering credit.
        assertTrue(((TextView) more.findViewById(R.id.txt_player_details)).getText().toString().contains("Mastering By: M. Patel"));
        more.findViewById(R.id.ll_player_dotMenu).performClick();
        menuItem(R.id.AddtoPlaylist);
        chooseFirstPlaylist();
        // The playing track is stored once in the playlist chosen from this screen's menu.
        assertEquals(1, new PlaylistTracksBll(app).selectPlaylistTracksSongs(playlistId).size());
    }
}
