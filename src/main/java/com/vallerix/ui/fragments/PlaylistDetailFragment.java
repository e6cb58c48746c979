/*
 * Shows one playlist's tracks from local storage and lets the user play, delete or rename them.
 * onCreateView parses the playlist passed as JSON in the arguments, and init then builds the
 * header and track list through GenerateUI and wires the edit buttons. Several statics (the
 * playlist bean, the header text views and the edit flag) are shared by the fragment, its adapter
 * and the static RefreshScreen, so the bean must be parsed before any of them run. Tapping a row
 * builds the player queue in PlayerConstants and starts or signals SongService. The delete icon
 * appears only in edit mode and removes the track from the database and from the list.
 */
package com.vallerix.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.vallerix.R;
import com.vallerix.bean.CreatePlayListBean;
import com.vallerix.bean.TrackBean;
import com.vallerix.bll.PlaylistTracksBll;
import com.vallerix.player.services.SongService;
import com.vallerix.player.utils.PlayerConstants;
import com.vallerix.player.utils.UtilFunctions;
import com.vallerix.ui.TracksPlayerActivity;
import com.vallerix.utils.Log;
import com.vallerix.utils.Prefs;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class PlaylistDetailFragment extends Fragment implements View.OnClickListener {
    public static Activity activity;
    private static Context context;
    /**
     * Static so that the static RefreshScreen can reach these views; each new instance overwrites
     * them in GenerateUI.
     */
    private static TextView txtPlaylistName, txtPlaylistTracks;
    /**
     * Read by onBindViewHolder to decide whether each row shows its delete icon; only the Edit and
     * Done clicks change it.
     */
    private static boolean isEditFlag;
    private static RecyclerView recyclerView_playlist_track;
    /**
     * Parsed from the fragment arguments in onCreateView and read by GenerateUI, the rename click,
     * the delete click and RefreshScreen.
     */
    private static CreatePlayListBean createPlayListBean;
    /**
     * Replaced in GenerateUI by the database result and handed to the adapter as the same list
     * object, so removals made by the adapter change this list too.
     */
    ArrayList<TrackBean> arrayPlaylistTracks = new ArrayList<TrackBean>();
    View rootView;
    private LinearLayout linearAddToPlaylist, linearEdit;
    private TextView txtRename, txtDone;
    private int selectedTrackPosition;
    /**
     * Stays null when the playlist has no tracks, which is why onClick checks it before
     * notifyDataSetChanged.
     */
    private PlaylistTracksListAdapter playlistTracksListAdapter;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A rootView kept from an earlier call is detached from its old parent first, so it can be
        // returned again if the new inflate fails.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        try {
            // If inflation throws InflateException, rootView keeps the previously inflated view
            // and the code below works on that view.
            rootView = inflater.inflate(R.layout.fragment_playlists, container, false);
        } catch (InflateException e) {
            /* keep the previously inflated view */
        }


        //Firebase Analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        mFirebaseAnalytics.setCurrentScreen(getActivity(),"Playlist_Screen",  "PlaylistsFragment.java");

        Bundle args = getArguments();
        // The "argument" entry holds the playlist serialized as JSON; Gson turns it back into a
        // CreatePlayListBean below.
        String inputParametrs = args.getString("argument");

        Gson gson = new Gson();
        createPlayListBean = gson.fromJson(inputParametrs, CreatePlayListBean.class);

        // Must be assigned before init, because GenerateUI passes this context to
        // PlaylistTracksBll when loading the tracks.
        context = getActivity();

        init();

        return rootView;
    }

    /**
     * Picks the playlist background from a preference. An empty value gives the bundled splash
     * image. Any other value is opened as a URL and its content decoded into a bitmap. On
     * IOException the trace is printed and the background stays unchanged.
     */
    private void SetTheme() {
        LinearLayout Rl_Playlist = rootView.findViewById(R.id.Rl_Playlist);
        try {
            if (Prefs.getValue(getActivity(), "Pref_Main_BG_Theme", "").toString().equals("")) {
                Rl_Playlist.setBackgroundResource(R.mipmap.splash_screen);
            } else {

                Bitmap bitmap = BitmapFactory.decodeStream((InputStream) new URL(Prefs.getValue(getActivity(), "Pref_Main_BG_Theme", "").toString()).getContent());
                Rl_Playlist.setBackgroundDrawable(new BitmapDrawable(bitmap));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Views must be looked up in GenerateUI before setListeners attaches click handlers to them.
     */
    private void init() {
        GenerateUI(rootView);
        setListeners();

    }

    private void GenerateUI(View rootView) {
        linearAddToPlaylist = rootView.findViewById(R.id.linearAddToPlaylist);
        // The add-to-playlist bar from the shared layout is hidden on this screen.
        linearAddToPlaylist.setVisibility(View.GONE);
        linearEdit = rootView.findViewById(R.id.linearEdit);
        txtRename = rootView.findViewById(R.id.txtRename);
        txtDone = rootView.findViewById(R.id.txtDone);
        txtPlaylistName = rootView.findViewById(R.id.txtPlaylistName);
        txtPlaylistTracks = rootView.findViewById(R.id.txtPlaylistTracks);

        txtPlaylistName.setVisibility(View.VISIBLE);
        txtPlaylistTracks.setVisibility(View.VISIBLE);

        txtPlaylistName.setText(createPlayListBean.playlistName);
        // The count comes from the bean passed in, not from the number of tracks loaded below.
        txtPlaylistTracks.setText(createPlayListBean.trackCount + " Bhajans");

        recyclerView_playlist_track = rootView.findViewById(R.id.recyclerView_playlist);

        // Loads the tracks stored for this playlist id; the adapter is created only when at least
        // one track comes back, otherwise the list stays empty.
        arrayPlaylistTracks = new PlaylistTracksBll(context).selectPlaylistTracks(createPlayListBean.playList_Id);
        if (arrayPlaylistTracks != null && arrayPlaylistTracks.size() > 0) {
            playlistTracksListAdapter = new PlaylistTracksListAdapter(getActivity(), arrayPlaylistTracks);
            recyclerView_playlist_track.setAdapter(playlistTracksListAdapter);
        }

    }

    private void setListeners() {
        linearEdit.setOnClickListener(this);
        txtRename.setOnClickListener(this);
        txtDone.setOnClickListener(this);
    }

    public static void changeUI() {
        updateUI();
        changeButton();
    }

    public static void changeButton() {
    }

    private static void updateUI() {

    }

    @Override
    public void onClick(View view) {
        // Edit and Done swap which controls are visible and flip isEditFlag, then rebind every row
        // so the delete icons appear or disappear.
        switch (view.getId()) {

            case R.id.linearEdit:
                linearEdit.setVisibility(View.GONE);
                txtRename.setVisibility(View.VISIBLE);
                txtDone.setVisibility(View.VISIBLE);
                isEditFlag = true;
                if (playlistTracksListAdapter != null)
                    playlistTracksListAdapter.notifyDataSetChanged();
                break;

            case R.id.txtRename:
                //Open the screen for renaming the playlist
                HomeFragment.addInnerFragment(new PlaylistCreateFragment(false,1,createPlayListBean.id,createPlayListBean.playlistName), "");
                break;

            case R.id.txtDone:
                linearEdit.setVisibility(View.VISIBLE);
                txtRename.setVisibility(View.GONE);
                txtDone.setVisibility(View.GONE);
                isEditFlag = false;
                if (playlistTracksListAdapter != null)
                    playlistTracksListAdapter.notifyDataSetChanged();
                break;
        }
    }

    // the listener added with the view goes with it
    private FragmentManager.OnBackStackChangedListener backStackListener;

    @Override
    public void onDestroyView() {
        // Unregisters the listener added in onActivityCreated, so it is not called for a view that
        // no longer exists.
        getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
        super.onDestroyView();
    }

    /**
     * Called after a rename to update the static bean and header; it returns early when no bean
     * has been parsed yet.
     */
    public static void RefreshScreen(Context context, String playlistName) {
        Log.print("*&*&*RefreshScreen()&*&*&");
        // a rename from the playlists' list: no detail screen has been opened
        if (createPlayListBean == null) return;
        createPlayListBean.playlistName = playlistName;
        txtPlaylistName.setText(createPlayListBean.playlistName);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();

        // Keeps a reference to the listener so onDestroyView can remove this same instance.
        getActivity().getSupportFragmentManager().addOnBackStackChangedListener(backStackListener =
                new FragmentManager.OnBackStackChangedListener() {
                    public void onBackStackChanged() {
                        if(getActivity()!=null && getActivity().getSupportFragmentManager().getBackStackEntryCount()>0) {
                            // Checks whether the fragment now in the main content container has a
                            // string form that starts with this class name; only then is the toast
                            // shown.
                            if (getActivity().getSupportFragmentManager().findFragmentById(R.id.activity_main_content_fragment).toString()
                                    .indexOf("PlaylistDetailFragment") == 0) {
                                Toast.makeText(getActivity(), "Refresh Activity", Toast.LENGTH_SHORT).show();
                            }
                        }
                        }
                }
        );

    }

    /**
     * Binds each track's title, album and singer into a row and handles row taps (play) and
     * delete-icon taps.
     */
    public class PlaylistTracksListAdapter extends RecyclerView.Adapter<PlaylistTracksListAdapter.PlaylistTrackItemViewHolder> {
        TrackBean beanPlaylistTracks;
        Context context;
        ArrayList<TrackBean> arrayPlaylistTracks = new ArrayList<TrackBean>();

        public PlaylistTracksListAdapter(Context context, ArrayList<TrackBean> arrayPlaylistTracks) {
            this.context = context;
            this.beanPlaylistTracks = new TrackBean();
            this.arrayPlaylistTracks = arrayPlaylistTracks;
        }

        @Override
        public PlaylistTrackItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_playlists_tracks_row, parent, false);
            return new PlaylistTrackItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final PlaylistTrackItemViewHolder holder, final int position) {
            // The shared bean field is overwritten on every bind; the click listeners below use
            // position and the list, not this field.
            beanPlaylistTracks = arrayPlaylistTracks.get(position);
            holder.txt_songsName.setText(beanPlaylistTracks.title);
            holder.txt_track_albumName.setText(beanPlaylistTracks.album_title);
            holder.txt_singerName.setText(beanPlaylistTracks.singer);

            holder.Ll_playlist_tracks_row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.print("*&*&*&&*&&* ROW TRACK CLICK *&*&*&**");
                    // The preference is set before the queue is built and the service is started.
                    Prefs.setValue(context, "Pref_Track_Playlist_flag", "2");

                    PlayerConstants.SONGS_LIST = new ArrayList<TrackBean>();
                    selectedTrackPosition = position;

                    // Queue downloaded tracks from the tapped one to the end, then wrap around to the start
                    for (int i = selectedTrackPosition; i < arrayPlaylistTracks.size(); i++) {
                        if (arrayPlaylistTracks.get(i).isDownloaded == 1) {
                            PlayerConstants.SONGS_LIST.add(arrayPlaylistTracks.get(i));
                        }
                    }
                    // Example: five tracks with download flags 1,0,1,1,1 and index 2 tapped; the
                    // first loop queues 2,3,4 and this loop adds 0, giving 2,3,4,0. Undownloaded
                    // tracks are skipped, so if index 1 were tapped the queue would begin at 2.
                    for (int i = 0; i <= selectedTrackPosition - 1; i++) {
                        if (arrayPlaylistTracks.get(i).isDownloaded == 1) {
                            PlayerConstants.SONGS_LIST.add(arrayPlaylistTracks.get(i));
                        }
                    }

                    // Nothing plays when no track is downloaded. Otherwise the head of the queue
                    // becomes the current track and is removed, leaving the rest as upcoming songs
                    // (3,4,0 in the example).
                    if (PlayerConstants.SONGS_LIST.size() > 0) {
                        PlayerConstants.SONG_PAUSED = false;
                        PlayerConstants.SONG_NUMBER = 0;
                        PlayerConstants.currentTrackBean = PlayerConstants.SONGS_LIST.get(PlayerConstants.SONG_NUMBER);
                        PlayerConstants.SONGS_LIST.remove(0);

                        // A stopped service is started, as a foreground service from Android O on;
                        // a running service is told through SONG_CHANGE_HANDLER to switch to the
                        // new current track.
                        if (!UtilFunctions.isServiceRunning(SongService.class.getName(), context)) {
                            Intent i = new Intent(context, SongService.class);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                context.startForegroundService(i);
                            else
                                context.startService(i);
                        } else
                            PlayerConstants.SONG_CHANGE_HANDLER.sendMessage(PlayerConstants.SONG_CHANGE_HANDLER.obtainMessage());


                        // Opens the player screen and refreshes the home screen controls after the
                        // track has been queued.
                        Intent i = new Intent(context, TracksPlayerActivity.class);
                        context.startActivity(i);
                        HomeFragment.updateUI();
                        HomeFragment.changeButton();


                    }
                }
            });

            // Visibility is set on every bind because recycled rows may still show the previous
            // state.
            if (isEditFlag)
                holder.imgDelete.setVisibility(View.VISIBLE);
            else
                holder.imgDelete.setVisibility(View.GONE);

            holder.imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    //Delete from DB
                    new PlaylistTracksBll(context).DeletePlaylistTracks(arrayPlaylistTracks.get(position).trackId,createPlayListBean.playList_Id,Prefs.getValue(context, "Pref_UserId", "0"));

                    // Removes the row at the bound position and asks the playlists screen to
                    // refresh, since the track count there changes.
                    remove(position);
                    PlaylistsFragment.RefreshScreen(getActivity());
                }
            });

        }

        @Override
        public int getItemCount() {
            return arrayPlaylistTracks.size();
        }

        /**
         * Removes from the list shared with the fragment and rebinds all rows so positions match
         * the shortened list.
         */
        public void remove(int position) {
            arrayPlaylistTracks.remove(position);
            notifyDataSetChanged();
        }

        public class PlaylistTrackItemViewHolder extends RecyclerView.ViewHolder {
            public TextView txt_songsName, txt_singerName, txt_track_albumName;
            private LinearLayout Ll_playlist_tracks_row;
            private ImageView imgDelete;

            /**
             * Looks up the row's views once per inflated row, so binding only sets text,
             * visibility and listeners.
             */
            public PlaylistTrackItemViewHolder(View itemView) {
                super(itemView);
                txt_songsName = itemView.findViewById(R.id.txt_playlist_tracks_row_name);
                txt_track_albumName = itemView.findViewById(R.id.txt_track_albumName);

                txt_singerName = itemView.findViewById(R.id.txt_playlist_tracks_row_singer);
                Ll_playlist_tracks_row = itemView.findViewById(R.id.Ll_playlist_tracks_row);
                imgDelete = itemView.findViewById(R.id.imgDelete);
            }
        }
    }

}
