/*
 * Shows NotificationBean entries in a RecyclerView as rows with a title, a formatted date and a
 * message. Each row is a swipe layout that reveals a delete button. ViewBinderHelper remembers
 * which rows are swiped open across recycling, keyed by title. Deleting calls
 * NotificationBll.DeleteNotifications with the notification id and the stored user id, then drops
 * the entry from the list and redraws every row. The displayed date comes from notificationId,
 * which getDate reads as seconds.
 */
package com.vallerix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallerix.R;
import com.vallerix.bean.NotificationBean;
import com.vallerix.bll.NotificationBll;
import com.vallerix.uc.SwipeLayout.SwipeRevealLayout;
import com.vallerix.uc.SwipeLayout.ViewBinderHelper;
import com.vallerix.utils.Log;
import com.vallerix.utils.Prefs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NotificationAdapter

        extends RecyclerView.Adapter<NotificationAdapter.NotificationItemViewHolder> {
    ArrayList<NotificationBean> arrayNotification = new ArrayList<NotificationBean>();

    /**
     * One helper serves the whole adapter, so a row's open or closed swipe state survives when its
     * view is recycled.
     */
    private final ViewBinderHelper binderHelper = new ViewBinderHelper();
    Context context;
    long TimeStamp;

    /**
     * The caller's list is kept and changed in place by remove, so the caller sees deletions too.
     */
    public NotificationAdapter(Context context, ArrayList<NotificationBean> arrayNotification) {
        this.context = context;
        this.arrayNotification = arrayNotification;
        Log.print("*&*&NotificationAdapter arrayNotification :: " + arrayNotification.size());
    }


    @Override
    public NotificationItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_notification_row, parent, false);
        return new NotificationItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final NotificationItemViewHolder holder, final int position) {

        try {

            // Keyed by title: two notifications with the same title share one swipe state.
            binderHelper.bind(holder.swipeLayout, arrayNotification.get(position).title);

            holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NotificationBll bllNotification = new NotificationBll(context);
                    // Prefs falls back to "0" when no user id is stored; the local row is removed
                    // right after, without checking any result.
                    bllNotification.DeleteNotifications(arrayNotification.get(position).notificationId,
                            Prefs.getValue(context, "Pref_UserId", "0"));
                    remove(position);
                }
            });

            Log.print("*&*&NotificationAdapter  ViewHolder arrayNotification :: " + arrayNotification.size());

            holder.txt_title.setText(arrayNotification.get(position).title);
            // notificationId also serves as the timestamp: it is trimmed, parsed as a long and
            // passed to getDate as seconds.
            holder.txt_date.setText(getDate(Long.parseLong(arrayNotification.get(position).notificationId.toString().trim()), "MMM dd,yyyy - hh:mm aa"));
            holder.txt_message.setText(arrayNotification.get(position).message);


        } catch (Exception e) {
            // A bad row, such as one with a non-numeric notificationId, is only logged, and the
            // row keeps whatever was set before the failure.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {

        return arrayNotification.size();
    }

    /**
     * Treats time as seconds since the epoch, so 1,700 becomes 1,700,000 ms; the pattern gives a
     * 12-hour time with an AM/PM marker in the device's default locale and time zone.
     */
    private String getDate(long time, String formatType) {
        Date date = new Date();
        date.setTime(time * 1000);
        String dateText = new SimpleDateFormat(formatType).format(date);
        return dateText;
    }


    /// ItemViewHolder Class........................................

    public class NotificationItemViewHolder extends RecyclerView.ViewHolder {

        public TextView txt_title, txt_date, txt_message;
        private SwipeRevealLayout swipeLayout;
        private View deleteLayout;

        public NotificationItemViewHolder(View view) {
            super(view);

            swipeLayout = view.findViewById(R.id.swipe_notification_layout);
            deleteLayout = view.findViewById(R.id.delete_notification_layout);

            txt_title = view.findViewById(R.id.txt_noti_row_title);
            txt_date = view.findViewById(R.id.txt_noti_row_date);
            txt_message = view.findViewById(R.id.txt_noti_row_message);
        }

    }

    /**
     * notifyDataSetChanged rebinds every visible row, which also refreshes the positions captured
     * by the delete listeners.
     */
    public void remove(int position) {
        arrayNotification.remove(position);
        notifyDataSetChanged();
    }


}
