/*
 * Shows the full-screen player for the track in PlayerConstants.currentTrackBean, with transport
 * buttons, a seek bar, repeat toggles, a playlist menu and an editable queue list over the shared
 * PlayerConstants.SONGS_LIST. Playback is driven through Controls and SongService. This screen
 * sends play, pause, next and seek requests. It receives progress through
 * PlayerConstants.PROGRESSBAR_HANDLER and queue refreshes through an "Update_UI" broadcast, which
 * is registered only between onResume and onPause. Views are kept in static fields so the static
 * changeUI, updateUI and changeButton can refresh the screen without an instance reference. The
 * queue adapter and its ItemTouchHelper are always rebuilt together, with the old helper detached
 * first.
 */
package com.vallerix.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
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

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.vallerix.R;
import com.vallerix.adapter.DragDropViews.EditItemTouchHelperCallback;
import com.vallerix.adapter.DragDropViews.OnStartDragListener;
import com.vallerix.adapter.DragDropViews.QueueItemAdapter;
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
import com.vallerix.utils.SimpleDividerItemDecoration;
import com.vallerix.utils.Utils;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity itself serves as click listener, seek bar listener, drag starter and row-selection
 * listener, and it passes itself to the queue adapter in those roles.
 */
public class TracksPlayerActivity extends Activity implements View.OnClickListener,SeekBar.OnSeekBarChangeListener,OnStartDragListener,QueueItemAdapter.RowItemSelectedListener{
    SeekBar music_progressBar;
    /**
     * Static so the static UI methods can reach them; each onCreate overwrites them with the
     * newest instance's views.
     */
    public static ImageView play_music,pause_music,next_music,previous_music;
    public static TextView txt_player_final_progress,txt_player_current_progress;
    static ImageView img_Photo;
    static TextView  txt_player_Title,txt_player_Album;
    LinearLayout ll_player_down,ll_player_dotMenu;
    /**
     * Holds the application context rather than the activity; it is set in onCreate and used by
     * Picasso in the static updateUI and by CreatePlayListBll.
     */
    static Context context;
    private FrameLayout frameMoreInfo;
    private FirebaseAnalytics mFirebaseAnalytics;
    private MyBroadcastReceiver myBroadcastReceiver;
TrackBean beanPlaylistTrack;
private CreatePlayListBean beanPlayList;
private CreatePlayListBll bllPlayList;
PlaylistTracksBll bllPlaylistTrack;
public ArrayList<CreatePlayListBean> arrayPlaylist = new ArrayList<>();
private TracksPlayerActivity tracksPlayerActivity;
    static int Size;

    /*********----PlayList------********/

