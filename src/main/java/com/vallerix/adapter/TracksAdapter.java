/*
 * Shows a list of tracks as rows with title, singer, artwork, a new-release badge and a download
 * control, and drives downloads and playback from those rows. A tap on the download control marks
 * the track as state 2 in the database through TrackAllBll and starts DownloadService with a
 * DownloadResultReceiver. The receiver's progress results update the row's bean and progress bar.
 * Its completion result goes through downloadCallBack, which is this adapter, to
 * onDownloadComplete, which stores the final status and rebinds the row. A row tap opens
 * TracksPlayerInfoActivity, or for a downloaded track found in the device song list it fills the
 * static PlayerConstants state, starts or signals SongService and opens TracksPlayerActivity.
 */
package com.vallerix.adapter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.vallerix.CallBack.TaskDownloadCompleteCallBack;
import com.vallerix.R;
import com.vallerix.bean.TrackBean;
import com.vallerix.bll.TrackAllBll;
import com.vallerix.player.services.SongService;
import com.vallerix.player.utils.PlayerConstants;
import com.vallerix.player.utils.UtilFunctions;
import com.vallerix.services.DownloadResultReceiver;
import com.vallerix.services.DownloadService;
import com.vallerix.uc.SimpleCircularProgressbar;
import com.vallerix.ui.TracksPlayerActivity;
import com.vallerix.ui.TracksPlayerInfoActivity;
import com.vallerix.ui.fragments.HomeFragment;
import com.vallerix.utils.Log;
import com.vallerix.utils.Prefs;
import com.vallerix.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Each row's look is chosen by its bean's isDownloaded code: 0 shows the download icon, 2 shows
 * the circular progress bar and 1 shows the done icon.
 */
