/*
 * Hooks a row implements to change how it looks when it is picked up and released.
 */
package com.vallerix.adapter.DragDropViews;

public interface ItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();
}
