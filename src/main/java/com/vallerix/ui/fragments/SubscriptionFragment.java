/*
 * Lists one row per album found among the paid tracks that TrackAllBll returns, showing the album
 * title and price, and opens StripePaymentFragment through HomeFragment when a row is tapped.
 * onCreateView builds the list and fills it once. onResume fills it again only when the static
 * flag isSubscriptionSuccess is set, and clears the flag first so each setting causes one reload.
 * Each row is built from the first TrackBean seen for its albumId, so its title and price come
 * from that track.
 */
package com.vallerix.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallerix.R;
import com.vallerix.bean.TrackBean;
import com.vallerix.bll.TrackAllBll;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

// The albums that have paid tracks and are not bought, with their price; a tap opens the purchase form
public class SubscriptionFragment extends Fragment {

    // set when a purchase went through: the list is read again on resume
    public static boolean isSubscriptionSuccess = false;

    private RecyclerView recyclerView;
    private TextView txtEmpty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_subscription, container, false);
        txtEmpty = (TextView) rootView.findViewById(R.id.txt_subscription_empty);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_subscription);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        loadAlbums();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // loadAlbums needs the views that onCreateView creates; without them the flag is left set,
        // so a later resume can still reload.
        if (isSubscriptionSuccess && recyclerView != null) {
            isSubscriptionSuccess = false;
            loadAlbums();
        }
    }

    private void loadAlbums() {
        // LinkedHashMap keeps albums in the order their first track appears. Example: tracks A1
        // (album 7), A2 (album 3) and A3 (album 7) give rows for album 7, then album 3, built from
        // A1 and A2.
        Map<String, TrackBean> albums = new LinkedHashMap<>();
        ArrayList<TrackBean> paidTracks = new TrackAllBll(getActivity()).getPaidTracks();
        // A null result is handled like an empty list, which shows the empty text and no rows.
        if (paidTracks != null) {
            for (TrackBean track : paidTracks) {
                // Only the first track for each albumId is kept, so later tracks of the same album
                // never change its row.
                if (!albums.containsKey(track.albumId)) albums.put(track.albumId, track);
            }
        }
        txtEmpty.setVisibility(albums.isEmpty() ? View.VISIBLE : View.GONE);
        // A new adapter replaces the old one on every load instead of updating it, so the rows
        // match the latest read.
        recyclerView.setAdapter(new AlbumAdapter(new ArrayList<>(albums.values())));
    }

    private class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {

        private final ArrayList<TrackBean> albums;

        AlbumAdapter(ArrayList<TrackBean> albums) {
            this.albums = albums;
        }

        @Override
        public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AlbumViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_subscription, parent, false));
        }

        @Override
        public void onBindViewHolder(AlbumViewHolder holder, int position) {
            final TrackBean album = albums.get(position);
            holder.txtAlbumName.setText(album.album_title);
            holder.txtAlbumPrice.setText(album.album_price);
            // A new listener is set on every bind, so a recycled row opens the album it now shows
            // and not the one it showed before.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The payment form gets IsFromSubscription as true, with the album's price and
                    // id from the row's track, as its arguments.
                    StripePaymentFragment stripeFragment = new StripePaymentFragment();
                    Bundle args = new Bundle();
                    args.putBoolean("IsFromSubscription", true);
                    args.putString("AlbumPrice", album.album_price);
                    args.putString("AlbumID", album.albumId);
                    stripeFragment.setArguments(args);
                    HomeFragment.addInnerFragment(stripeFragment, "StripePaymentFragment");
                }
            });
        }

        @Override
        public int getItemCount() {
            return albums.size();
        }

        class AlbumViewHolder extends RecyclerView.ViewHolder {
            final TextView txtAlbumName, txtAlbumPrice;

            AlbumViewHolder(View view) {
                super(view);
                txtAlbumName = (TextView) view.findViewById(R.id.txtAlbumName);
                txtAlbumPrice = (TextView) view.findViewById(R.id.txtAlbumPrice);
            }
        }
    }
}
