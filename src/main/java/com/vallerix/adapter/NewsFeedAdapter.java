/*
 * Binds a list of NewsFeedBean posts to RecyclerView rows. Each row shows a username, like count,
 * comment text, a relative post time, a profile picture and a larger image, with both images
 * loaded by Picasso. RecyclerView calls onCreateViewHolder to inflate a row and cache its views in
 * NewsFeedItemViewHolder, then calls onBindViewHolder to fill that row for a position. Tapping the
 * profile picture passes that row's username to newInstagramProfileIntent, which opens the profile
 * in the com.instagram.android app if it is installed and otherwise sends the user to the app's
 * store listing.
 */
package com.vallerix.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallerix.R;
import com.vallerix.bean.NewsFeedBean;
import com.vallerix.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Adapter for the news feed list; tapping a profile picture opens the user's Instagram profile.
 */

public class NewsFeedAdapter extends RecyclerView.Adapter<NewsFeedAdapter.NewsFeedItemViewHolder> {

    /**
     * The caller's list is kept as is, not copied, so the caller must call a notify method after
     * changing it.
     */
    ArrayList<NewsFeedBean> arrayNewsFeed;
    Context context;
    /**
     * Scratch value shared by every bind; it only carries the parsed createdTime into the timeAgo
     * call on the next line.
     */
    long TimeStamp;

    /**
     * Takes an Activity, so startActivity in newInstagramProfileIntent runs from an activity
     * context and needs no new-task flag.
     */
    public NewsFeedAdapter(Activity context, ArrayList<NewsFeedBean> arrayNewsFeed) {
        super();
        this.context = context;
        this.arrayNewsFeed = arrayNewsFeed;

    }


    @Override
    public NewsFeedItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_newsfeed_row, parent, false);
        return new NewsFeedItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(NewsFeedItemViewHolder holder, final int position) {
        NewsFeedBean beanNewsFeed = arrayNewsFeed.get(position);

        holder.txt_userName.setText(beanNewsFeed.username);
        holder.txt_likeCount.setText(beanNewsFeed.likesCount);
        holder.txt_comment.setText(beanNewsFeed.comments);
        // The profile picture shows the blank placeholder drawable until its download finishes.
        Picasso.with(context)
                .load(beanNewsFeed.profilePicture)
                .placeholder(R.drawable.com_facebook_profile_picture_blank_square)
                .into(holder.img_profilePic);
        Picasso.with(context)
                .load(beanNewsFeed.standardResolutionURL)
                .into(holder.img_thumbImage);
        // createdTime must print as a whole decimal number, otherwise parseLong throws
        // NumberFormatException and the bind fails.
        TimeStamp = Long.parseLong(beanNewsFeed.createdTime.toString());
        holder.txt_time.setText(Utils.timeAgo(TimeStamp).toString());

        holder.img_profilePic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // position is the one captured at bind time, while the username is read from the
                // list when the tap happens.
                newInstagramProfileIntent(context.getPackageManager(), arrayNewsFeed.get(position).username);
            }
        });

    }

    @Override
    public int getItemCount() {
        return arrayNewsFeed.size();
    }

    public void newInstagramProfileIntent(PackageManager pm, String profile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            // getPackageInfo returns info when the package is installed and throws
            // NameNotFoundException when it is not, so the catch block below is the not-installed
            // path.
            if (pm.getPackageInfo("com.instagram.android", 0) != null) {
                // The _u path combined with setPackage means only the installed app handles this
                // intent, which opens the given username's profile.
                intent.setData(Uri.parse("http://instagram.com/_u/" + profile));
                intent.setPackage("com.instagram.android");
                context.startActivity(intent);
            }
        } catch (PackageManager.NameNotFoundException e) {
            try {
                // Not installed: tries the market: scheme first, which a store app handles; if no
                // activity accepts it, ActivityNotFoundException sends control to the web listing.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.instagram.android")));
            } catch (ActivityNotFoundException anfe) {
                // Last resort opens the https store page in any browser; if nothing handles this
                // either, the exception leaves this method.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.instagram.android")));
            }
        }
    }


    /**
     * Looks up a row's views once per inflation, so each bind reuses them instead of calling
     * findViewById again.
     */
    public class NewsFeedItemViewHolder extends RecyclerView.ViewHolder {

        public TextView txt_userName, txt_time, txt_likeCount, txt_comment;
        ImageView img_profilePic, img_thumbImage;

        public NewsFeedItemViewHolder(View view) {
            super(view);
            txt_userName    = view.findViewById(R.id.txt_newsFeed_row_userName);
            txt_time        = view.findViewById(R.id.txt_newsFeed_row_time);
            txt_likeCount   = view.findViewById(R.id.txt_newsFeed_row_likeCount);
            txt_comment     = view.findViewById(R.id.txt_newsFeed_row_comment);
            img_profilePic  = view.findViewById(R.id.imgcir_newsFeed_row_img);
            img_thumbImage  = view.findViewById(R.id.img_newsFeed_row_shareImage);
        }
    }

}
