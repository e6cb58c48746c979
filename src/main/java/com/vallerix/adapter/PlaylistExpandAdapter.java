/*
 * Shows playlists as an accordion in which at most one row is expanded, tracked by selectedItem
 * with -1 meaning none. Each row holds a nested RecyclerView of tracks. Tapping a row header loads
 * that playlist's tracks through PlaylistTracksBll into a fresh PlaylistTracksListAdapter and
 * collapses the previously expanded row; the tapped row then expands, or stays collapsed if it was
 * the open one. A popup on the dot menu either opens PlaylistCreateFragment for the row or deletes
 * the playlist through CreatePlayListBll and removes it locally. recyclerView must be the list
 * this adapter is attached to, because onClick looks up the old expanded row in it.
 */
package com.vallerix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallerix.R;
import com.vallerix.bean.CreatePlayListBean;
import com.vallerix.bean.TrackBean;
import com.vallerix.bll.CreatePlayListBll;
import com.vallerix.bll.PlaylistTracksBll;
import com.vallerix.uc.ExpandableLayout;
import com.vallerix.ui.fragments.HomeFragment;
import com.vallerix.ui.fragments.PlaylistCreateFragment;
import com.vallerix.utils.Log;
import com.vallerix.utils.Prefs;

import java.util.ArrayList;

public class PlaylistExpandAdapter extends RecyclerView.Adapter<PlaylistExpandAdapter.playlistItemViewHolder> {

    ArrayList<CreatePlayListBean> arrayPlaylist = new ArrayList<>();
    /**
     * Shared scratch reference, overwritten by every bind with the playlist just bound.
     */
    CreatePlayListBean beanPlaylist = new CreatePlayListBean();
    Context context;
    /**
     * Adapter position of the expanded row, or UNSELECTED (-1). remove always clears it because
     * positions shift, and bind clears it when the selected position is rebound, since bind
     * collapses that row.
     */
    private int selectedItem = -1;
    private static final int UNSELECTED = -1;
    /**
     * Used only to find the view holder of the previously expanded row.
     */
    private RecyclerView recyclerView;
    PlaylistTracksListAdapter adapterPlaylistTracks;
    ArrayList<TrackBean> arrayPlaylistTracks = new ArrayList<>();
    TrackBean beanPlaylistTracks = new TrackBean();
    PlaylistTracksBll bllPlaylistTracks;
    CreatePlayListBll bllPlaylist;


    public PlaylistExpandAdapter(
            Context context,
            RecyclerView recyclerView,
            ArrayList<CreatePlayListBean> arrayPlaylist) {

        this.context = context;
        this.recyclerView = recyclerView;
        this.arrayPlaylist = arrayPlaylist;
        // Starts as a single empty track adapter that every new row's nested list receives when
        // the row is created; onClick later gives the tapped row its own adapter.
        adapterPlaylistTracks = new PlaylistTracksListAdapter(this.context, arrayPlaylistTracks);

    }