public class TracksAdapter extends RecyclerView.Adapter<TracksAdapter.TrackItemViewHolder>
        implements TaskDownloadCompleteCallBack {

    Context context;
    /**
     * Replaced with a new receiver on every download tap, so this field only holds the receiver of
     * the most recent download.
     */
    public DownloadResultReceiver mReceiver;
    ArrayList<TrackBean> arrayTracks;
    TrackAllBll bllTrackAll;
    /**
     * Set to this adapter in the constructor; the result receiver calls it for result code 2 so
     * completion is handled in onDownloadComplete.
     */
    public TaskDownloadCompleteCallBack downloadCallBack;
    LinearLayoutManager layoutManager;
    RecyclerView recyclerView_list;
    /**
     * Scratch reference to an element of arrayTracks, so changing its fields changes the list item
     * itself.
     */
    TrackBean beanTrack = new TrackBean();
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Handles results sent back by DownloadService: code 2 carries a final status and code 3 a
     * progress value, both with the row position; any other code is ignored.
     */
    public DownloadResultReceiver.Receiver mDownloadResultReceiver = new DownloadResultReceiver.Receiver() {
        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            int position = resultData.getInt("position");
            switch (resultCode) {
                case 2: // download finished
                    int status = resultData.getInt("status");
                    downloadCallBack.onDownloadComplete(position, status);
                    break;
                case 3: // progress update
                    int progress = resultData.getInt("progress");
                    Log.print("onReceiveResult: Progress : " + resultData.getInt("progress"));
                    Log.print("onReceiveResult: position : " + resultData.getInt("position"));
                    // Progress is stored on the bean as well as the view so that a later rebind,
                    // through the state 2 branch of onBindViewHolder, shows the same value.
                    TrackBean bean = arrayTracks.get(position);
                    bean.progress = progress;
                    arrayTracks.set(position, bean);
                    // Returns null when the row is not laid out (for example scrolled away); then
                    // only the bean keeps the progress until the row is bound again.
                    RecyclerView.ViewHolder row = recyclerView_list.findViewHolderForAdapterPosition(position);
                    if (row != null) {
                        SimpleCircularProgressbar simpleCircularProgressbar = row.itemView.findViewById(R.id.progress_track_row_downloadStart);
                        simpleCircularProgressbar.setProgress(progress);
                    }
                    break;
            }
        }
    };


    /**
     * recyclerView must be the list this adapter is attached to, because progress updates look up
     * row holders in it by adapter position.
     */
    public TracksAdapter(Context context, ArrayList<TrackBean> arrayTracks, LinearLayoutManager layoutManager, RecyclerView recyclerView) {
        this.context = context;
        this.arrayTracks = arrayTracks;
        downloadCallBack = this;
        this.layoutManager = layoutManager;
        this.recyclerView_list = recyclerView;

    }

    /**
     * Saves the status to the database using trackId parsed as an int, so a non-numeric trackId
     * throws NumberFormatException. It then copies the status onto the bean and rebinds the row:
     * status 1 shows the done icon, status 0 shows the download icon again.
     */
    @Override
    public void onDownloadComplete(int position, int status) {
        bllTrackAll = new TrackAllBll(context);
        bllTrackAll.UpdateDownloading(Integer.parseInt(arrayTracks.get(position).trackId), status);
        beanTrack = arrayTracks.get(position);
        beanTrack.isDownloaded = status;
        arrayTracks.set(position, beanTrack);
        notifyItemChanged(position);
    }


    @Override
    public TrackItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_tracks_row, parent, false);
        return new TrackItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(TrackItemViewHolder holder, int position) {

        final TrackBean beanTracks = arrayTracks.get(position);
        holder.txt_Title.setText(beanTracks.title);
        holder.txt_Singer.setText(beanTracks.singer);

        // Compares the expiry string with the current time in milliseconds as text, which is
        // lexicographic: "1700000000000" against "1690000000000" gives a positive result and shows
        // the badge. This only matches numeric order when both strings have the same number of
        // digits.
        if ((beanTracks.release_expiredate.compareTo(System.currentTimeMillis() + "")) > 0) {
            holder.txt_newRelease.setVisibility(View.VISIBLE);
        } else {
            holder.txt_newRelease.setVisibility(View.GONE);
        }

        Picasso.with(context)
                .load(beanTracks.image)
                .placeholder(R.mipmap.icon_avatar)
                .into(holder.img_Image);


        // State 0, not downloaded: the download container and its icon are shown and the progress
        // bar is hidden.
        if (beanTracks.isDownloaded == 0) {
            holder.progress_DownloadStart.setVisibility(View.GONE);
            holder.rl_Download.setVisibility(View.VISIBLE);
            holder.img_Download.setVisibility(View.VISIBLE);
            holder.img_Download_Done.setVisibility(View.GONE);
            holder.img_Download.setBackgroundResource(R.mipmap.icon_download);
        } else if (beanTracks.isDownloaded == 2) {
            holder.progress_DownloadStart.setVisibility(View.VISIBLE);
            holder.rl_Download.setVisibility(View.GONE);
            holder.progress_DownloadStart.setProgress(beanTracks.progress);
        } else if (beanTracks.isDownloaded == 1) {
            holder.progress_DownloadStart.setVisibility(View.GONE);
            holder.rl_Download.setVisibility(View.VISIBLE);
            holder.img_Download.setVisibility(View.GONE);
            holder.img_Download_Done.setVisibility(View.VISIBLE);
            holder.img_Download_Done.setBackgroundResource(R.mipmap.icon_download_done);
        }


        // The listener uses the position captured at bind time and only acts in state 0, so taps
        // while a download runs or after it finished do nothing.
        holder.rl_Download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.print("Tracker**** TRACKER **** " + position);
                if (arrayTracks.get(position).isDownloaded == 0) {
                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "track_title:" + arrayTracks.get(position).title);
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "track_id:" + arrayTracks.get(position).trackId);
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Android - Download Track Event");
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                    // The database row, the bean and the view are all switched to state 2 before
                    // the service starts, so the row shows the progress bar at once.
                    holder.progress_DownloadStart.setVisibility(View.VISIBLE);
                    bllTrackAll = new TrackAllBll(context);
                    bllTrackAll.UpdateDownloading(Integer.parseInt(arrayTracks.get(position).trackId), 2);

                    beanTrack = arrayTracks.get(position);
                    beanTrack.isDownloaded = 2;
                    arrayTracks.set(position, beanTrack);
                    notifyItemChanged(position);
                    // Resets progress on the same bean so the bar starts from 0 when the row is
                    // rebound.
                    beanTrack.progress = 0;
                    // A Handler created without arguments uses the current thread's looper, here
                    // the UI thread, so results can touch the row views directly.
                    mReceiver = new DownloadResultReceiver(new Handler());
                    mReceiver.setReceiver(mDownloadResultReceiver);
                    // The service gets the audio URL, the receiver to report to, and the row
                    // position passed as a String.
                    Intent intent = new Intent(Intent.ACTION_SYNC, null, context, DownloadService.class);
                /* Send extras to the download service */
                    intent.putExtra("url", arrayTracks.get(position).audio);
                    intent.putExtra("receiver", mReceiver);
                    intent.putExtra("position", "" + position);
                    // From Android O the service is started as a foreground service.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(intent);
                    } else {
                        context.startService(intent);
                    }

                }

            }

        });

        // Logs a view event, then picks a screen from the track's state and whether it exists in
        // the device song list.
        holder.itemView.setOnClickListener(v -> {

            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "track_title:" + arrayTracks.get(position).title);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "track_id:" + arrayTracks.get(position).trackId);
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Android - View Track detail screen");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            // Tracks not yet downloaded or still downloading open the info screen, which gets its
            // bean through a static field and the flag TRACK_IS_Download set to true.
            if ((arrayTracks.get(position).isDownloaded == 0) || (arrayTracks.get(position).isDownloaded == 2)) {

                TracksPlayerInfoActivity.beanTracks = arrayTracks.get(position);
                Intent intent = new Intent(context, TracksPlayerInfoActivity.class);
                intent.putExtra("TRACK_INFO_POSITION", position);
                intent.putExtra("TRACK_IS_Download", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            } else if (getSDCardSongs() > 0) {
                int i = 0;
                int flagPosition = -1;
                // Linear search by trackId; the first match wins, and flagPosition stays -1 when
                // no song matches.
                for (TrackBean song : PlayerConstants.SONGS_LIST) {

                    if (arrayTracks.get(position).trackId.equals(song.trackId.toString())) {
                        flagPosition = i;
                        break;
                    }
                    i++;
                }

                // On a match the shared player state is set first, then SongService is started if
                // it is not running, or else an empty message is sent to SONG_CHANGE_HANDLER to
                // report the song change.
                if (flagPosition != -1) {

                    Log.print("_+_+_+_+ adapter SongsList.audio:: " + PlayerConstants.SONGS_LIST.get(flagPosition).audio);

                    PlayerConstants.SONG_PAUSED = false;
                    PlayerConstants.SONG_NUMBER = flagPosition;
                    PlayerConstants.currentTrackBean = PlayerConstants.SONGS_LIST.get(flagPosition);

                    // Check if service is already running? If it is running then don't start the service
                    if (!UtilFunctions.isServiceRunning(SongService.class.getName(), context)) {
                        // Start the service fresh
                        Intent i1 = new Intent(context, SongService.class);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            context.startService(i1);
                        } else {
                            context.startService(i1);
                        }
                    } else {
                        // Let the service know that song is changed
                        PlayerConstants.SONG_CHANGE_HANDLER.sendMessage(PlayerConstants.SONG_CHANGE_HANDLER.obtainMessage());
                    }

                    // SONG_NUMBER was just set to flagPosition, so the play event names the
                    // matched song.
                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                    bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "track_title:" + PlayerConstants.SONGS_LIST.get(PlayerConstants.SONG_NUMBER).title);
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "track_id:" + PlayerConstants.SONGS_LIST.get(PlayerConstants.SONG_NUMBER).trackId);
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Android - Track Play Event");
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                    // Opens the player screen and refreshes the static HomeFragment views to match
                    // the new song.
                    Intent intent = new Intent(context, TracksPlayerActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    HomeFragment.updateUI();
                    HomeFragment.changeButton();
                } else {


                    // The track is downloaded but missing from the device list, so the info screen
                    // opens without the TRACK_IS_Download extra.
                    TracksPlayerInfoActivity.beanTracks = arrayTracks.get(position);
                    Intent intent = new Intent(context, TracksPlayerInfoActivity.class);
                    intent.putExtra("TRACK_INFO_POSITION", position);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);

                }

            } else {

                // Reached when the device song list is empty, for example when the storage
                // permission is missing and nothing was loaded before.
                TracksPlayerInfoActivity.beanTracks = arrayTracks.get(position);
                Intent intent = new Intent(context, TracksPlayerInfoActivity.class);
                intent.putExtra("TRACK_INFO_POSITION", position);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            }
        });
    }



    @Override
    public int getItemCount() {
        return arrayTracks.size();
    }

    /**
     * Looks up every row view once; the progress bar starts hidden at 0 and onBindViewHolder
     * decides what each row shows.
     */
    public class TrackItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView img_Image;
        private RelativeLayout Rl_track_row;
        private LinearLayout rl_Download;
        private ImageView img_Download;
        private ImageView img_Download_Done;
        private ImageView img_DotMenu;
        private TextView txt_Title;
        private TextView txt_Singer;
        private TextView txt_newRelease;
        private SimpleCircularProgressbar progress_DownloadStart;

        public TrackItemViewHolder(View v) {
            super(v);
            img_Image = v.findViewById(R.id.img_track_row_Image);
            Rl_track_row = v.findViewById(R.id.Rl_track_row);
            rl_Download = v.findViewById(R.id.Rl_track_row_download);
            img_Download = v.findViewById(R.id.img_track_row_download);
            img_Download_Done = v.findViewById(R.id.img_track_row_download_done);
            img_DotMenu = v.findViewById(R.id.img_track_row_dotMenu);
            txt_Title = v.findViewById(R.id.txt_track_row_title);
            txt_Singer = v.findViewById(R.id.txt_track_row_singer);
            txt_newRelease = v.findViewById(R.id.txt_track_row_newRelease);
            progress_DownloadStart = v.findViewById(R.id.progress_track_row_downloadStart);
            progress_DownloadStart.setPadding(10, 0, 10, 0);
            progress_DownloadStart.setVisibility(View.GONE);
            progress_DownloadStart.setProgress(0);
            progress_DownloadStart.setCircleColor(Color.parseColor("#f58154"), Color.parseColor("#FFFFFF"));
        }
    }

    /**
     * Returns the size of PlayerConstants.SONGS_LIST. On Android M and later without
     * READ_EXTERNAL_STORAGE it only shows a toast, so the size is that of whatever list was
     * already stored. Otherwise it sets the playlist preference flag to "1" and reloads the list
     * from the device.
     */
    private int getSDCardSongs() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context, "Please Provide READ_EXTERNAL_STORAGE permission first...", Toast.LENGTH_SHORT).show();
            } else {
                Prefs.setValue(context, "Pref_Track_Playlist_flag", "1");
                PlayerConstants.SONGS_LIST = UtilFunctions.listOfSongs(context);  // for Track
            }
        } else {
            Prefs.setValue(context, "Pref_Track_Playlist_flag", "1");
            PlayerConstants.SONGS_LIST = UtilFunctions.listOfSongs(context);  // for Track
        }
        return PlayerConstants.SONGS_LIST.size();
    }

    /**
     * Message contract: arg1 1 with what 1 plays the song at index arg2, arg1 1 with any other
     * what does nothing, and any other arg1 shows msg.obj as an alert. Any exception is caught and
     * ignored, so a null msg.obj shows nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.arg1 == 1) {
                    if (msg.what == 1) {

                        PlayerConstants.SONG_PAUSED = false;
                        PlayerConstants.SONG_NUMBER = msg.arg2;

                        // Check if service is already running? If it is running then don't start the service
                        if (!UtilFunctions.isServiceRunning(SongService.class.getName(), context)) {
                            // Start the service fresh
                            Intent i1 = new Intent(context, SongService.class);
                            // Unlike the row-tap path, this path starts SongService as a
                            // foreground service from Android O on.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                context.startForegroundService(i1);
                            } else {
                                context.startService(i1);
                            }
                        } else {
                            PlayerConstants.SONG_CHANGE_HANDLER.sendMessage(PlayerConstants.SONG_CHANGE_HANDLER.obtainMessage());
                        }
                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "track_title:" + PlayerConstants.SONGS_LIST.get(PlayerConstants.SONG_NUMBER).title);
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "track_id:" + PlayerConstants.SONGS_LIST.get(PlayerConstants.SONG_NUMBER).trackId);
                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Android - Track Play Event");
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                        Intent intent = new Intent(context, TracksPlayerActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        HomeFragment.updateUI();
                        HomeFragment.changeButton();
                    }
                } else {
                    // The alert uses an empty title and a single "Ok" button, with the message
                    // text taken from msg.obj.
                    Utils.showAlert(context, "", msg.obj.toString(), "Ok");
                }

            } catch (Exception ex) {
            }
        }
    };


}