    private ImageView imgLyrics, imgPlaying_Repeat, imgPlaying_Repeat_single;
    private RecyclerView queueRecyclerView;
    private List<TrackBean> list;
    private QueueItemAdapter mAdapter;
    /**
     * Per-row selection flags last reported through onRowItemSelected; when deleting, index i is
     * taken as an index into PlayerConstants.SONGS_LIST.
     */
    private boolean[] selectedRows;
    /**
     * Replaced each time the adapter is rebuilt, so onStartDrag always works through the helper
     * attached to the current adapter.
     */
    private ItemTouchHelper mItemTouchHelper;
    private TextView txtEditDone;
    /**
     * isedit is handed to every new adapter; isDelete is true while at least one row is selected,
     * and it turns the edit button into a delete action.
     */
    private boolean isedit = false, isDelete = false, isRepeatAll = false, isRepeatSingle = false;
    /**
     * Mirrors the stored "Pref_Repeat_mode" string and the two repeat booleans; 0 means neither
     * repeat is on.
     */
    private int repeatMode = 0;
    public static TrackBean beanTracks;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_tracks_info_player);
        context= getApplicationContext();
        // The preference is stored as a string, so a missing value falls back to "0", meaning no
        // repeat.
        repeatMode = Integer.parseInt(Prefs.getValue(TracksPlayerActivity.this, "Pref_Repeat_mode", "0"));
        isRepeatAll = repeatMode == 1;
        isRepeatSingle = repeatMode == 2;
        tracksPlayerActivity = this;

        /*****************firebase-analytics-code*******************/
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setCurrentScreen(this, "TrackDetails_Screen", "TracksPlayerInfoActivity.java");     /*******firebase-screen-name.******/
        // Created here but registered only in onResume and unregistered in onPause.
        myBroadcastReceiver = new MyBroadcastReceiver();
        // init must run before the listener is set on the next line, because init is what looks up
        // the seek bar.
        init();
        music_progressBar.setOnSeekBarChangeListener(this);

    }
    /**
     * Sets the root layout background. When "Pref_Main_BG_Theme" is empty it uses the splash
     * image; otherwise it uses a bitmap decoded from the URL stored in that preference.
     */
    private void SetTheme() {
        RelativeLayout main= findViewById(R.id.Rl_trackPlayer);
        Bitmap bitmap;
        try
        {

            if(Prefs.getValue(TracksPlayerActivity.this,"Pref_Main_BG_Theme","").toString().equals(""))
            {

                main.setBackgroundResource(R.mipmap.splash_screen);


            }
            else
            {
                // The stream is opened and decoded on the calling thread; an IOException while
                // opening or reading it is printed and leaves the background unchanged.
                bitmap = BitmapFactory.decodeStream((InputStream)new URL(Prefs.getValue(TracksPlayerActivity.this,"Pref_Main_BG_Theme","").toString()).getContent());
                BitmapDrawable drawable = new BitmapDrawable(bitmap);
                main.setBackgroundDrawable(drawable);

            }

        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    /***** Init all the things...  **********/
    private void init(){
        // Order matters: GenerateUI looks up the views that setListeners and the progress handler
        // then use.
        GenerateUI();

        setListeners();
        // Replaces the shared handler each time init runs; created without an explicit Looper, it
        // handles messages on the thread that ran init. Each message's obj must be an Integer[] of
        // at least three values: elapsed time and total duration, both formatted by
        // UtilFunctions.getDuration, then progress on the 0–100 scale.
        PlayerConstants.PROGRESSBAR_HANDLER = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                Integer[] mInt = (Integer[]) msg.obj;
                String duration = UtilFunctions.getDuration(mInt[0]);
                txt_player_current_progress.setText(duration);
                duration = UtilFunctions.getDuration(mInt[1]);
                txt_player_final_progress.setText(duration);
                // Progress set here reaches onProgressChanged with fromUser false, so service
                // updates are not echoed back to SongService as seeks.
                music_progressBar.setProgress(mInt[2]);
            }
        };
    }

    private void GenerateUI() {

        ll_player_down= findViewById(R.id.ll_player_back);
        ll_player_dotMenu= findViewById(R.id.ll_player_dotMenu);

        txt_player_Title= findViewById(R.id.txt_player_Title);
        music_progressBar = findViewById(R.id.Seekbar_player_audioTrack);
        // Progress is a percentage; onProgressChanged sends this same 0–100 value to the service.
        music_progressBar.setMax(100);
        music_progressBar.setProgress(0);

        txt_player_current_progress=findViewById(R.id.txt_player_current_progress);//playing current time
        txt_player_final_progress=findViewById(R.id.txt_player_final_progress);  //playing duration or total time

        previous_music=findViewById(R.id.previous_music);
        play_music=findViewById(R.id.play_music);
        pause_music=findViewById(R.id.pause_music);
        next_music=findViewById(R.id.next_music);

        imgPlaying_Repeat= findViewById(R.id.imgPlaying_Repeat);
        imgPlaying_Repeat_single= findViewById(R.id.imgPlaying_Repeat_single);
        imgPlaying_Repeat.setOnClickListener(this);
        imgPlaying_Repeat_single.setOnClickListener(this);
        imgLyrics= findViewById(R.id.imgLyrics);
        imgLyrics.setOnClickListener(this);
        img_Photo=findViewById(R.id.img_player_Photo);
        img_Photo.setScaleType(ImageView.ScaleType.FIT_XY);


        txt_player_Album= findViewById(R.id.txt_player_Album);
        frameMoreInfo=findViewById(R.id.frameMoreInfo);
        txt_player_Title.setSelected(true);
        txt_player_Album.setSelected(true);
        // With an empty queue the next button is dimmed and disabled; previous always starts
        // disabled and is enabled only after a next action.
        if(PlayerConstants.SONGS_LIST.size() == 0){
            next_music.setAlpha(0.3f);
            next_music.setClickable(false);
        }
        previous_music.setAlpha(0.3f);
        previous_music.setClickable(false);

        /***************--Queue-view--*********************/
        txtEditDone = findViewById(R.id.txtEditDone);
        txtEditDone.setOnClickListener(this);

        // 1 = repeat all, 2 = repeat single
        if (repeatMode == 1) {
            imgPlaying_Repeat.setImageResource(R.mipmap.repeat_selected);
        } else if (repeatMode == 2) {
            imgPlaying_Repeat_single.setImageResource(R.mipmap.repeat_single_selected);
        }
        queueRecyclerView = findViewById(R.id.queueRecyclerView);
        queueRecyclerView.setNestedScrollingEnabled(false);
        queueRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        queueRecyclerView.setLayoutManager(mLayoutManager);
        queueRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(this));
        // list is the same object as PlayerConstants.SONGS_LIST, so reordering or deleting through
        // the adapter changes the shared queue itself.
        list = PlayerConstants.SONGS_LIST;
        // The edit flag is fixed when the adapter is constructed, which is why every change of
        // isedit builds a new adapter.
        mAdapter = new QueueItemAdapter(this, list, this, isedit, this);
        // The callback wraps this adapter, so gestures handled by the helper act on this adapter's
        // rows.
        EditItemTouchHelperCallback callback = new EditItemTouchHelperCallback(mAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(queueRecyclerView);
        queueRecyclerView.setAdapter(mAdapter);
    }
    /** add in page listeners... **/
    private void setListeners(){

        previous_music.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });

        pause_music.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Controls.pauseControl(getApplicationContext());
            }
        });

        play_music.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Controls.playControl(getApplicationContext());
            }
        });

        next_music.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Nothing happens with an empty queue. The analytics event reads
                        // SONG_NUMBER before nextControl runs, so it records the track being left,
                        // not the next one; SONG_NUMBER must be a valid index here, or get throws.
                        if(PlayerConstants.SONGS_LIST.size() > 0){
                            if(PlayerConstants.SONG_NUMBER >= 0) {
                                previous_music.setAlpha(1f);
                                previous_music.setClickable(true);
                            }

                            mFirebaseAnalytics = FirebaseAnalytics.getInstance(TracksPlayerActivity.this);

                            Bundle bundle = new Bundle();

                            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "track_title:"+PlayerConstants.SONGS_LIST.get(PlayerConstants.SONG_NUMBER).title);/*** set-param-track_title**/
                            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "track_id:"+PlayerConstants.SONGS_LIST.get(PlayerConstants.SONG_NUMBER).trackId);
                            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Android - Track Next previous Play");
                            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);


                            Controls.nextControl(getApplicationContext());
                        }
                    }
                });

        ll_player_down.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        finish();
                    }
                });

        frameMoreInfo.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Opens the info screen with the TRACK_IS_Download extra set to true.
                        Intent intent = new Intent(TracksPlayerActivity.this, TracksPlayerInfoActivity.class);
                        intent.putExtra("TRACK_IS_Download",true);
                        startActivity(intent);

                    }
                });
        ll_player_dotMenu.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        PopupMenu popup = new PopupMenu(TracksPlayerActivity.this, v);
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {


                                int itemid = item.getItemId();
                                switch (itemid) {
                                    case R.id.AddtoPlaylist:
                                        bllPlayList = new CreatePlayListBll(context);
                                        arrayPlaylist = bllPlayList.selectCreatePlayListAll();
                                        // With no playlists no dialog is shown, yet the menu item
                                        // still reports itself as handled.
                                        if(arrayPlaylist != null && arrayPlaylist.size() > 0) {
                                            String[] arrayName = Utils.arrListToArrayPlaylist(arrayPlaylist, 1);
                                            AlertDialog.Builder builder = new AlertDialog.Builder(TracksPlayerActivity.this);

                                            builder.setSingleChoiceItems(arrayName, -1,new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int position) {
                                                    int isAlreadyName =-1;
                                                    dialog.dismiss();
                                                    // The selected row is read from the dialog's list
                                                    // view after dismiss, and that is the index used
                                                    // into arrayPlaylist.
                                                    int Click_Position = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                                                    bllPlaylistTrack = new PlaylistTracksBll(TracksPlayerActivity.this);
                                                    // No copy is made, so the playlist id and user id
                                                    // are written onto the current track bean itself
                                                    // before it is synced.
                                                    beanPlaylistTrack = PlayerConstants.currentTrackBean;
                                                    beanPlaylistTrack.playlistId =arrayPlaylist.get(Click_Position).playList_Id ;
                                                    beanPlaylistTrack.userId = Prefs.getValue(TracksPlayerActivity.this, "Pref_UserId", "0");
                                                    // sync's result picks the branch: 0 inserts the
                                                    // track, 1 shows the already-in-playlist alert, and
                                                    // any other value does nothing.
                                                    isAlreadyName =bllPlaylistTrack.sync(beanPlaylistTrack);
                                                    Log.print("TrackPlayerActivity", "isAlreadyName :true: " + isAlreadyName);
                                                    if(isAlreadyName == 0){
                                                        bllPlaylistTrack =new PlaylistTracksBll(TracksPlayerActivity.this);
                                                        bllPlaylistTrack.Insert(beanPlaylistTrack);
                                                    }
                                                    else if(isAlreadyName == 1){
                                                        String strTitle = TracksPlayerActivity.this.getResources().getString(R.string.txt_alert_track_already_name);
                                                        Utils.showAlert(TracksPlayerActivity.this, "Oops!", strTitle, "OK");
                                                    }
                                                }
                                            });

                                            builder.show();

                                        }
                                        return true;

                                    case R.id.PlayNext:
                                        // Enables previous the same way the next button does, but
                                        // logs no analytics event.
                                        if (PlayerConstants.SONG_NUMBER >= 0) {
                                            previous_music.setAlpha(1f);
                                            previous_music.setClickable(true);
                                        }
                                        Controls.nextControl(TracksPlayerActivity.this.getApplicationContext());
                                        return true;

                                    default:
                                        break;
                                }

                                // Returning false for unknown items lets other handlers process
                                // them.
                                return false;
                            }
                        });

                        popup.inflate(R.menu.player_menu);

                        popup.show();

                    }
                });
    }




    /****** Function to change UI *********/

    public static void changeUI(){
        // Refreshes the text and artwork first, then swaps play and pause, both from the shared
        // PlayerConstants state.
        updateUI();
        changeButton();
    }

    public static void changeButton(){
        // Exactly one of the two buttons is visible: pause while playing, play while paused.
        if(!PlayerConstants.SONG_PAUSED){
            pause_music.setVisibility(View.VISIBLE);
            play_music.setVisibility(View.GONE);
        } else {
            pause_music.setVisibility(View.GONE);
            play_music.setVisibility(View.VISIBLE);
        }
    }

    private static void updateUI() {
        // Any exception here, such as one from a null current track, is printed and swallowed. The
        // artwork block has its own try, so a failure in the text does not skip it.
        try{

            txt_player_Title.setText(PlayerConstants.currentTrackBean.title);
            txt_player_Album.setText(PlayerConstants.currentTrackBean.album_title);

            if(PlayerConstants.SONGS_LIST.size() == 0){
                next_music.setAlpha(0.3f);
                next_music.setClickable(false);
            }
            // This runs on every refresh, so previous is disabled again whenever the UI updates.
            previous_music.setAlpha(0.3f);
            previous_music.setClickable(false);

        }catch (Exception e){e.printStackTrace();}

        try{
            // An empty image string shows the avatar as the background; otherwise Picasso loads
            // the URL into img_Photo with the avatar as placeholder.
            if(!PlayerConstants.currentTrackBean.image.equals(""))
            {
                Picasso.with(context).load(PlayerConstants.currentTrackBean.image).placeholder(R.mipmap.icon_avatar).into(img_Photo);
            }
            else {
                img_Photo.setBackgroundResource(R.mipmap.icon_avatar);
            }
        }catch (Exception e){e.printStackTrace();}

    }

    /****** On Resume registers the Broadcast receiver and Activity Life Cycle *********/

    @Override
    protected void onResume() {
        super.onResume();

        // Track text and art are refreshed only while SongService is running; the button state and
        // queue are refreshed every time.
        if(UtilFunctions.isServiceRunning(SongService.class.getName(),TracksPlayerActivity.this))
            updateUI();

        changeButton();
        managerCurrentPlayingList();

        // Paired with the unregister in onPause, so the receiver is active only while the screen
        // is in the foreground.
        registerReceiver(myBroadcastReceiver, new IntentFilter("Update_UI"));

    }

    /****** On Pause unregisters the Broadcast receiver and Activity Life Cycle *********/

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(myBroadcastReceiver);

    }

    @Override
    public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
        // Only drags by the user are forwarded; the message carries the 0–100 progress in arg1 to
        // SongService.seekbar_handler.
        if (fromUser)
        {
            Message msg = new Message();

            msg.arg1 = progress;
            SongService.seekbar_handler.sendMessage(msg);
        }

    }


    @Override
    public void onStartTrackingTouch(SeekBar arg0) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar arg0) {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgLyrics:
                startActivity(new Intent(this, LyricsActivity.class));
                break;

            case R.id.imgPlaying_Repeat:
                // Repeat-all and repeat-single exclude each other: turning one on clears the other
                // flag and icon. Example: in mode 2, a tap here sets isRepeatAll true, clears
                // isRepeatSingle and saves mode 1 as "1"; a second tap saves mode 0 as "0".
                isRepeatAll = !isRepeatAll;
                if (isRepeatAll) {
                    imgPlaying_Repeat.setImageResource(R.mipmap.repeat_selected);
                    imgPlaying_Repeat_single.setImageResource(R.mipmap.repeat_single);
                    isRepeatSingle = false;
                    repeatMode = 1;
                } else {
                    repeatMode = 0;
                    imgPlaying_Repeat.setImageResource(R.mipmap.repeat);
                }
                // Saved as a string so onCreate can restore it with parseInt.
                Prefs.setValue(TracksPlayerActivity.this, "Pref_Repeat_mode", repeatMode + "");
                break;

            case R.id.imgPlaying_Repeat_single:
                // Mirrors the repeat-all case: turning single on saves "2", turning it off saves
                // "0".
                isRepeatSingle = !isRepeatSingle;
                if (isRepeatSingle) {
                    imgPlaying_Repeat_single.setImageResource(R.mipmap.repeat_single_selected);
                    imgPlaying_Repeat.setImageResource(R.mipmap.repeat);
                    isRepeatAll = false;
                    repeatMode = 2;
                } else {
                    repeatMode = 0;
                    imgPlaying_Repeat_single.setImageResource(R.mipmap.repeat_single);
                }
                Prefs.setValue(TracksPlayerActivity.this, "Pref_Repeat_mode", repeatMode + "");
                break;

            case R.id.txtEditDone:
                // While rows are selected the button deletes them; otherwise it toggles reorder
                // mode.
                if (isDelete) {
                    if (selectedRows != null) {
                        // Removes from the highest index down so earlier removals do not shift
                        // later ones. With flags {false, true, true}, index 2 goes first, then
                        // index 1. Going upward, removing index 1 would slide the old index 2
                        // down, and index 2 would no longer name it. Every flagged index must lie
                        // within the list.
                        for (int i = selectedRows.length - 1; i >= 0; i--) {
                            if (selectedRows[i]) PlayerConstants.SONGS_LIST.remove(i);
                        }
                        if (mAdapter != null) {
                            // A fresh adapter and touch helper are built over the shortened list.
                            // The old helper is detached first so it stops handling touches on the
                            // RecyclerView.
                            list = PlayerConstants.SONGS_LIST;
                            mAdapter = new QueueItemAdapter(this, list, this, isedit, this);
                            EditItemTouchHelperCallback callback = new EditItemTouchHelperCallback(mAdapter);
                            mItemTouchHelper.attachToRecyclerView(null);
                            mItemTouchHelper = new ItemTouchHelper(callback);
                            mItemTouchHelper.attachToRecyclerView(queueRecyclerView);
                            queueRecyclerView.setAdapter(mAdapter);

                        }
                        // the deleted rows' selection goes with them
                        onRowItemSelected(0, null);
                    }
                } else {

                    // Toggling rebuilds the adapter below, because the flag reaches the adapter
                    // only through its constructor.
                    isedit = !isedit;

                    if (isedit) {
                        txtEditDone.setText(getString(R.string.title_done));
                    } else {
                        txtEditDone.setText(getString(R.string.title_reorder));
                    }
                    if (mAdapter != null) {
                        mAdapter = new QueueItemAdapter(this, list, this, isedit, this);
                        EditItemTouchHelperCallback callback = new EditItemTouchHelperCallback(mAdapter);
                        mItemTouchHelper.attachToRecyclerView(null);
                        mItemTouchHelper = new ItemTouchHelper(callback);
                        mItemTouchHelper.attachToRecyclerView(queueRecyclerView);
                        queueRecyclerView.setAdapter(mAdapter);
                    }
                }
                break;
        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Called by the adapter to begin a drag through the helper attached to the current
        // adapter.
        mItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onRowItemSelected(int selectionCount, boolean[] selectedRows) {

        this.selectedRows = selectedRows;
        // A count of zero or less restores the reorder label and ends delete mode; any selection
        // switches the button to delete.
        if (selectionCount <= 0) {
            txtEditDone.setText(getString(R.string.title_reorder));
            isDelete = false;
        } else {
            txtEditDone.setText(getString(R.string.txt_playlist_menu_delete));
            isDelete = true;
        }

    }

    private void managerCurrentPlayingList() {
        // Called from onResume and on each "Update_UI" broadcast, so the queue view follows
        // changes to the shared list; the current isedit carries over to the new adapter.
        list = PlayerConstants.SONGS_LIST;
        mAdapter = new QueueItemAdapter(this, list, this, isedit, this);
        EditItemTouchHelperCallback callback = new EditItemTouchHelperCallback(mAdapter);
        // Detaching first stops the previous helper from handling touches before the new one
        // attaches.
        mItemTouchHelper.attachToRecyclerView(null);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(queueRecyclerView);
        queueRecyclerView.setAdapter(mAdapter);


    }

    /**
     * Reacts to "Update_UI" broadcasts only while registered, between onResume and onPause.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            managerCurrentPlayingList();
        }
    }

}