    @Override
    public playlistItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_playlists_row, parent, false);
        return new playlistItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(playlistItemViewHolder holder, final int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return arrayPlaylist.size();
    }

    public void refreshList() {
        notifyDataSetChanged();
    }

    /**
     * Copies into the adapter's existing list instead of swapping the reference, so the list given
     * to the constructor changes too; passing that same list here empties it, because clear runs
     * before the loop.
     */
    public void update(ArrayList<CreatePlayListBean> arrayPlaylist) {
        this.arrayPlaylist.clear();
        for (CreatePlayListBean s : arrayPlaylist) {
            this.arrayPlaylist.add(s);
        }

        notifyDataSetChanged();
    }

    public void remove(int position) {
        arrayPlaylist.remove(position);
        // Positions after the removed one shift down by one, so the remembered expansion is
        // dropped rather than left pointing at another playlist.
        selectedItem = UNSELECTED;
        notifyDataSetChanged();
    }

    public void set(int position, CreatePlayListBean item) {
        arrayPlaylist.set(position, item);
        notifyDataSetChanged();
    }


    /// ItemViewHolder Class........................................


    public class playlistItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView txt_playlistName;
        public ImageView img_menu, img_arrow;
        public LinearLayout Ll_dotMenu, Ll_arrow;
        public RecyclerView recyclerView_playlist_track;
        private int position;
        public RelativeLayout Rl_playlist_expand_row;
        private ExpandableLayout expandableLayout;

        public playlistItemViewHolder(View view) {
            super(view);
            expandableLayout        = view.findViewById(R.id.expandable_layout);

            // The overshoot interpolator makes expand and collapse run slightly past their end
            // before settling.
            expandableLayout.setInterpolator(new OvershootInterpolator());

            Rl_playlist_expand_row  = view.findViewById(R.id.Rl_playlist_expand_row);
            txt_playlistName        = view.findViewById(R.id.txt_playlist_row_name);
            img_menu                = view.findViewById(R.id.img_playlist_row_dotMenu);
            // Hidden until the row is expanded; onClick shows it on the row being expanded and
            // hides it on the row being collapsed.
            img_menu.setVisibility(View.GONE);
            img_arrow               = view.findViewById(R.id.img_playlist_row_arrow);
            Ll_dotMenu              = view.findViewById(R.id.Ll_playlist_row_dotMenu);
            Ll_arrow                = view.findViewById(R.id.Ll_playlist_row_arrow);

            Rl_playlist_expand_row.setOnClickListener(this);

            recyclerView_playlist_track = view.findViewById(R.id.recyclerView_playlist_tracks);
            // The row uses the adapter-wide empty track adapter until it is first tapped.
            recyclerView_playlist_track.setAdapter(adapterPlaylistTracks);


        }

        public void bind(final int position) {
            this.position = position;
            // Overwrites the shared beanPlaylist field; the menu actions below read
            // arrayPlaylist.get(position) instead.
            beanPlaylist = arrayPlaylist.get(position);

            txt_playlistName.setText(beanPlaylist.playlistName);

            // A new listener is set on every bind, so the captured position matches the row's
            // current data.
            Ll_dotMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    //creating a popup menu
                    PopupMenu popup = new PopupMenu(context, v);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {

                                case R.id.rename:
                                    // Opens PlaylistCreateFragment with false, the position, the
                                    // playlist's id and its current name as arguments.
                                    HomeFragment.addInnerFragment(new PlaylistCreateFragment(false, position, arrayPlaylist.get(position).id, arrayPlaylist.get(position).playlistName), "");
                                    return true;
                                case R.id.delete:

                                    bllPlaylist = new CreatePlayListBll(context);
                                    // Deletes by playList_Id, not the id that rename passes, and
                                    // uses "0" as the user id when none is stored; the row is then
                                    // removed locally.
                                    bllPlaylist.DeletePlaylist(arrayPlaylist.get(position).playList_Id,
                                            Prefs.getValue(context, "Pref_UserId", "0"));
                                    remove(position);
                                    return true;
                            }
                            // Any other menu item is reported as not handled.
                            return false;
                        }
                    });
                    //inflating menu from xml resource
                    popup.inflate(R.menu.playlist_menu);
                    popup.show();
                }
            });

            // Each bind resets the row to collapsed without animation, so a recycled holder does
            // not carry another row's expanded state; clearing the matching selection keeps
            // selectedItem in step with that.
            Rl_playlist_expand_row.setSelected(false);
            expandableLayout.collapse(false);
            if (position == selectedItem) selectedItem = UNSELECTED;
        }

        @Override
        public void onClick(View v) {

            Log.print("_+_+_onClick_+_+_");

            beanPlaylistTracks = new TrackBean();

            bllPlaylistTracks = new PlaylistTracksBll(context);
            // Tracks are reloaded on every tap, including a tap that collapses the row; a null
            // result becomes an empty list so the nested adapter can still be built.
            arrayPlaylistTracks = bllPlaylistTracks.selectPlaylistTracks(arrayPlaylist.get(position).playList_Id);

            if (arrayPlaylistTracks == null) {
                arrayPlaylistTracks = new ArrayList<>();
            }
            adapterPlaylistTracks = new PlaylistTracksListAdapter(context, arrayPlaylistTracks);
            recyclerView_playlist_track.setAdapter(adapterPlaylistTracks);
            // When selectedItem is -1, or the expanded row is off screen, no holder is found and
            // nothing is collapsed here.
            playlistItemViewHolder holder = (playlistItemViewHolder) recyclerView.findViewHolderForAdapterPosition(selectedItem);
            if (holder != null) {
                holder.img_arrow.setBackgroundResource(R.mipmap.icon_down_arrow);
                holder.img_menu.setVisibility(View.GONE);
                holder.Rl_playlist_expand_row.setSelected(false);
                holder.expandableLayout.collapse();
                Log.print("_+_+__+_+_+_collapse_+_+_+_+_+");
            }
            // Example: with row 0 expanded, tapping row 2 collapses row 0 above and expands row 2,
            // setting selectedItem to 2; tapping row 2 again collapses it above, and this branch
            // resets selectedItem to -1.
            if (position == selectedItem) {
                selectedItem = UNSELECTED;
            } else {
                // The arrow points up only on the expanded row; collapsing resets it to the down
                // arrow.
                img_arrow.setBackgroundResource(R.mipmap.icon_up_arrow);
                img_menu.setVisibility(View.VISIBLE);
                Rl_playlist_expand_row.setSelected(true);
                expandableLayout.expand();
                selectedItem = position;
                Log.print("_+_+__+_+_+_expand_+_+_+_+_+");
            }
        }
    }

}
