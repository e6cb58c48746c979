/*
 * Feeds each touch event to a GestureDetector whose onFling decides whether the gesture was a
 * horizontal swipe; subclasses override onSwipeLeft and onSwipeRight, which do nothing here.
 */
package com.vallerix.uc.SwipeLayout;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

// Turns a horizontal fling on a view into onSwipeLeft or onSwipeRight
public class OnSwipeTouchListener implements View.OnTouchListener {

    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float diffX = e2.getX() - e1.getX();
                // Horizontal movement must outweigh vertical, and both distance and speed must
                // exceed 100: a fling 150 px right and 30 px down at 500 px/s calls onSwipeRight.
                if (Math.abs(diffX) > Math.abs(e2.getY() - e1.getY())
                        && Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffX > 0) onSwipeRight();
                    else onSwipeLeft();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Returning false lets the view handle each event as well; the detector sees the rest of a
        // gesture only if the view itself consumes the down.
        return false;
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }
}
