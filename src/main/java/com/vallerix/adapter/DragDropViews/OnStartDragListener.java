/*
 * Lets an adapter ask its host to start dragging a given row.
 */
package com.vallerix.adapter.DragDropViews;

import androidx.recyclerview.widget.RecyclerView;

public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
