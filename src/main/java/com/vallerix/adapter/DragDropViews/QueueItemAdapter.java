/*
 * Shows tracks as rows that can be reordered by dragging or marked as selected. Selection is kept
 * as one boolean per row in selectedRows, with a running total in selectedCount. In edit mode each
 * row shows a drag handle, and touching it asks the OnStartDragListener to start a drag; the touch
 * callback then calls onItemMove, which moves the track and its flag together by swapping
 * neighbours. Out of edit mode, rows show a selection icon instead. A tap on a row flips its flag,
 * updates the count and reports both to the RowItemSelectedListener, and updateList replaces the
 * data and clears every selection.
 */
package com.vallerix.adapter.DragDropViews;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.vallerix.R;
import com.vallerix.bean.TrackBean;

import java.util.Collections;
import java.util.List;

public class QueueItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {

    private static final int TYPE_ITEM = 0;
    private final LayoutInflater mInflater;
    private final OnStartDragListener mDragStartListener;
    private Context mContext;
    /**
     * Read only when a view holder is created, to choose whether the drag handle or the selection
     * icon is visible.
     */
    private boolean isEdit = false;
    private List<TrackBean> mTrackList;
    /**
     * One flag per track, at the same index as mTrackList; swap keeps the two in step during
     * moves, and updateList reallocates it at the new size.
     */
    private boolean[] selectedRows;
    /**
     * Number of true entries in selectedRows, raised or lowered by one on each tap.
     */
    private int selectedCount = 0;
    private RowItemSelectedListener rowItemSelectedListener;
    /**
     * Optional; VHItem.onClick skips the call while it is null.
     */
    QueueItemAdapter.OnItemClickListener mItemClickListener;

    public QueueItemAdapter(Context context, List<TrackBean> trackList, OnStartDragListener dragListener, boolean isEdit, RowItemSelectedListener rowItemSelectedListener) {
        mTrackList = trackList;
        mInflater = LayoutInflater.from(context);
        this.mDragStartListener = dragListener;
        mContext = context;
        this.isEdit = isEdit;
        // Sized from the first list; a new boolean array starts with every entry false.
        selectedRows = new boolean[trackList.size()];
        this.rowItemSelectedListener = rowItemSelectedListener;
        for (int i = 0; i < selectedRows.length; i++)
            this.selectedRows[i] = false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_ITEM:
                View view = mInflater.inflate(R.layout.row_queue, parent, false);
                return new VHItem(view);

            default:
                // getItemViewType only ever returns TYPE_ITEM, so any other type fails at once.
                throw new RuntimeException("there is no type that matches the type "
                        + viewType + " + make sure your using types correctly");
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof VHItem) {
            VHItem trackItem = (VHItem) holder;
            trackItem.title.setText(mTrackList.get(position).title);
            trackItem.image_menu.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (MotionEventCompat.getActionMasked(motionEvent) == MotionEvent.ACTION_DOWN) {
                        // A press on the handle starts the drag straight away, without waiting for
                        // the long press the callback also enables; returning false leaves the
                        // touch event unconsumed.
                        mDragStartListener.onStartDrag(holder);
                    }
                    return false;
                }
            });
            // The icon is set on every bind in both cases, because a recycled holder may still
            // show the previous row's state.
            if (selectedRows[position]) {
                trackItem.image_selection.setImageResource(R.mipmap.track_selected);
            } else {
                trackItem.image_selection.setImageResource(R.mipmap.track_unselected);
            }
            trackItem.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // the row's place now: a drag may have moved it since it was bound
                    int row = holder.getAdapterPosition();
                    // Example: with flags [false, true] and a count of 1, tapping row 0 gives
                    // [true, true] and a count of 2.
                    selectedRows[row] = !selectedRows[row];

                    if (selectedRows[row])
                        selectedCount++;
                    else
                        selectedCount--;

                    // The listener gets the adapter's own array together with the new total.
                    rowItemSelectedListener.onRowItemSelected(selectedCount, selectedRows);
                    // Rebinding this row switches its icon to match the new flag.
                    notifyItemChanged(row);
                    // Then passes the tap to the holder, which reports it to mItemClickListener if
                    // one is set.
                    trackItem.onClick(view);
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return mTrackList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    public void setOnItemClickListener(QueueItemAdapter.OnItemClickListener ic) {
        mItemClickListener = ic;
    }


    @Override
    public void onItemDismiss(int position) {
        // Removes the track and announces the removal so the list can animate the row out.
        mTrackList.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Moves only when both positions are below the list size; either way it returns true, so
        // the touch callback treats the move as done.
        if (fromPosition < mTrackList.size() && toPosition < mTrackList.size()) {
            // Swapping neighbours moves the track one step at a time. Example: moving from 1 to 3
            // swaps (1,2) then (2,3), so the track lands at 3 and the two tracks it passed shift
            // up to 1 and 2.
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    swap(i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    swap(i, i - 1);
                }
            }
            // A single move notification covers the whole shift that the swaps made.
            notifyItemMoved(fromPosition, toPosition);
        }
        return true;

    }

    // a moved track takes its selection with it
    private void swap(int i, int j) {
        Collections.swap(mTrackList, i, j);
        boolean selected = selectedRows[i];
        selectedRows[i] = selectedRows[j];
        selectedRows[j] = selected;
    }

    public void updateList(List<TrackBean> trackList) {
        mTrackList = trackList;
        // Gives fresh all-false flags at the new size and resets the count to match, since old
        // indexes no longer point at the same tracks.
        selectedRows = new boolean[trackList.size()];
        selectedCount = 0;
        notifyDataSetChanged();
    }

    public void setEditFlag(boolean isEdit) {
        // Only holders created after this call pick up the new value; rows that already exist keep
        // their current visibility.
        this.isEdit = isEdit;
    }

    public interface RowItemSelectedListener {
        /**
         * count is how many rows are selected; selectedRows is indexed by adapter position.
         */
        public void onRowItemSelected(int count, boolean[] selectedRows);
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    /**
     * Row holder that looks up its views once and, from isEdit at creation, shows either the drag
     * handle or the selection icon.
     */
    public class VHItem extends RecyclerView.ViewHolder implements View.OnClickListener, ItemTouchHelperViewHolder {
        private RelativeLayout container;
        public TextView title;
        private ImageView image_selection;
        private ImageView image_menu;

        public VHItem(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            title = itemView.findViewById(R.id.name);
            image_menu = itemView.findViewById(R.id.image_menu);
            image_selection = itemView.findViewById(R.id.image_selection);

            if (isEdit) {
                image_menu.setVisibility(View.VISIBLE);
                image_selection.setVisibility(View.GONE);
            } else {
                image_selection.setVisibility(View.VISIBLE);
                image_menu.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                // getPosition gives the holder's position at the moment of the click.
                mItemClickListener.onItemClick(v, getPosition());
            }
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            // Colour 0 is fully transparent, which removes the grey set by onItemSelected.
            itemView.setBackgroundColor(0);
        }
    }

}
