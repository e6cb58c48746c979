/*
 * Shows the user's saved playlists, loaded through CreatePlayListBll, in a RecyclerView, and lets
 * the user open, rename, delete or create one. The list, adapter, views and edit flag live in
 * static fields, so the static RefreshScreen and the nested static adapter can reach the views
 * made by the last onCreateView. RefreshScreen therefore needs GenerateUI to have run first. Edit
 * mode is a shared boolean that the Edit and Done controls toggle, and each toggle rebinds every
 * row. Opening, renaming and creating all go through HomeFragment.addInnerFragment.
 */
package com.vallerix.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.vallerix.R;
import com.vallerix.bean.CreatePlayListBean;
import com.vallerix.bean.TrackBean;
import com.vallerix.bll.CreatePlayListBll;
import com.vallerix.utils.Log;
import com.vallerix.utils.Prefs;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class PlaylistsFragment extends Fragment implements View.OnClickListener {

    /**
     * Set to the host in onActivityCreated; public and static, so it can be read without a
     * fragment instance.
     */
    public static Activity activity;
    View rootView;
    /**
     * Adapter position of the last row whose delete, rename or open control was tapped; -1 until
     * one is.
     */
    static int selectedPlaylistPosition=-1;
    private static Context context;
    /**
     * GenerateUI and RefreshScreen hand this same list object to PlayListAdapter, so when remove()
     * shrinks it, getItemCount shrinks too.
     */
    static ArrayList<CreatePlayListBean> arrayPlaylist = new ArrayList<>();
    public static ArrayList<TrackBean> arrayTracks = new ArrayList<>();
    private static RecyclerView recyclerView_list;
    private CreatePlayListBean beanPlayList;
    private static CreatePlayListBll bllPlayList;
    private static PlayListAdapter playListAdapter;
    private FirebaseAnalytics mFirebaseAnalytics;
    private static LinearLayout linearEdit, linearAddToPlaylist;
    private static TextView txtDone;
    /**
     * Read by onBindViewHolder for every row; true shows the delete and rename controls. Done sets
     * it back to false, and so does removing the last playlist.
     */
    private static boolean isEditFlag = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A view kept from an earlier call is detached from its old parent before a new one is
        // inflated.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        // If inflation fails, the error is only logged and rootView keeps its earlier value.
        try {
            rootView = inflater.inflate(R.layout.fragment_playlists, container, false);
        } catch (InflateException e) {
            Log.error("InflateException", "" + e.toString());
        }
        // context is static, so each view creation replaces it, and the adapter built in
        // GenerateUI uses it.
        context = getActivity();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "Playlist_Screen", "PlaylistsFragment.java");

        // Call Generate UI
        GenerateUI(rootView);

        return rootView;
    }

    private void SetTheme() {
        LinearLayout linearBG = rootView.findViewById(R.id.Rl_Playlist);
        URL url;
        try {
            if(Prefs.getValue(getActivity(), "Pref_Main_BG_Theme", "").toString().equals("")){
                // Set Default Background : Splash Image
                linearBG.setBackgroundResource(R.mipmap.splash_screen);
            } else {
                url = new URL(Prefs.getValue(getActivity(), "Pref_Main_BG_Theme", "").toString());
                Bitmap image = BitmapFactory.decodeStream((InputStream) url.getContent());
                linearBG.setBackgroundDrawable(new BitmapDrawable(image));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes the three controls to this fragment's onClick, then loads every saved playlist. With
     * none, Edit is hidden and no adapter is set. Otherwise a new adapter over the loaded list is
     * attached. Add stays visible in both cases.
     */
    private void GenerateUI(View view) {

        Log.print("Playlist :: ", "GenerateUI");
        linearEdit = view.findViewById(R.id.linearEdit);
        linearEdit.setOnClickListener(this);
        txtDone = view.findViewById(R.id.txtDone);
        txtDone.setOnClickListener(this);
        linearAddToPlaylist = view.findViewById(R.id.linearAddToPlaylist);
        linearAddToPlaylist.setOnClickListener(this);
        recyclerView_list = view.findViewById(R.id.recyclerView_playlist);

        bllPlayList = new CreatePlayListBll(getActivity());
        arrayPlaylist = bllPlayList.selectCreatePlayListAll();
        // A null result is treated the same as an empty list.
        if (arrayPlaylist == null || arrayPlaylist.size() <= 0) {
            linearEdit.setVisibility(View.GONE);

        } else {
            Log.print("Playlist :: ", "GenerateUI arrayPlaylist: " + arrayPlaylist.size());
            playListAdapter = new PlayListAdapter(arrayPlaylist, context);
            recyclerView_list.setAdapter(playListAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        // Edit and Done undo each other: Edit hides Edit and Add, shows Done and sets the flag,
        // and Done reverses all four. notifyDataSetChanged makes each bound row run
        // onBindViewHolder again and pick up the new flag.
        switch (v.getId()) {
            case R.id.linearEdit:
                linearEdit.setVisibility(View.GONE);
                linearAddToPlaylist.setVisibility(View.GONE);
                txtDone.setVisibility(View.VISIBLE);
                isEditFlag=true;
                playListAdapter.notifyDataSetChanged();
                break;
            case R.id.txtDone:
                linearEdit.setVisibility(View.VISIBLE);
                linearAddToPlaylist.setVisibility(View.VISIBLE);
                txtDone.setVisibility(View.GONE);
                isEditFlag=false;
                playListAdapter.notifyDataSetChanged();
                break;
            case R.id.linearAddToPlaylist:
                // This one-argument true form is used for Add; rename below passes false with the
                // row's position, id and name.
                Fragment playlistCreate = new PlaylistCreateFragment(true);
                HomeFragment.addInnerFragment(playlistCreate, "");
                break;
        }
    }

    /**
     * Reloads playlists with the given context and attaches a fresh adapter. Unlike GenerateUI, it
     * also shows Edit again when the list is non-empty, for example after the first playlist is
     * created. It writes to the static views, so the fragment's view must already be built. With
     * an empty result the previous adapter stays attached.
     */
    public static void RefreshScreen(Context context){
        Log.print("*&*&*RefreshScreen()&*&*&");
        bllPlayList = new CreatePlayListBll(context);
        arrayPlaylist = bllPlayList.selectCreatePlayListAll();
        if (arrayPlaylist == null || arrayPlaylist.size() <= 0) {
            linearEdit.setVisibility(View.GONE);
        } else {
            Log.print("Playlist :: ", "GenerateUI arrayPlaylist: " + arrayPlaylist.size());
            playListAdapter = new PlayListAdapter(arrayPlaylist, context);
            recyclerView_list.setAdapter(playListAdapter);

            linearEdit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Because it is static, it reaches the fragment's data only through static fields. It reads
     * isEditFlag when binding rows, and on delete it edits arrayPlaylist and the static header
     * views. Its own list is whatever the constructor received.
     */
    static public class PlayListAdapter extends RecyclerView.Adapter<PlayListAdapter.MyViewHolder> {

        private List<CreatePlayListBean> playListBeanList;
        private Context context;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView txtPlaylistName, txtTracks, txtRename;
            public LinearLayout linearPlaylistRow;
            private ImageView imgDelete;

            public MyViewHolder(View view) {
                super(view);
                txtPlaylistName = view.findViewById(R.id.txtPlaylistName);
                txtTracks = view.findViewById(R.id.txtTracks);
                txtRename = view.findViewById(R.id.txtRename);
                linearPlaylistRow = view.findViewById(R.id.linearPlaylistRow);
                imgDelete = view.findViewById(R.id.imgDelete);
            }
        }

        public PlayListAdapter(List<CreatePlayListBean> beanList, Context context) {
            this.playListBeanList = beanList;
            this.context = context;
        }

        @Override
        public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_playlists, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // Each bind captures position and bean in new listeners, which replace those from this
            // holder's previous bind.
            final CreatePlayListBean bean = playListBeanList.get(position);
            holder.txtPlaylistName.setText(bean.playlistName);
            // trackCount is shown with a fixed suffix; for example, 3 gives "3 Bhajans".
            holder.txtTracks.setText(bean.trackCount + " Bhajans");
            if(isEditFlag){
                holder.imgDelete.setVisibility(View.VISIBLE);
                holder.txtRename.setVisibility(View.VISIBLE);
            }else {
                holder.imgDelete.setVisibility(View.GONE);
                holder.txtRename.setVisibility(View.GONE);
            }

            holder.imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPlaylistPosition = position;

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("Are you sure you wants to delete playlist?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    CreatePlayListBll playListBll= new CreatePlayListBll(context);
                                    // Deletes by the row's playList_Id together with Pref_UserId,
                                    // which falls back to "0" when none is saved, then drops the
                                    // row locally.
                                    playListBll.DeletePlaylist(arrayPlaylist.get(position).playList_Id, Prefs.getValue(context, "Pref_UserId", "0"));

                                    remove(position);
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    builder.create().show();
                }
            });

            holder.txtRename.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPlaylistPosition = position;

                    // Rename passes the bean's id field, while delete uses playList_Id. The new
                    // fragment also receives the position and the current name.
                    int selPlayList_Id = arrayPlaylist.get(position).id;
                    String selPlayList_Name = arrayPlaylist.get(position).playlistName;

                    HomeFragment.addInnerFragment(new PlaylistCreateFragment(false, selectedPlaylistPosition, selPlayList_Id, selPlayList_Name), "");
                }
            });

            holder.linearPlaylistRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPlaylistPosition = position;
                    // convert to Json
                    Gson gson = new Gson();
                    // The bean bound to this row is serialized into the "argument" string, rather
                    // than an entry re-read from arrayPlaylist.
                    String myJson = gson.toJson(bean);

                    // Call Track Detail Fragment
                    Fragment fragment = new PlaylistDetailFragment();

                    // Pass the playlist as a JSON string argument
                    Bundle bundle = new Bundle();
                    bundle.putString("argument", myJson);
                    fragment.setArguments(bundle);

                    // Unlike create and rename, the detail screen is added under a non-empty tag.
                    HomeFragment.addInnerFragment(fragment, "PlaylistDetailFragment");
                }
            });
        }

        @Override
        public int getItemCount() {
            return playListBeanList.size();
        }

        /**
         * Removes the entry from the static list, which is also this adapter's list when the
         * fragment built it, then rebinds all rows. When the list becomes empty, edit mode ends
         * and only Add is shown. For example, deleting the only playlist hides Edit and Done and
         * clears isEditFlag.
         */
        public void remove(int position) {
            arrayPlaylist.remove(position);
            notifyDataSetChanged();

            if (arrayPlaylist.size() == 0) {
                linearEdit.setVisibility(View.GONE);
                linearAddToPlaylist.setVisibility(View.VISIBLE);
                txtDone.setVisibility(View.GONE);
                isEditFlag=false;
            }
        }
    }

    // the listener added with the view goes with it
    private FragmentManager.OnBackStackChangedListener backStackListener;

    /**
     * Pairs with the registration in onActivityCreated: each registration adds one listener, and
     * this removes it.
     */
    @Override
    public void onDestroyView() {
        getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // The new listener is kept in backStackListener so that onDestroyView can remove that
        // exact instance.
        getActivity().getSupportFragmentManager().addOnBackStackChangedListener(backStackListener =
                new FragmentManager.OnBackStackChangedListener() {
                    @Override
                    public void onBackStackChanged() {
                        // Reacts only while the back stack is non-empty. Fragment.toString starts
                        // with the simple class name, so indexOf(...) == 0 means the fragment in
                        // the main content container is a PlaylistsFragment. In that case a short
                        // toast is shown.
                        if (getActivity() != null &&
                                getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                            String frag = getActivity().getSupportFragmentManager().findFragmentById(R.id.activity_main_content_fragment).toString();
                            if(frag.indexOf("PlaylistsFragment") == 0){
                                Toast.makeText(getActivity(), "Refresh Activity",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
        );
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        getUserVisibleHint();
    }

}
