/*
 * Callbacks a list adapter implements so rows can be moved or dismissed by touch.
 */
package com.vallerix.adapter.DragDropViews;

public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);

}
