/*
 * Shows the credits of one track (title, album, singer, lyrics text, label, composer, recording
 * details and cover image) and offers a menu to add that track to a saved playlist or skip to the
 * next song. TRACK_INFO_POSITION decides the source: any value other than -1 reads
 * TracksPlayerInfoActivity.beanTracks, while -1 reads PlayerConstants.currentTrackBean. onCreate
 * binds the views once, and onResume fills them through updateUI each time the screen comes back
 * to the foreground. The playlist action reads playlists through CreatePlayListBll and writes
 * through PlaylistTracksBll after a sync check.
 */
package com.vallerix.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.vallerix.R;
import com.vallerix.bean.CreatePlayListBean;
import com.vallerix.bean.TrackBean;
import com.vallerix.bll.CreatePlayListBll;
import com.vallerix.bll.PlaylistTracksBll;
import com.vallerix.player.Controls;
import com.vallerix.player.services.SongService;
import com.vallerix.player.utils.PlayerConstants;
import com.vallerix.player.utils.UtilFunctions;
import com.vallerix.utils.Log;
import com.vallerix.utils.Prefs;
import com.vallerix.utils.Utils;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class MoreInfoActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener{
    private FrameLayout frameMoreInfo;

    public static TextView txt_singer, txt_lyrics, txt_label, txt_musicComposer;
    LinearLayout ll_player_down, ll_player_dotMenu;

    static ImageView img_Photo;
    static TextView txt_player_Title;
    public static TextView txt_player_Album;
    public static TextView txt_player_current_progress , txt_player_final_progress ;
    static int Size;
    /**
     * Holds the application context, set in onCreate. Picasso and CreatePlayListBll are given this
     * context, while PlaylistTracksBll gets the activity.
     */
    static Context context;

    public static TextView txt_player_details;

    public static TrackBean beanTracks;
    private CreatePlayListBean beanPlayList;
    private CreatePlayListBll bllPlayList;
    TrackBean beanPlaylistTrack;
    PlaylistTracksBll bllPlaylistTrack;

    /**
     * Acts only as a flag: -1, the default for a missing extra, selects the playing track.
     */
    private int track_Position;
    /**
     * Filled when the playlist dialog opens. The tapped row index is looked up in this list, so
     * the list must not change while the dialog is showing.
     */
    public ArrayList<CreatePlayListBean> arrayPlaylist = new ArrayList<CreatePlayListBean>();

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_tracks_more_info);

        context = getApplicationContext();
        track_Position = getIntent().getIntExtra("TRACK_INFO_POSITION", -1);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setCurrentScreen(this, "TrackDetails_Screen" , "TracksPlayerInfoActivity.java");

        // init only binds views and listeners; the text is filled in onResume, which runs after
        // onCreate.
        init();
    }


    private void SetTheme() {
        RelativeLayout rl_main = findViewById(R.id.Rl_trackPlayer);
        try {
            if (Prefs.getValue(MoreInfoActivity.this, "Pref_Main_BG_Theme", "").toString().equals("")) {
                rl_main.setBackgroundResource(R.mipmap.splash_screen);
            } else {

                // Initialize the object
                URL url = new URL(Prefs.getValue(MoreInfoActivity.this, "Pref_Main_BG_Theme", "").toString());

                // Open the stream
                InputStream stream = (InputStream) url.getContent();

                // Create the Drawable object
                Bitmap bitmap = BitmapFactory.decodeStream(stream);
                Drawable drawable = new BitmapDrawable(bitmap);
                rl_main.setBackgroundDrawable(drawable);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    private void init() {
        GenerateUI();
        setListeners();
    }

    private void GenerateUI() {
        ll_player_down = findViewById(R.id.ll_player_back);
        ll_player_dotMenu = findViewById(R.id.ll_player_dotMenu);
        txt_player_Title = findViewById(R.id.txt_player_Title);

        txt_player_current_progress = findViewById(R.id.txt_player_current_progress);
        txt_player_final_progress = findViewById(R.id.txt_player_final_progress);

        img_Photo = findViewById(R.id.img_player_Photo);
        img_Photo.setScaleType(ImageView.ScaleType.FIT_XY);
        txt_player_Album = findViewById(R.id.txt_player_Album);
        frameMoreInfo = findViewById(R.id.frameMoreInfo);

        txt_singer = findViewById(R.id.txt_tracks_player_singer);
        txt_lyrics = findViewById(R.id.txt_tracks_player_lyrics);
        txt_label = findViewById(R.id.txt_tracks_player_label);
        txt_musicComposer = findViewById(R.id.txt_tracks_player_musicComposer);
        txt_player_details = findViewById(R.id.txt_player_details);

        txt_player_Title.setSelected(true);
        txt_player_Album.setSelected(true);

    }

    private void setListeners() {

        // The back control only finishes the activity; nothing is saved here.
        ll_player_down.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The menu comes from R.menu.player_menu. The handled ids are AddtoPlaylist and PlayNext;
        // any other item returns false, so it is reported as not handled.
        ll_player_dotMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(MoreInfoActivity.this, v);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {

                            case R.id.AddtoPlaylist:
                                // Playlists are re-read each time, so playlists created since the
                                // screen opened also appear.
                                bllPlayList = new CreatePlayListBll(context);
                                arrayPlaylist = bllPlayList.selectCreatePlayListAll();

                                // With no playlists, no dialog is shown, yet the item still counts
                                // as handled.
                                if (arrayPlaylist != null && arrayPlaylist.size() > 0) {
                                    final String arrayPlaylistName[];
                                    // The dialog rows come from this name array, and the tapped
                                    // row index is later used directly on arrayPlaylist, so both
                                    // must share the same order.
                                    arrayPlaylistName = Utils.arrListToArrayPlaylist(arrayPlaylist, 1);
                                    new AlertDialog.Builder(MoreInfoActivity.this)
                                            .setSingleChoiceItems(arrayPlaylistName, -1, new DialogInterface.OnClickListener() {

                                                // The -1 above means no row starts checked. A tap
                                                // both dismisses the dialog and saves at once, with
                                                // no confirm button.
                                                public void onClick(DialogInterface dialog, int item) {
                                                    dialog.dismiss();
                                                    // The checked row is the one just tapped.
                                                    int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();

                                                    bllPlaylistTrack = new PlaylistTracksBll(MoreInfoActivity.this);

                                                    // the track on screen: the one opened from a list, else the one playing
                                                    if (track_Position != -1) {
                                                        beanPlaylistTrack = TracksPlayerInfoActivity.beanTracks;
                                                    } else {
                                                        beanPlaylistTrack = PlayerConstants.currentTrackBean;
                                                    }
                                                    // beanPlaylistTrack is the shared bean itself, not a
                                                    // copy. Setting playlistId and userId here also
                                                    // changes the track held by TracksPlayerInfoActivity
                                                    // or PlayerConstants.
                                                    beanPlaylistTrack.playlistId = arrayPlaylist.get(selectedPosition).playList_Id;
                                                    // A user without a saved id is stored as "0".
                                                    beanPlaylistTrack.userId = Prefs.getValue(MoreInfoActivity.this, "Pref_UserId", "0");

                                                    // The sync result chooses the path; any value other
                                                    // than 0 or 1 leads to neither an insert nor an
                                                    // alert.
                                                    int isAlreadyName = bllPlaylistTrack.sync(beanPlaylistTrack);
                                                    Log.print("TrackPlayerActivity","isAlreadyName :true: "+isAlreadyName);
                                                    if(isAlreadyName == 0) {   // Insert new Song track
                                                        // The insert runs on a new PlaylistTracksBll rather
                                                        // than the one used for sync.
                                                        bllPlaylistTrack = new PlaylistTracksBll(MoreInfoActivity.this);
                                                        bllPlaylistTrack.Insert(beanPlaylistTrack);
                                                    }else if(isAlreadyName == 1) {  // Already Exist Song track
                                                        Utils.showAlert(MoreInfoActivity.this, "Oops!", getResources().getString(R.string.txt_alert_track_already_name), "OK");
                                                    }
                               }
                                            })
                                            .show();

                                }

                                return true;

                            case R.id.PlayNext:
                                 // This only tells the player to advance. The fields on this
                                 // screen keep the old track until the next onResume calls
                                 // updateUI.
                                 Controls.nextControl(getApplicationContext());
                                return true;

                            default:
                                return false;
                        }
                    }
                });
                // The menu is inflated after its listener is set and before show, since show
                // displays whatever items exist at that moment.
                popup.inflate(R.menu.player_menu);
                popup.show();
            }
        });
    }

    /**
     * Copies the chosen bean's fields into the views in two separate try blocks, so a failure
     * while setting text does not stop the image from loading, and the reverse.
     */
    private void updateUI() {
        try {
            String song_Title = "", song_Singer = "", song_Lyrics = "", song_label = "", song_MusicComposer = "";
            String song_RecordedAt = "", song_RecordingEngg = "", song_MasterBy = "";

            // Both branches read the same eight fields; only the source bean differs.
            if (track_Position != -1) {
                song_Title = TracksPlayerInfoActivity.beanTracks.title;
                song_Singer = TracksPlayerInfoActivity.beanTracks.singer;
                song_label = TracksPlayerInfoActivity.beanTracks.label;
                song_Lyrics = TracksPlayerInfoActivity.beanTracks.lyrics;
                song_MusicComposer = TracksPlayerInfoActivity.beanTracks.composer;
                song_RecordedAt = TracksPlayerInfoActivity.beanTracks.recorded_at_location;
                song_RecordingEngg = TracksPlayerInfoActivity.beanTracks.record_engineer;
                song_MasterBy = TracksPlayerInfoActivity.beanTracks.masterby;
            } else {
                song_Title = PlayerConstants.currentTrackBean.title;
                song_Singer = PlayerConstants.currentTrackBean.singer;
                song_label = PlayerConstants.currentTrackBean.label;
                song_Lyrics = PlayerConstants.currentTrackBean.lyrics;
                song_MusicComposer = PlayerConstants.currentTrackBean.composer;
                song_RecordedAt = PlayerConstants.currentTrackBean.recorded_at_location;
                song_RecordingEngg = PlayerConstants.currentTrackBean.record_engineer;
                song_MasterBy = PlayerConstants.currentTrackBean.masterby;
            }
            txt_player_Title.setText(song_Title);

            if (track_Position != -1) {
                txt_player_Album.setText(TracksPlayerInfoActivity.beanTracks.album_title);
            } else {
                txt_player_Album.setText(PlayerConstants.currentTrackBean.album_title);
            }
            txt_singer.setText(song_Singer);
            txt_lyrics.setText(song_Lyrics);
            txt_label.setText(song_label);
            txt_musicComposer.setText(song_MusicComposer);

            // With recorded_at_location "Hall 2", engineer "E" and masterby "M", the text reads
            // "Record, mixed and mastered / @ Hall 2 / Recording & Mixing engineer: E / Mastering
            // By: M", with line breaks where the slashes are. A null field prints as "null".
            String strComman = "Record, mixed and mastered\n" + "@ " + song_RecordedAt + "\n" + "Recording & Mixing engineer: " + song_RecordingEngg + "\n" + "Mastering By: " + song_MasterBy;
            txt_player_details.setText(strComman);
        } catch (Exception e) {
            // A failure such as a missing bean skips the remaining text updates but not the image
            // block.
            e.printStackTrace();
        }

        try {

            if (track_Position != -1) {
                // An empty image string shows the avatar as the background. A null one throws, is
                // caught below, and leaves the image view untouched.
                if (!TracksPlayerInfoActivity.beanTracks.image.equals("")) {
                    // Picasso shows the avatar as a placeholder while the image loads.
                    Picasso.with(context).load(TracksPlayerInfoActivity.beanTracks.image).placeholder(R.mipmap.icon_avatar).into(img_Photo);
                } else
                    img_Photo.setBackgroundResource(R.mipmap.icon_avatar);

            }else {

                if (!PlayerConstants.currentTrackBean.image.equals("")) {
                    Picasso.with(context).load(PlayerConstants.currentTrackBean.image).placeholder(R.mipmap.icon_avatar).into(img_Photo);
                } else
                    img_Photo.setBackgroundResource(R.mipmap.icon_avatar);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        UtilFunctions.isServiceRunning(SongService.class.getName() , this);
        // Refreshing on every resume keeps the text matching the playing track when the user
        // returns to this screen.
        updateUI();
        changeButton();
    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(fromUser){
            Message msg = new Message();
            msg.arg1 = progress;
            SongService.seekbar_handler.sendMessage(msg);
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    public static void changeButton() {
    }
}
