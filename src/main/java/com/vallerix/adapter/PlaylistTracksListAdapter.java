/*
 * Lists the tracks of one playlist with title and singer. Each row is a swipe layout that reveals
 * a delete button. Deleting calls PlaylistTracksBll.DeletePlaylistTracks with the track id,
 * playlist id and stored user id, then removes the track locally. Tapping a row writes a copy of
 * the list and the tapped index into the shared PlayerConstants fields, then starts SongService or
 * signals it through SONG_CHANGE_HANDLER if it is already running. It then opens
 * TracksPlayerActivity and updates HomeFragment. The PlayerConstants fields are always set before
 * the service is started or signalled.
 */
package com.vallerix.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallerix.R;
import com.vallerix.bean.TrackBean;
import com.vallerix.bll.PlaylistTracksBll;
import com.vallerix.player.services.SongService;
import com.vallerix.player.utils.PlayerConstants;
import com.vallerix.player.utils.UtilFunctions;
import com.vallerix.uc.SwipeLayout.SwipeRevealLayout;
import com.vallerix.uc.SwipeLayout.ViewBinderHelper;
import com.vallerix.ui.TracksPlayerActivity;
import com.vallerix.ui.fragments.HomeFragment;
import com.vallerix.utils.Log;
import com.vallerix.utils.Prefs;

import java.util.ArrayList;

public class PlaylistTracksListAdapter

        extends RecyclerView.Adapter<PlaylistTracksListAdapter.PlaylistTrackItemViewHolder> {

    ArrayList<TrackBean> arrayPlaylistTracks = new ArrayList<>();
    /**
     * Shared scratch reference, overwritten by every bind.
     */
    TrackBean beanPlaylistTracks = new TrackBean();

    /**
     * One helper for the whole adapter; it keeps swipe state across recycling, and two tracks with
     * the same title share one state.
     */
    private final ViewBinderHelper binderHelper = new ViewBinderHelper();
    Context context;

    public PlaylistTracksListAdapter(Context context, ArrayList<TrackBean> arrayPlaylistTracks) {
        this.context = context;
        // Keeps the given list itself, and remove deletes from it in place.
        this.arrayPlaylistTracks = arrayPlaylistTracks;
    }


    @Override
    public PlaylistTrackItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_playlists_tracks_row, parent, false);
        return new PlaylistTrackItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PlaylistTrackItemViewHolder holder, final int position) {


        // This field is overwritten by every bind, so the listeners below read
        // arrayPlaylistTracks.get(position) at click time rather than this field.
        beanPlaylistTracks = arrayPlaylistTracks.get(position);

        // Keeps the swipe (open/closed) state per track title
        binderHelper.bind(holder.swipeLayout, beanPlaylistTracks.title);

        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlaylistTracksBll bllPlaylistTracks = new PlaylistTracksBll(context);
                // Uses "0" as the user id when none is stored and removes the row locally without
                // checking any result.
                bllPlaylistTracks.DeletePlaylistTracks(arrayPlaylistTracks.get(position).trackId, arrayPlaylistTracks.get(position).playlistId,
                        Prefs.getValue(context, "Pref_UserId", "0"));
                remove(position);
            }
        });

        holder.txt_songsName.setText(beanPlaylistTracks.title);
        holder.txt_singerName.setText(beanPlaylistTracks.singer);

        holder.Ll_playlist_tracks_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.print("*&*&*&&*&&* ROW TRACK CLICK *&*&*&**");

                Prefs.setValue(context, "Pref_Track_Playlist_flag", "2");
                // A new list is built so that later removals in this adapter do not change the
                // player's queue; the track objects themselves are shared.
                PlayerConstants.SONGS_LIST = new ArrayList<>(arrayPlaylistTracks);

                // Playback is skipped entirely when the list is empty.
                if (PlayerConstants.SONGS_LIST.size() > 0) {
                    PlayerConstants.SONG_PAUSED = false;
                    // The index in the copy equals the adapter position, because the copy keeps
                    // the same order.
                    PlayerConstants.SONG_NUMBER = position;
                    //this is to make sure service never run twice
                    if (!UtilFunctions.isServiceRunning(SongService.class.getName(), context)) {
                        Intent intent = new Intent(context, SongService.class);
                        // On Android O and later the service is started as a foreground service,
                        // and the platform then expects it to call startForeground promptly.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            context.startForegroundService(intent);
                        } else {
                            context.startService(intent);
                        }
                    } else {
                        // The service is not started a second time; an empty message is posted
                        // instead, after the new list and index are already in PlayerConstants.
                        PlayerConstants.SONG_CHANGE_HANDLER.sendMessage(PlayerConstants.SONG_CHANGE_HANDLER.obtainMessage());
                    }

                    // The player screen opens in both branches, once the playback state has been
                    // set.
                    Intent intent = new Intent(context, TracksPlayerActivity.class);
                    context.startActivity(intent);
                    HomeFragment.updateUI();
                    HomeFragment.changeButton();
                }   //  if (PlayerConstants.SONGS_LIST.size() > 0)
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayPlaylistTracks.size();
    }

    public void remove(int position) {
        arrayPlaylistTracks.remove(position);
        // notifyDataSetChanged rebinds every visible row, so the delete and play listeners get
        // updated positions.
        notifyDataSetChanged();
    }


    /// ItemViewHolder Class........................................

    public class PlaylistTrackItemViewHolder extends RecyclerView.ViewHolder {

        public TextView txt_songsName;
        public TextView txt_singerName;
        private SwipeRevealLayout swipeLayout;
        private View deleteLayout;
        private LinearLayout Ll_playlist_tracks_row;

        public PlaylistTrackItemViewHolder(View view) {
            super(view);

            swipeLayout     = view.findViewById(R.id.swipe_layout);
            deleteLayout    = view.findViewById(R.id.delete_layout);

            txt_songsName   = view.findViewById(R.id.txt_playlist_tracks_row_name);
            txt_singerName  = view.findViewById(R.id.txt_playlist_tracks_row_singer);
            Ll_playlist_tracks_row = view.findViewById(R.id.Ll_playlist_tracks_row);

        }

    }

}
